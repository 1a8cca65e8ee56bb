/*
 * Note row that inflates its base layout into itself, reports a checked state for selection, and
 * sets its ear image and background from an ear code. setChecked stores the flag and refreshes the
 * drawable state. onCreateDrawableState then adds state_checked, so a selector background can draw
 * the selected look.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytetro.miminote.R;

public class NoteItemView extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked = false;

    public NoteItemView(Context context) {
        super(context);
        initView(context);
    }

    public NoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.list_item_note_base, this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
        refreshDrawableState();
    }

    /**
     * 0 shows the flat ear, 1 the folded ear with the folded background, and 2 the temporary ear
     * on the flat background. Any other value leaves the image and background as they were. The
     * ear view is looked up on every call.
     */
    public void setEar(int ear) {
        ImageView earImageView = (ImageView) findViewById(R.id.ear);
        switch (ear) {
            case 0: //no ear
                earImageView.setImageResource(R.drawable.ear_flat);
                setBackgroundResource(R.drawable.note_background_flat);
                break;
            case 1: //ear folded
                earImageView.setImageResource(R.drawable.ear_folded);
                setBackgroundResource(R.drawable.note_background_folded);
                break;
            case 2: //temporary ear
                earImageView.setImageResource(R.drawable.ear_temp);
                setBackgroundResource(R.drawable.note_background_flat);
                break;
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
