/*
 * Rebuilds a SignInResult from a safe-parcel stream by reading field headers up to the object's
 * end position. Fields 1 to 3 fill the version, ConnectionResult and ResolveAccountResponse, other
 * ids are skipped, and absent fields stay at 0 or null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResultCreator
        implements Parcelable.Creator<SignInResult> {
    @Override
    public final SignInResult createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the object's end position, which bounds the loop below.
        int header = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionResult connectionResult = null;
        ResolveAccountResponse accountResult = null;
        int version = 0;
        while (parcel.dataPosition() < header) {
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, j);
                    break;
                case 2:
                    connectionResult =
                            SafeParcelReader.createParcelable(parcel, j, ConnectionResult.CREATOR);
                    break;
                case 3:
                    accountResult =
                            SafeParcelReader.createParcelable(parcel, j, ResolveAccountResponse.CREATOR);
                    break;
                default:
                    // Skipping lets a parcel that carries fields not listed here still be read.
                    SafeParcelReader.skipUnknownField(parcel, j);
            }
        }
        // Throws if the reads did not stop exactly at that end position.
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new SignInResult(version, connectionResult, accountResult);
    }

    @Override
    public final SignInResult[] newArray(int size) {
        return new SignInResult[size];
    }
}
