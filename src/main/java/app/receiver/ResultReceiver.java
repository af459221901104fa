/*
 * Parcelable handle that lets another process send a result back to this one. Writing it to a
 * parcel creates a ReceiverStub on first use and sends that stub's binder. Reading it on the other
 * side wraps the binder with ResultCallbackStub.asInterface. Incoming sends end in
 * onReceiveResult, which does nothing unless a subclass overrides it.
 */
package app.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {

        @Override // android.os.Parcelable.Creator
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    final boolean isLocal = false;
    final Handler handler = null;
    ResultCallback receiver;

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        // Only a binder is written, with no file descriptors.
        return 0;
    }

    ResultReceiver(Parcel parcel) {
        // A receiver rebuilt from a parcel already holds the remote callback, so writing it again
        // forwards the original binder instead of creating a new stub.
        this.receiver = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The lock makes concurrent writes share one lazily created stub.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverStub extends ResultCallback.ResultCallbackStub {

        @Override
        public void send(int resultCode, Bundle resultData) {
            Handler handler = ResultReceiver.this.handler;
            // When a handler is set, delivery is posted to its thread. Otherwise onReceiveResult
            // runs on the thread that delivered the call.
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
