package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class DriveResult implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
        DriveFolder.DriveFileResult {

    private final Status status;
    private DriveContents contents;
    private MetadataBuffer metadataBuffer;

    DriveResult(Status status) {
        this.status = status;
    }

    DriveResult(DriveContents contents) {
        this(Status.SUCCESS);
        this.contents = contents;
    }

    DriveResult(MetadataBuffer metadataBuffer) {
        this(Status.SUCCESS);
        this.metadataBuffer = metadataBuffer;
    }

    /**
     * A failure of the work gives a result whose status is not a success.
     */
    static PendingResult<DriveResult> pending(Callable<DriveResult> work) {
        return new PendingResult<>(work, DriveResult::new);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public DriveContents getDriveContents() {
        return contents;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return metadataBuffer;
    }
}
