/*
 * Checks that a ResultReceiver written to a parcel and read back still delivers send calls to the
 * original onReceiveResult.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    @Test
    public void parceledCopyDeliversResult() {
        // One-element arrays let the anonymous subclass store its results while the locals
        // themselves stay final.
        final Bundle[] got = new Bundle[1];
        final int[] code = new int[1];
        Parcel empty = Parcel.obtain();
        // The receiver is built from a parcel holding only a null binder, with the position
        // rewound to 0 so the constructor reads from the start.
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        ResultReceiver receiver = new ResultReceiver(empty) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                got[0] = resultData;
            }
        };
        empty.recycle();

        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy is read from the parcel, so calling send on it has to reach the anonymous
        // subclass's onReceiveResult for the assertions to pass.
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Bundle data = new Bundle();
        data.putString("key", "value");
        copy.receiver.send(7, data);
        assertEquals(7, code[0]);
        assertEquals("value", got[0].getString("key"));
    }
}
