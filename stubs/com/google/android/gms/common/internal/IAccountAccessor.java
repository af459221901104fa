// Stand-in for Google Play services' com.google.android.gms.common.internal.IAccountAccessor (play-services-base).
package com.google.android.gms.common.internal;

import android.os.IInterface;

/**
 * Binder interface through which the sign-in service reaches the chosen account; handed over as a
 * binder only.
 */
public interface IAccountAccessor extends IInterface {
}
