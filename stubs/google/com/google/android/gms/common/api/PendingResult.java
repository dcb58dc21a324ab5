// Stand-in for Google Play services' PendingResult (not available here): the result is worked out
// when asked for and handed to the callback on the UI thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R extends Result> {
    private final Supplier<R> mWork;

    public PendingResult(Supplier<R> work) {
        mWork = work;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mWork.get()));
    }
}
