package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * Read-only contents hold the file's bytes; write-only contents start empty and replace them
     * on commit.
     */
    public PendingResult<DriveResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        // The progress listener is never called here, where Play services reports download
        // progress to it.
        return DriveResult.pending(() -> new DriveResult(
                new DriveContents(driveId, mode == MODE_READ_ONLY ? driveId.read() : null)));
    }
}
