package com.google.android.gms.drive.query;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class Query {

    public static class Builder {

        private Filter filter = Filters.and();
        private SortOrder sortOrder = new SortOrder.Builder().build();

        public Builder addFilter(Filter filter) {
            this.filter = Filters.and(this.filter, filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filter, sortOrder);
        }
    }

    private final Filter filter;
    private final SortOrder sortOrder;

    private Query(Filter filter, SortOrder sortOrder) {
        this.filter = filter;
        this.sortOrder = sortOrder;
    }

    public Filter getFilter() {
        return filter;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
