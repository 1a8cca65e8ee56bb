package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class DriveFolder {

    public interface DriveFileResult extends Result {
    }

    private final File directory;

    DriveFolder(File directory) {
        this.directory = directory;
    }

    /**
     * Stores the contents' bytes as a new file with the change set's title, MIME type and custom
     * properties.
     */
    public PendingResult<DriveResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        return DriveResult.pending(() -> {
            directory.mkdirs();
            DriveId driveId = new DriveId(File.createTempFile("file", ".bin", directory));
            driveId.write(contents.getWrittenBytes(), changeSet);
            // The result carries only a status here, with no handle to the new file as Play
            // services' DriveFileResult gives.
            return new DriveResult(Status.SUCCESS);
        });
    }

    /**
     * The files of this folder that pass the query's filter, in its sort order.
     */
    public PendingResult<DriveResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveResult.pending(() -> {
            List<Metadata> found = new ArrayList<>();
            File[] files = directory.listFiles((dir, name) -> name.endsWith(".bin"));
            if (files != null) {
                for (File file : files) {
                    Metadata metadata = new Metadata(new DriveId(file));
                    if (query.getFilter().matches(metadata)) {
                        found.add(metadata);
                    }
                }
            }
            found.sort(query.getSortOrder());
            return new DriveResult(new MetadataBuffer(found));
        });
    }
}
