package com.google.android.gms.drive;

import java.util.List;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class MetadataBuffer {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
        items.clear();
    }
}
