// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services-base).
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a failed connection, as handed to GoogleApiClient.OnConnectionFailedListener.
 */
public final class ConnectionResult implements Parcelable {
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            return new ConnectionResult(in.readInt());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written; the real ConnectionResult also carries a resolution intent and
        // an error message.
        dest.writeInt(statusCode);
    }
}
