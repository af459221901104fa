/*
 * Binder interface that sends a result code and an optional Bundle across processes. The stub is
 * the receiving side and decodes incoming transactions into send. asInterface hands back the local
 * stub when the binder lives in this process and a proxy otherwise. The proxy writes the same
 * parcel layout the stub reads: the interface token, the result code, a 0 or 1 presence flag, then
 * the Bundle if one is present.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    void send(int resultCode, Bundle resultData);

    abstract class ResultCallbackStub extends Binder implements ResultCallback {
        public ResultCallbackStub() {
            // Registering itself under the descriptor lets queryLocalInterface return this object
            // to same-process callers, so those calls skip parceling.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // A remote binder, or a local one of another type, is wrapped in a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ResultCallback)) {
                return new ResultCallbackProxy(iBinder);
            }
            return (ResultCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
                int resultCode = data.readInt();
                // A nonzero flag means the sender wrote a Bundle after it; zero leaves resultData
                // null.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                send(resultCode, bundle);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Interface queries are answered with the descriptor string, and any other unknown
                // code goes to the Binder default handling.
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder remote;

            ResultCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes the call return without waiting for the receiver, which is
                    // why no reply parcel is passed.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The receiving process is gone, so the result cannot be delivered.
                } finally {
                    // Runs on both success and failure, so the obtained parcel always goes back to
                    // the pool.
                    data.recycle();
                }
            }
        }
    }
}
