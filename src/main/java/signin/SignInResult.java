/*
 * Parcelable sign-in result holding a version, a ConnectionResult and a ResolveAccountResponse.
 * writeToParcel sends them as safe-parcel fields 1 to 3, and SignInResultCreator reads the same
 * ids back, so both sides must keep the same ids.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResult extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    /**
     * Written as field 1; SignInResultCreator leaves it at 0 when the parcel has no field 1.
     */
    final int version;
    private final ConnectionResult connectionResult;
    private final ResolveAccountResponse accountResult;

    SignInResult(int version,
                 ConnectionResult connectionResult,
                 ResolveAccountResponse accountResult) {
        this.version = version;
        this.connectionResult = connectionResult;
        this.accountResult = accountResult;
    }

    public final ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    public final ResolveAccountResponse getAccountResult() {
        return accountResult;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader needs to record the
        // object's length.
        int i = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        SafeParcelWriter.writeParcelable(dest, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.accountResult, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, i);
    }
}
