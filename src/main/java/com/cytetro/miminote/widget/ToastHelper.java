/*
 * Shows toasts one at a time: each new message cancels the toast still on screen, so quick
 * messages replace each other instead of queueing.
 */
package com.cytetro.miminote.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private Context context;
    private Toast toast;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
