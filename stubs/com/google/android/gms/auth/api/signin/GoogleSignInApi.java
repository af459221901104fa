// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);

    /**
     * The sign-in screen is the stand-in's SignInHubActivity; the account comes back in its result
     * intent (extras SignInHubActivity.EXTRA_ID and EXTRA_SERVER_AUTH_CODE).
     */
    final class Impl implements GoogleSignInApi {
        /** CommonStatusCodes.API_NOT_CONNECTED */
        private static final int API_NOT_CONNECTED = 17;
        /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
        private static final int SIGN_IN_CANCELLED = 12501;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
            Intent intent = new Intent(SignInHubActivity.ACTION_SIGN_IN);
            intent.setClass(client.getContext(), SignInHubActivity.class);
            // Only the server client id reaches the sign-in screen, and only when a code was
            // requested. The real intent carries the whole options object, so e-mail, profile and
            // scope requests change nothing here.
            if (options != null && options.isServerAuthCodeRequested()) {
                intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID,
                        options.getServerClientId());
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data != null ? data.getStringExtra(SignInHubActivity.EXTRA_ID) : null;
            if (id == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE));
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(client.isConnected() ? Status.RESULT_SUCCESS
                    : new Status(API_NOT_CONNECTED));
        }
    }
}
