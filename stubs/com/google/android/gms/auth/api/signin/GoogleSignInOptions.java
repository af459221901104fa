// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the app asks of a sign-in: id, e-mail, profile, an id token and a server auth code for its
 * web client id, and extra OAuth scopes.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestId().requestProfile().build();

    private final boolean id;
    private final boolean email;
    private final boolean profile;
    private final String serverClientId;
    private final boolean serverAuthCodeRequested;
    private final List<Scope> scopes;

    private GoogleSignInOptions(Builder b) {
        id = b.id;
        email = b.email;
        profile = b.profile;
        serverClientId = b.serverClientId;
        serverAuthCodeRequested = b.serverAuthCodeRequested;
        scopes = new ArrayList<>(b.scopes);
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isServerAuthCodeRequested() {
        return serverAuthCodeRequested;
    }

    public static final class Builder {
        private boolean id;
        private boolean email;
        private boolean profile;
        private String serverClientId;
        private boolean serverAuthCodeRequested;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            email = options.email;
            profile = options.profile;
            serverClientId = options.serverClientId;
            serverAuthCodeRequested = options.serverAuthCodeRequested;
            scopes.addAll(options.scopes);
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // Only the client id is stored; no id-token request is recorded, so no id token is
            // ever issued. A different id from an earlier call is simply overwritten, where the
            // real builder throws IllegalArgumentException.
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * forceCodeForRefreshToken asks for a code that also yields a refresh token; the stand-in
         * sign-in screen always issues such a code.
         */
        public Builder requestServerAuthCode(String serverClientId,
                                             boolean forceCodeForRefreshToken) {
            // A server client id that differs from one set earlier replaces it here, whereas the
            // real builder rejects it with IllegalArgumentException.
            this.serverClientId = serverClientId;
            serverAuthCodeRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
