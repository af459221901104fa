/*
 * Binder interface that delivers a sign-in result to its receiver.
 */
package signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onSignInResult(SignInResult result);
}
