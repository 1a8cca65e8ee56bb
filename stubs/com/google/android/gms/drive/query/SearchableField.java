package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class SearchableField {

    public static final SearchableField TITLE = new SearchableField(Metadata::getTitle);

    private final Function<Metadata, Object> getter;

    private SearchableField(Function<Metadata, Object> getter) {
        this.getter = getter;
    }

    Object valueOf(Metadata metadata) {
        return getter.apply(metadata);
    }
}
