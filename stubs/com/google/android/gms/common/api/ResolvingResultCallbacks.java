// Stand-in for Google Play services' com.google.android.gms.common.api.ResolvingResultCallbacks (play-services-base).
package com.google.android.gms.common.api;

import android.app.Activity;

/**
 * Sends a successful result to onSuccess and a failed one to onUnresolvableFailure. The stand-in
 * statuses carry no resolution, so there is nothing to start with the request code.
 */
public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {
    private final Activity activity;
    private final int requestCode;

    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(R result) {
        Status status = result.getStatus();
        if (status.isSuccess()) {
            onSuccess(result);
        } else {
            onUnresolvableFailure(status);
        }
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);
}
