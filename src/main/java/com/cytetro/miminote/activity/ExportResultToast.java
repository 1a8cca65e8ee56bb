/*
 * Run through ExportDbToFileTask's Handler, it shows that task's message as a short toast.
 */
package com.cytetro.miminote.activity;

import android.widget.Toast;

class ExportResultToast implements Runnable {

    final ExportDbToFileTask task;

    ExportResultToast(ExportDbToFileTask exportDbToFileTask) {
        task = exportDbToFileTask;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, task.message, Toast.LENGTH_SHORT).show();

    }
}
