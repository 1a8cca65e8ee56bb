/*
 * Replaces the note_db database file with the picked document's bytes on a worker thread. The
 * whole document is read into memory before the database is opened for writing, and only when at
 * least one byte was read, so a failed or empty read leaves the database as it was. message and
 * succeeded then go to ImportResultHandler through a Handler post.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.activity.BackupPrefActivity.LOGTAG;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cytetro.miminote.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImportFileToDbTask implements Runnable {

    String message;
    final BackupPrefActivity activity;
    Handler handler;
    Uri uri;
    boolean succeeded;


    ImportFileToDbTask(BackupPrefActivity mActivity) {
        activity = mActivity;
        // Binds to the looper of the constructing thread, so the result handler does not run on
        // the worker.
        handler = new Handler();
        // intentData must already hold the Uri; onActivityResult sets it before showing the import
        // dialog.
        uri = activity.intentData.getData();
        succeeded = false;
    }

    @Override
    public void run() {

        // 大まかな流れは、読み込んでからファイルを書き込んで復元する。
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(activity.getContentResolver().openInputStream(uri));


            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }


            Log.d(LOGTAG, "ファイル = " + byteArrayOutputStream.toByteArray().length);

            // An empty document is rejected as wrong data; only the byte count is checked, not the
            // content.
            if (byteArrayOutputStream.toByteArray().length > 0) {
                File mainDBFile = activity.getDatabasePath("note_db");
                // Only an existing database file is overwritten; if it is missing, neither message
                // nor succeeded is set.
                if (mainDBFile.exists()) {

                    try {
                        // Opening a FileOutputStream truncates the file, which is why this comes
                        // only after the full input is in memory.
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(mainDBFile));
                        bufferedOutputStream.write(byteArrayOutputStream.toByteArray());
                        // Flushed first, so success is set only once every byte is in the file.
                        bufferedOutputStream.flush();
                        message = activity.getString(R.string.backup_success_load);
                        succeeded = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        message = activity.getString(R.string.backup_error_load_interrupted);
                    } finally {
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException e) {
                                Log.e(LOGTAG, e.getMessage());
                            }
                        }
                    }
                }
            } else {

                message =  activity.getString(R.string.backup_error_load_wrong_data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            message = activity.getString(R.string.backup_error_load_interrupted);
        } finally {
            try {
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (byteArrayOutputStream != null) byteArrayOutputStream.close();
            } catch (IOException e) {
                Log.e(LOGTAG,e.getMessage());
            }
        }

            // Posted whatever the outcome; on success ImportResultHandler restarts MainActivity.
            handler.post(new ImportResultHandler(this));
        

    }
}
