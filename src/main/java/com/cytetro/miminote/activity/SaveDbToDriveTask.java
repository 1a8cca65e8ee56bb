/*
 * Copies the note_db database file into Drive contents on a worker thread, either to update an
 * existing backup or to fill a new one. mode records which; SaveDriveResultHandler, posted through
 * a Handler, uses it to call the matching activity method, and that method commits or creates the
 * file.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.activity.BackupPrefActivity.LOGTAG;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.drive.DriveContents;
import com.cytetro.miminote.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class SaveDbToDriveTask implements Runnable {
    final BackupPrefActivity activity;
    final DriveContents contents;
    /**
     * Set by the activity's runDriveTransfer: 1 for contents opened from an existing backup, 2 for
     * new contents.
     */
    final int mode;
    String message;
    /**
     * True only once every byte has been written and flushed into the contents' stream; message is
     * set only when the database file is missing.
     */
    boolean succeeded;
    Handler handler;


    SaveDbToDriveTask(BackupPrefActivity mActivity, DriveContents mContents, int mMode) {
        activity = mActivity;
        contents = mContents;
        mode = mMode;
        // Binds to the looper of the constructing thread, so the activity method called with the
        // result runs there.
        handler = new Handler();
    }

    @Override
    public void run() {


        // 大まかな流れは、ファイルを読み込んでからDriveフォルダに作成し、そこに書き込む。
        FileInputStream fileInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        File mainDBFile = activity.getDatabasePath("note_db");
        if (mainDBFile.exists()) {
            try {
                fileInputStream = new FileInputStream(mainDBFile);
                // Output goes to the DriveContents stream; nothing reaches the Drive file until
                // the activity commits or creates it afterwards.
                bufferedOutputStream = new BufferedOutputStream(contents.getOutputStream());
                byte[] buffer = new byte[8192];
                int bytesRead;

                // そのファイルコンテンツをDriveに作成したファイルに書き込み。
                while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) > 0) {
                    bufferedOutputStream.write(buffer, 0, bytesRead);
                }

                bufferedOutputStream.flush();

                succeeded = true;
            } catch (IOException e) {
                Log.e(LOGTAG, "書き込み失敗："+e.getMessage());
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if(bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException ex) {
                    Log.e(LOGTAG, ex.getMessage());
                }
            }
        } else {
            message = activity.getString(R.string.backup_error_load_db_file_not_found);
        }
        // Posted on both the copy path and the missing-file path, so the activity can end the run
        // either way.
        handler.post(new SaveDriveResultHandler(this));
    }
}
