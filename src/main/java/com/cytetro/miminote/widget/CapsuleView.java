/*
 * Shows two counts side by side, or only the second when the first is zero or less. All three
 * constructors inflate the same layout into the view, and setCounts fills the texts and picks
 * which ones to show.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytetro.miminote.R;

public class CapsuleView extends LinearLayout{

    private TextView leftText;
    private TextView rightText;
    private TextView singleText;

    public CapsuleView(Context context) {
        super(context);
        initViews(context);
    }

    public CapsuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CapsuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.capsule_view, this);
        leftText = (TextView) findViewById(R.id.capsule_int_left);
        rightText = (TextView) findViewById(R.id.capsule_int_right);
        singleText = (TextView) findViewById(R.id.capsule_int_single);
    }

    /**
     * Writes countRight into both rightText and singleText, so either mode is ready. Example: (0,
     * 5) shows a single "5"; (2, 5) shows "2" and "5" and hides the single text.
     */
    public void setCounts(int countLeft, int countRight) {
        leftText.setText(countLeft + "");
        rightText.setText(countRight + "");
        singleText.setText(countRight + "");
        if (countLeft <= 0) {
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            singleText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            singleText.setVisibility(View.GONE);
        }
    }
}
