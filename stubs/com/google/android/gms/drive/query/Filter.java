package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public interface Filter {
    boolean matches(Metadata metadata);
}
