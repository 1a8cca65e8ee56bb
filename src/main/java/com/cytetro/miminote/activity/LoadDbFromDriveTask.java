/*
 * Replaces the note_db database file with the bytes of a Drive backup, on a worker thread. The
 * DriveContents were opened read-only before the final restore confirmation. All their bytes are
 * buffered in memory before the database is touched, and LoadDriveResultPoster is then posted so
 * that finishRestore handles the result on the Handler's thread.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.activity.BackupPrefActivity.LOGTAG;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.drive.DriveContents;
import com.cytetro.miminote.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LoadDbFromDriveTask implements Runnable {
    final BackupPrefActivity activity;
    final DriveContents contents;
    /**
     * Binds to the looper of the constructing thread, so finishRestore runs there and not on the
     * worker.
     */
    Handler handler;

    /**
     * Set only after the write call returns; if reading from Drive fails, message also stays null
     * and finishRestore shows no toast.
     */
    boolean succeeded;
    String message;

    LoadDbFromDriveTask(BackupPrefActivity mActivity, DriveContents mContents) {
        activity = mActivity;
        contents = mContents;
        handler = new Handler();
    }

    @Override
    public void run() {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();


        // 大まかな流れは、読み込んでからファイルを書き込んで復元する。
        InputStream fileInputStream = null;
        try {


            Log.d(LOGTAG,"\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54\ud83c\udf54");
            // The stream belongs to the contents and is closed in the outer finally.
            fileInputStream = contents.getInputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;

            // Stops at the first read that returns 0 or -1; a 10000-byte backup is read as 8192
            // and then 1808 bytes.
            while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) > 0) {
                Log.d(LOGTAG,"LOADING...");
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            Log.d(LOGTAG,"ファイル = "+byteArrayOutputStream.toByteArray().length);


            // Zero bytes counts as wrong data, and the database is left as it was.
            if (byteArrayOutputStream.toByteArray().length > 0) {
                File mainDBFile = activity.getDatabasePath("note_db");
                // Only an existing database file is written; if it is missing, the task reports
                // with message null and succeeded false.
                if (mainDBFile.exists()) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        // Opening the stream truncates the database, which is why this waits until
                        // the whole backup is in memory.
                        fileOutputStream = new FileOutputStream(mainDBFile);
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                        message = activity.getString(R.string.backup_success_load);
                        succeeded = true;
                        Log.d(LOGTAG,"\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f\ud83c\udf5f");
                    } catch (IOException e) {
                        Log.e(LOGTAG, "書き込み失敗："+e.getMessage());
                        message = activity.getString(R.string.backup_error_load_interrupted);

                    } finally {
                        Log.d(LOGTAG,"\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59\ud83c\udf59");
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                Log.e(LOGTAG, e.getMessage());
                            }
                        }
                    }
                }
            } else {
                message = activity.getString(R.string.backup_error_load_wrong_data);
            }
        } catch (IOException e) {
            Log.e(LOGTAG, "読み込み失敗："+e.getMessage());
        } finally {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e(LOGTAG, e.getMessage());
                }
            }
        }

        // Posted on every path through run, so finishRestore always ends the run.
        handler.post(new LoadDriveResultPoster(this));
    }
}
