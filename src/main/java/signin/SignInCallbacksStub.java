/*
 * Binder stub that receives sign-in callback transactions under the named interface descriptor and
 * dispatches them by transaction code. Code 8 unparcels a SignInResult and passes it to
 * onSignInResult. Codes 3, 4, 6, 7 and 9 read their arguments and reply without a callback, and
 * any other code returns false.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import binder.ParcelHelper;
import binder.StubBinder;
import com.google.android.gms.common.ConnectionResult;

public abstract class SignInCallbacksStub extends StubBinder
        implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        ConnectionResult result;
        SignInResponse response;

        // Each case reads its parcelables in the order the sender wrote them; changing that order
        // would misread the later values.
        switch (code) {
            case 3:
                result = ParcelHelper.readParcelable(parcel, ConnectionResult.CREATOR);
                response = ParcelHelper.readParcelable(parcel, SignInResponse.CREATOR);
                break;
            case 4:
            case 6:
                Status st = ParcelHelper.readParcelable(parcel, Status.CREATOR);
                break;
            case 7:
                Status st1 = ParcelHelper.readParcelable(parcel, Status.CREATOR);
                GoogleSignInAccount account = ParcelHelper.readParcelable(parcel, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                SignInResult signInResult = ParcelHelper.readParcelable(parcel, SignInResult.CREATOR);
                onSignInResult(signInResult);
                break;
            case 9:
                ScopeResponse scopeRes = ParcelHelper.readParcelable(parcel, ScopeResponse.CREATOR);
                break;
            default:
                // Unknown codes return false before any reply is written.
                return false;
        }

        // Reached by every handled code; it writes a no-exception header into the reply for the
        // caller.
        reply.writeNoException();
        return true;
    }
}
