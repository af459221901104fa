/*
 * Client-side proxy for the sign-in service binder. Each method fills a fresh parcel from
 * obtainParcel and sends it with a fixed transaction code: 7, 9 or 12. The order of the writes
 * must match the order in which the service reads them.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.ParcelHelper;
import binder.StubProxy;
import com.google.android.gms.common.internal.IAccountAccessor;

public final class SignInServiceProxy extends StubProxy {
    SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void setSignInMode(int mode) throws RemoteException {
        Parcel send = obtainParcel();
        send.writeInt(mode);
        transact(7, send);
    }

    public final void saveAccountAccessor(IAccountAccessor accessor, int sessionId, boolean defaultAccount)
            throws RemoteException {
        Parcel send = obtainParcel();
        ParcelHelper.writeStrongInterface(send, accessor);
        send.writeInt(sessionId);
        ParcelHelper.writeBoolean(send, defaultAccount);
        transact(9, send);
    }

    /**
     * The callback is written as a binder, so the service can call back into the client through
     * it.
     */
    public final void sendSignInRequest(SignInRequest request, SignInCallbacks callback)
            throws RemoteException {
        Parcel send = obtainParcel();
        ParcelHelper.writeParcelable(send, request);
        ParcelHelper.writeStrongInterface(send, callback);
        transact(12, send);
    }
}
