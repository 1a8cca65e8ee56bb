package com.cytetro.miminote.activity;

import android.content.Intent;
import android.widget.Toast;

import com.cytetro.miminote.appwidget.NoteListWidgetProvider;

/**
 * On success, refreshes widgets and restarts MainActivity with pin_reset in a cleared task, as
 * the Drive restore does. On failure, only the toast is shown and this screen stays.
 */
class ImportResultHandler implements Runnable {
    final ImportFileToDbTask task;

    ImportResultHandler(ImportFileToDbTask importFileToDbTask) {
        task = importFileToDbTask;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, task.message, Toast.LENGTH_SHORT).show();
        if(task.succeeded) {
            NoteListWidgetProvider.notifyAllWidgets(task.activity);
            Intent prevIntent = new Intent(task.activity, MainActivity.class);
            prevIntent.putExtra("pin_reset",true);
            prevIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            task.activity.startActivity(prevIntent);
            task.activity.finish();
        }

    }
}
