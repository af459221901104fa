// Stand-in for Google Play services' com.google.android.gms.common.api.Status (play-services-base).
package com.google.android.gms.common.api;

/**
 * Status of a call; code 0 is success (as in CommonStatusCodes), anything else a failure.
 */
public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
