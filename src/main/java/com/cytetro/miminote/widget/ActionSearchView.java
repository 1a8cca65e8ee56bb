/*
 * Search field for an action bar that shows a clear button only while the query has text. The
 * layout is inflated into the view itself, and a text watcher toggles the button on each change.
 * Tapping the button empties the text, which fires the watcher again and hides the button.
 * Expanding and collapsing are only logged.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.CollapsibleActionView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytetro.miminote.R;

public class ActionSearchView extends RelativeLayout implements CollapsibleActionView {

    private Context context;
    private InputMethodManager imm;
    private ImageView clear;
    private TextView query;

    public ActionSearchView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.action_search, this);
        query = (TextView) findViewById(R.id.query);
        clear = (ImageView) findViewById(R.id.clear);
        // Starts hidden because the query starts empty; INVISIBLE rather than GONE keeps its
        // space, so the row does not shift when the button appears.
        clear.setVisibility(View.INVISIBLE);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                query.getEditableText().clear();
            }
        });
    }

    @Override
    public void onActionViewExpanded() {
        Log.d("SEARCHVIEW", "onActionViewExpanded");
    }

    @Override
    public void onActionViewCollapsed() {
        Log.d("SEARCHVIEW", "onActionViewCollapsed");
    }
}
