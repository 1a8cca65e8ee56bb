package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new DriveApi();
}
