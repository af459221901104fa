// Stand-in for Google Play services' com.google.android.gms.common.internal.ResolveAccountRequest (play-services-base).
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which account a sign-in request is for, and the client session it belongs to.
 */
public class ResolveAccountRequest implements Parcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new Parcelable.Creator<ResolveAccountRequest>() {
        @Override
        public ResolveAccountRequest createFromParcel(Parcel in) {
            Account account = in.readInt() != 0 ? Account.CREATOR.createFromParcel(in) : null;
            return new ResolveAccountRequest(account, in.readInt());
        }

        @Override
        public ResolveAccountRequest[] newArray(int size) {
            return new ResolveAccountRequest[size];
        }
    };

    private final Account account;
    private final int sessionId;

    public ResolveAccountRequest(Account account, int sessionId) {
        this.account = account;
        this.sessionId = sessionId;
    }

    public Account getAccount() {
        return account;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence flag, the account and the session id are written as plain values rather than
        // the real class's safe-parcel fields, so only this stub's CREATOR reads them back.
        dest.writeInt(account != null ? 1 : 0);
        if (account != null) {
            account.writeToParcel(dest, flags);
        }
        dest.writeInt(sessionId);
    }
}
