package com.google.android.gms.drive.metadata;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class CustomPropertyKey {

    public static final int PUBLIC = 1;

    private final String key;

    public CustomPropertyKey(String key, int visibility) {
        // Visibility is ignored here, and the key is not checked as Play services does.
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
