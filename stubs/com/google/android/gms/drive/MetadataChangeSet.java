package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Properties;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class MetadataChangeSet {

    public static class Builder {

        private final Properties values = new Properties();

        public Builder setMimeType(String mimeType) {
            values.setProperty("mimeType", mimeType);
            return this;
        }

        public Builder setTitle(String title) {
            values.setProperty("title", title);
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            values.setProperty("custom." + key.getKey(), value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(values);
        }
    }

    final Properties values;

    MetadataChangeSet(Properties values) {
        this.values = values;
    }
}
