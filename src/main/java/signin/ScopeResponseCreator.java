/*
 * Rebuilds a ScopeResponse from a SafeParcel-format Parcel. The object header gives the end
 * position, field headers are read until that point, and each recognised field fills its value.
 * ensureAtEnd then checks that exactly the whole object was consumed. A field that never appears
 * leaves its value null in the result.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class ScopeResponseCreator
        implements Parcelable.Creator<ScopeResponse> {
    @Override
    public final ScopeResponse createFromParcel(Parcel parcel) {
        int header = SafeParcelReader.validateObjectHeader(parcel);
        List<String> scopes = null;
        String accountName = null;
        // Field 1 is the scope list and field 2 the account name, as ScopeResponse writes them.
        while (parcel.dataPosition() < header) {
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                    scopes = SafeParcelReader.createStringList(parcel, j);
                    break;
                case 2:
                    accountName = SafeParcelReader.createString(parcel, j);
                    break;
                default:
                    // Skipping unknown ids lets a parcel written with extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, j);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, header);
        return new ScopeResponse(scopes, accountName);
    }

    @Override
    public final ScopeResponse[] newArray(int size) {
        return new ScopeResponse[size];
    }
}
