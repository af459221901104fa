/*
 * Builds an OAuth 2.0 / OpenID Connect authorization URI for a hard-coded endpoint, takes the
 * tokens out of the redirect reply, fetches user attributes and checks an ID token. One shared
 * instance holds the request settings and the tokens between calls. configure must run before
 * getAuthorizationUri, since configure creates the request object. handleAuthResponse fills the
 * fields that the token getters read, and the fixed response type decides which tokens it takes.
 */
package auth;

import android.net.Uri;

import yconnect.api.ApiException;
import yconnect.oauth2.AuthException;
import yconnect.oauth2.AuthResponseParser;
import yconnect.oauth2.AuthorizationRequest;
import yconnect.oauth2.ResponseTypes;
import yconnect.oauth2.TokenHolder;
import yconnect.oidc.IdTokenVerifier;
import yconnect.oidc.TokenException;
import yconnect.oidc.TokenVerifier;
import yconnect.oidc.UserInfoRequest;
import yconnect.oidc.UserInfoResponse;
import yconnect.oidc.ValidationException;
import yconnect.util.StringUtil;

public class AuthManager {
    /**
     * Created lazily by getInstance; every caller then shares the same settings and tokens.
     */
    private static AuthManager instance;

    private AuthorizationRequest authRequest;
    /**
     * Never reassigned, so the authorization request and handleAuthResponse both use these three
     * response types.
     */
    private String responseType = "code id_token token";
    private String display = "touch";
    private String prompt = "login";
    private String nonce = null;
    private String bail = null;
    private String maxAge = null;

    private String idToken = null;
    /**
     * Starts as a holder rather than null, so getAccessToken never dereferences a null field
     * before handleAuthResponse runs.
     */
    private TokenHolder accessToken = new TokenHolder(null);
    private String refreshToken = null;

    private IdTokenVerifier idTokenVerifier;
    private UserInfoResponse userInfo;

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        if (instance == null)
            instance = new AuthManager();
        return instance;
    }

    /**
     * Needs configure to have run first, or authRequest is null. Display, nonce, bail and max_age
     * are added only when non-null, while prompt is always added.
     */
    public Uri getAuthorizationUri() {
        authRequest.setResponseType(responseType);
        if (display != null)
            authRequest.addParameter("display", display);
        authRequest.addParameter("prompt", prompt);
        if (nonce != null)
            authRequest.addParameter("nonce", nonce);
        if (bail != null)
            authRequest.addParameter("bail", bail);
        if (maxAge != null)
            authRequest.addParameter("max_age", maxAge);
        return authRequest.build();
    }

    public String getAccessToken() {
        return accessToken.getToken();
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public UserInfoResponse getUserInfo() {
        return this.userInfo;
    }

    /**
     * Creates a new request object on each call, so parameters added by earlier
     * getAuthorizationUri calls do not carry over; the prompt and scope arrays are passed through
     * StringUtil.join.
     */
    public void configure(String clientId, String redirectUri, String state
            , String display, String[] prompt
            , String[] scope, String nonce
            , String bail, String maxAge) {
        authRequest = new AuthorizationRequest("https://auth.login.yahoo.co.jp/yconnect/v2/authorization", clientId);
        authRequest.setRedirectUri(redirectUri);
        authRequest.setState(state);
        this.display = display;
        this.prompt = StringUtil.join(prompt);
        authRequest.setScope(StringUtil.join(scope));
        this.nonce = nonce;
        this.bail = bail;
        this.maxAge = maxAge;
    }

    /**
     * Fields for token types that responseType does not include keep their earlier values. Any
     * AuthException propagates, and fields assigned before it stay assigned.
     */
    public void handleAuthResponse(Uri ref, String clientId, String state) throws AuthException {
        AuthResponseParser response = new AuthResponseParser(ref, clientId, state);
        ResponseTypes rt = new ResponseTypes(this.responseType);
        if (rt.hasIdToken())
            this.idToken = response.getIdToken();
        if (rt.hasAccessToken())
            this.accessToken = response.getAccessToken();
        if (rt.hasRefreshToken())
            this.refreshToken = response.getRefreshToken();
    }

    /**
     * userInfo is replaced only if execute returns; an ApiException leaves the previous value for
     * getUserInfo.
     */
    public void requestUserInfo(String token) throws ApiException {
        UserInfoRequest request = new UserInfoRequest(token);
        request.configure("https://userinfo.yahooapis.jp/yconnect/v2/attribute", "GET");
        this.userInfo = request.execute();
    }

    /**
     * The result comes from TokenVerifier.verify with the given arguments, not from the tokens
     * stored in this instance.
     */
    public boolean validateIdToken(String clientId, String accessToken, String idToken, String nonce
            , String tokenEndpointId, String jwksUri) throws ApiException, TokenException, ValidationException {
        this.idTokenVerifier = new IdTokenVerifier(clientId);
        return TokenVerifier.verify(clientId, accessToken, idToken, nonce
                , tokenEndpointId, jwksUri);
    }
}
