package com.google.android.gms.drive;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class Metadata {

    private final DriveId driveId;
    private final Properties properties;

    Metadata(DriveId driveId) throws IOException {
        this.driveId = driveId;
        this.properties = driveId.readMetadata();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return properties.getProperty("title");
    }

    public Date getModifiedDate() {
        return new Date(Long.parseLong(properties.getProperty("modified", "0")));
    }
}
