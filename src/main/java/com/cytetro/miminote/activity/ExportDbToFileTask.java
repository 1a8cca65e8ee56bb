/*
 * Copies the note_db database file byte for byte to the document Uri chosen in the export picker,
 * on a worker thread. The Uri is taken from the activity's intentData when the task is built, and
 * ExportResultToast, posted through a Handler, shows the result message.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.activity.BackupPrefActivity.LOGTAG;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cytetro.miminote.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class ExportDbToFileTask implements Runnable {

    final BackupPrefActivity activity;
    String message;
    Handler handler;
    Uri uri;

    ExportDbToFileTask(BackupPrefActivity mActivity) {
        activity = mActivity;
        // new Handler() binds to the looper of the thread that builds the task, so the posted
        // toast runs there and not on the worker.
        handler = new Handler();
        uri = activity.intentData.getData();
    }

    @Override
    public void run() {

        // When the database file does not exist yet, nothing is written and a not-found message is
        // reported.
        File mainDBFile = activity.getDatabasePath("note_db");
        if (mainDBFile.exists()) {
            BufferedInputStream bufferedInputStream=null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(mainDBFile));

                bufferedOutputStream = new BufferedOutputStream(activity.getContentResolver().openOutputStream(uri));
                // Copies in 8192-byte chunks until read returns -1; a 20000-byte file typically
                // goes as 8192, 8192 and then 3616 bytes.
                byte[] buffer = new byte[8192];
                int bytesRead = 0;

                while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bufferedOutputStream.write(buffer, 0, bytesRead);
                }

                bufferedOutputStream.flush();
                message = activity.getString(R.string.backup_success_save_create);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(bufferedInputStream != null) bufferedInputStream.close();
                    if(bufferedOutputStream != null) bufferedOutputStream.close();

                } catch (IOException e) {
                    Log.e(LOGTAG, e.getMessage());
                }
            }


        } else {
            message = activity.getString(R.string.backup_error_load_db_file_not_found);
        }
                handler.post(new ExportResultToast(this));


    }
}
