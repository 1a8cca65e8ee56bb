package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class Status implements Result {

    public static final Status SUCCESS = new Status(true, null);

    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return message;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
