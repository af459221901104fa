// Stand-in for Google Play services' com.google.android.gms.common.internal.ResolveAccountResponse (play-services-base).
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

/**
 * The sign-in service's answer about the account: the connection result of resolving it.
 */
public class ResolveAccountResponse implements Parcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new Parcelable.Creator<ResolveAccountResponse>() {
        @Override
        public ResolveAccountResponse createFromParcel(Parcel in) {
            return new ResolveAccountResponse(ConnectionResult.CREATOR.createFromParcel(in));
        }

        @Override
        public ResolveAccountResponse[] newArray(int size) {
            return new ResolveAccountResponse[size];
        }
    };

    private final ConnectionResult connectionResult;

    public ResolveAccountResponse(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the connection result's code is written; the real response also carries an
        // account-accessor binder and flags, in safe-parcel form.
        connectionResult.writeToParcel(dest, flags);
    }
}
