/*
 * Parcels a version number and a ResolveAccountRequest in SafeParcel form; CREATOR reads it back
 * through SignInRequestCreator. writeToParcel places both fields between an object header and its
 * finish, which records the object's length so a reader can find its end.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable pairing a version with a ResolveAccountRequest.
 */
public final class SignInRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    final int version;
    final ResolveAccountRequest accountInfo;

    SignInRequest(int version,
                    ResolveAccountRequest accountInfo) {
        this.version = version;
        this.accountInfo = accountInfo;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Ids 1 and 2 must match the cases in SignInRequestCreator.
        int i = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        // false means a null accountInfo is left out of the parcel instead of being written as a
        // null entry.
        SafeParcelWriter.writeParcelable(dest, 2, this.accountInfo, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, i);
    }
}
