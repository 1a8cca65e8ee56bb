package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class DriveContents {

    private final DriveId driveId;
    private final byte[] stored;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /**
     * driveId is null for new contents; stored holds the bytes of a file opened read-only.
     */
    DriveContents(DriveId driveId, byte[] stored) {
        this.driveId = driveId;
        this.stored = stored;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(stored);
    }

    /**
     * Here every contents object hands out this in-memory stream, read-only ones too, where Play
     * services gives an output stream only to contents opened for writing.
     */
    public OutputStream getOutputStream() {
        return written;
    }

    byte[] getWrittenBytes() {
        return written.toByteArray();
    }

    /**
     * Drops what was written and not committed.
     */
    public void discard(GoogleApiClient client) {
        written.reset();
    }

    /**
     * Replaces the opened file's bytes with those written, and its custom properties with the
     * change set's.
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        return new PendingResult<>(() -> {
            driveId.write(getWrittenBytes(), changeSet);
            return Status.SUCCESS;
        }, status -> status);
    }
}
