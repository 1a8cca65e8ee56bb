package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/*
 * Stand-in for Google Play services' Drive API, which needs the Play services app, a Google sign-in
 * and Google's servers. Only the members that this app calls, written from its callers. The Drive
 * app folder is a directory under the app's files directory.
 */
public class PendingResult<R extends Result> {

    private final Callable<R> work;
    private final Function<Status, R> failure;

    /**
     * The work runs on the main thread once a callback is set, and its result goes to that
     * callback. An exception it throws comes back as failure's result for a status that is not a
     * success.
     */
    public PendingResult(Callable<R> work, Function<Status, R> failure) {
        this.work = work;
        this.failure = failure;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // The work itself runs on the main thread here, where Play services does it away from the
        // caller and only delivers the result to the callback there.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(call()));
    }

    /**
     * The work here ends at once, so no wait reaches the limit.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }

    private R call() {
        try {
            return work.call();
        } catch (Exception e) {
            return failure.apply(new Status(false, e.toString()));
        }
    }
}
