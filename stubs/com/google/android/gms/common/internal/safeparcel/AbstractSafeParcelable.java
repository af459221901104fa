// Stand-in for Google Play services' com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable (play-services-basement).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Base of the parcelables written with SafeParcelWriter.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
