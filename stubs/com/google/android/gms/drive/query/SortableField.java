package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class SortableField {

    public static final SortableField MODIFIED_DATE = new SortableField(Comparator.comparing(Metadata::getModifiedDate));

    final Comparator<Metadata> ascending;

    private SortableField(Comparator<Metadata> ascending) {
        this.ascending = ascending;
    }
}
