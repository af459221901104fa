/*
 * Parcelable result that carries the granted scope names and an account name, and derives its
 * status from the account name. writeToParcel writes both as numbered safe-parcel fields so they
 * can cross a binder call.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ScopeResponse extends AbstractSafeParcelable
        implements Result {
    public static final Parcelable.Creator<ScopeResponse> CREATOR = new ScopeResponseCreator();
    /**
     * Kept as the list reference passed to the constructor, with no copy.
     */
    private final List<String> scopes;
    private final String accountName;

    public ScopeResponse(List<String> scopes,
                         String accountName) {
        this.scopes = scopes;
        this.accountName = accountName;
    }

    @Override
    public final Status getStatus() {
        // A null account name yields Status.RESULT_CANCELED. Any non-null name, even an empty one, yields
        // Status.RESULT_SUCCESS.
        if (this.accountName != null) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A reader matches on field ids 1 and 2, and finishObjectHeader uses the position i to
        // record the object's total length.
        int i = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeStringList(dest, 1, this.scopes, false);
        SafeParcelWriter.writeString(dest, 2, this.accountName, false);
        SafeParcelWriter.finishObjectHeader(dest, i);
    }
}
