/*
 * Draws a divider line over note rows in a RecyclerView whose adapter must be a NoteAdapter. It
 * walks the visible children in order and draws only above a type-0 row that follows another
 * type-0 row. For notes whose ear is 1, the right end of the line is pulled in by the fold
 * dimension.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import notes.list.adapter.NoteAdapter;
import app.note.model.NoteBean;

import com.cytetro.miminote.R;

public class NoteDividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private Drawable divider;

    private static final int[] ATTRS = new int[] {
        android.R.attr.listDivider
    };

    public NoteDividerDecoration(Context context) {
        this.context = context;
        divider = context.getResources().getDrawable(R.drawable.list_item_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + (int) context.getResources().getDimension(R.dimen.list_item_note_divider_left);
        int rightN = parent.getWidth() - parent.getPaddingRight();
        int rightF = parent.getWidth() - parent.getPaddingRight() - (int) context.getResources().getDimension(R.dimen.list_item_note_divider_right_fold);
        int right;
        // Type of the last row handled: -1 before any, 1 after a type-1 row, 0 after a normal row;
        // rows of other types leave it unchanged. Example: visible types 1, 0, 0, 0 get dividers
        // above the third and fourth rows only.
        int prev = -1;

        NoteAdapter adapter = (NoteAdapter) parent.getAdapter();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) { continue; }

            if (adapter.getItemViewType(position) == 1) {
                prev = 1;
                continue;
            }
            if (adapter.getItemViewType(position) != 0) { continue; }
            // no divider above the first normal item after a pinned one
            if (prev != 0) {
                prev = 0;
                continue;
            }

            NoteBean note = (NoteBean) adapter.getItem(position);

            // Adding the row's translation keeps the divider moving with a row that is being
            // animated.
            int offset = Math.round(ViewCompat.getTranslationY(child));

            if (note.ear == 1) {
                right = rightF;
            } else {
                right = rightN;
            }

            int top = child.getTop() + offset;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
