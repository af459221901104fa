/*
 * Checks under Robolectric that a hand-built binder call with code 8 reaches onSignInResult with
 * its nested connection results intact, and that SignInResponse and ScopeResponse read back, in
 * write order, from one shared parcel with the expected Status.
 */
package signin;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ResolveAccountResponse;

import binder.ParcelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInCallbacksStubTest {
    @Test
    public void code8DeliversSignInResult() throws Exception {
        // A one-slot array lets the anonymous callback pass its argument out, since a local
        // captured by an inner class must be effectively final.
        final SignInResult[] got = new SignInResult[1];
        DefaultSignInCallbacks callbacks = new DefaultSignInCallbacks() {
            @Override
            public void onSignInResult(SignInResult result) {
                got[0] = result;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        // After the token comes a presence int of 1 and then the SignInResult with its two nested
        // results, the layout ParcelHelper writes.
        ParcelHelper.writeParcelable(data, new SignInResult(1, new ConnectionResult(0), new ResolveAccountResponse(new ConnectionResult(4))));
        // Rewinds so the callee reads from the token onward instead of past the written bytes.
        data.setDataPosition(0);
        callbacks.transact(8, data, reply, 0);
        assertEquals(1, got[0].version);
        assertEquals(0, got[0].getConnectionResult().getErrorCode());
        assertEquals(4, got[0].getAccountResult().getConnectionResult().getErrorCode());
    }

    @Test
    public void responsesRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new SignInResponse(2, 5, null).writeToParcel(parcel, 0);
        new ScopeResponse(java.util.Arrays.asList("email", "profile"), "user@example.com").writeToParcel(parcel, 0);
        // Reading both back in write order also checks that each reader consumes exactly the bytes
        // its writer wrote.
        parcel.setDataPosition(0);
        SignInResponse response = SignInResponse.CREATOR.createFromParcel(parcel);
        ScopeResponse scopes = ScopeResponse.CREATOR.createFromParcel(parcel);
        assertEquals(Status.RESULT_CANCELED, response.getStatus());
        assertEquals(Status.RESULT_SUCCESS, scopes.getStatus());
        assertEquals(Status.RESULT_SUCCESS, new SignInResponse().getStatus());
    }
}
