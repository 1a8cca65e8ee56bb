/*
 * Edit text that also opens links. The base class handles each touch first; then a press or
 * release is mapped to a character offset, and any clickable span at that offset is looked up. On
 * release, a URLSpan goes to the listener set with setOnUrlClickListener, which receives the
 * parsed URL and the text the span covers. Any other span, or a URLSpan with no listener set, runs
 * its own onClick.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class NoteEditText extends AppCompatEditText {

    public interface OnUrlClickListener {
        public void onUrlClick(TextView view, Uri uri, String text);
    }

    OnUrlClickListener urlClickListener = null;

    public NoteEditText(Context context) {
        super(context);
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch from view coordinates to layout coordinates by removing padding and
            // adding scroll. Example: x 120 with left padding 16 and scroll 0 becomes 104.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            // Only the first span found at the offset is acted on.
            ClickableSpan[] link = getText().getSpans(offset, offset, ClickableSpan.class);
            if (link.length != 0 && action == MotionEvent.ACTION_UP) {
                if (link[0] instanceof URLSpan && urlClickListener != null) {
                    int spanStart = getText().getSpanStart(link[0]);
                    int spanEnd = getText().getSpanEnd(link[0]);
                    String text = getText().toString().substring(spanStart, spanEnd);
                    Log.d("NOTEEDITTEXT", text);
                    Uri uri = Uri.parse(((URLSpan) link[0]).getURL());
                    urlClickListener.onUrlClick(this, uri, text);
                } else {
                    link[0].onClick(this);
                }
            }
        }
        return result;
    }

    public void setOnUrlClickListener(OnUrlClickListener listener) {
        urlClickListener = listener;
    }
}
