package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    /**
     * Only the local file name follows the prefix here, where Play services encodes the id's own
     * fields.
     */
    public String encodeToString() {
        return "DriveId:" + file.getName();
    }

    /**
     * Title, MIME type, custom properties and modified time, kept beside the file's bytes.
     */
    Properties readMetadata() throws IOException {
        Properties properties = new Properties();
        File metadataFile = new File(file.getPath() + ".properties");
        if (metadataFile.exists()) {
            try (InputStream in = new FileInputStream(metadataFile)) {
                properties.load(in);
            }
        }
        return properties;
    }

    byte[] read() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Replaces the bytes, and the metadata that the change set names; the rest of it stays.
     */
    void write(byte[] bytes, MetadataChangeSet changeSet) throws IOException {
        Properties properties = readMetadata();
        properties.putAll(changeSet.values);
        properties.setProperty("modified", Long.toString(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        try (OutputStream out = new FileOutputStream(file.getPath() + ".properties")) {
            properties.store(out, null);
        }
    }
}
