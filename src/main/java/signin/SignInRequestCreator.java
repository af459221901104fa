/*
 * Rebuilds a SignInRequest from a SafeParcel-encoded Parcel. It validates the object header to
 * learn where the payload ends, then reads fields by id until that point: id 1 is an int version
 * and id 2 a nested ResolveAccountRequest. Finally it checks the end position and calls the
 * two-argument constructor. newArray gives the Parcelable machinery the typed array it asks for.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInRequestCreator
        implements Parcelable.Creator<SignInRequest> {
    @Override
    public final SignInRequest createFromParcel(Parcel parcel) {
        // Reads the object header and returns the end position of this object's payload.
        int header = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        ResolveAccountRequest accountInfo = null;
        // Fields may come in any order. One that is absent keeps its default, 0 or null.
        while (parcel.dataPosition() < header) {
            // j carries both the field id and the field's length, so passing it to the read or
            // skip call lets that call consume exactly this one field.
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, j);
                    break;
                case 2:
                    // The nested object is decoded by ResolveAccountRequest.CREATOR from its own
                    // block; if id 2 appears twice, the later value replaces the earlier one.
                    accountInfo =
                            SafeParcelReader.createParcelable(parcel, j, ResolveAccountRequest.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a newer writer's extra
                    // fields do no harm.
                    SafeParcelReader.skipUnknownField(parcel, j);
            }
        }
        // Makes sure the reads ended exactly at the payload end.
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new SignInRequest(version, accountInfo);
    }

    @Override
    public final SignInRequest[] newArray(int size) {
        return new SignInRequest[size];
    }
}
