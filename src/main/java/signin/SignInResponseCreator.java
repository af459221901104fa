/*
 * Decodes a SignInResponse from a SafeParcel-encoded Parcel, the counterpart of the request
 * creator. After validating the object header it loops over field headers until the payload end,
 * filling version, status code and an Intent by id and skipping unknown ids. It then checks the
 * end position and builds the response.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResponseCreator
        implements Parcelable.Creator<SignInResponse> {
    @Override
    public final SignInResponse createFromParcel(Parcel parcel) {
        // The value is the position where this object's payload ends, so the loop below stops
        // there even when more data follows in the parcel.
        int header = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        int statusCode = 0;
        Intent intent = null;
        // Ids 1 to 3 as SignInResponse writes them; an absent field keeps 0 or null.
        while (parcel.dataPosition() < header) {
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, j);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, j);
                    break;
                case 3:
                    // Decoded with the platform's Intent.CREATOR; with no id 3 the response
                    // carries a null intent, which callers have to allow for.
                    intent = SafeParcelReader.createParcelable(parcel, j, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new SignInResponse(version, statusCode, intent);
    }

    @Override
    public final SignInResponse[] newArray(int size) {
        return new SignInResponse[size];
    }
}
