package com.google.android.gms.drive.query;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class Filters {

    public static Filter and(Filter... filters) {
        return metadata -> {
            for (Filter filter : filters) {
                if (!filter.matches(metadata)) return false;
            }
            return true;
        };
    }

    public static Filter eq(SearchableField field, String value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }
}
