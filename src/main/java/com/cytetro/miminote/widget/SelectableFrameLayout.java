/*
 * Frame layout that can be checked, so a selector background can draw a selected look. setChecked
 * and toggle store the flag and refresh the drawable state, and onCreateDrawableState adds
 * state_checked when the flag is set.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class SelectableFrameLayout extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked = false;

    public SelectableFrameLayout(Context context) {
        super(context);
    }

    public SelectableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so mergeDrawableStates has room for state_checked.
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
        // Runs on every call, even when the flag did not change.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
