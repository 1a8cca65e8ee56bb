package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class SortOrder implements Comparator<Metadata> {

    public static class Builder {

        private Comparator<Metadata> comparator = (a, b) -> 0;

        public Builder addSortDescending(SortableField field) {
            comparator = comparator.thenComparing(field.ascending.reversed());
            return this;
        }

        public SortOrder build() {
            return new SortOrder(comparator);
        }
    }

    private final Comparator<Metadata> comparator;

    private SortOrder(Comparator<Metadata> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(Metadata a, Metadata b) {
        return comparator.compare(a, b);
    }
}
