/*
 * Builds a login URL for the web screen of OAuthActivity and handles the redirect that comes back.
 * getAuthorizeUrl() configures the shared AuthManager with a new state and nonce and returns its
 * authorization URI. handleUrl() acts only on URLs that start with the redirect URI: it parses the
 * response against the stored state, checks the ID token on a background thread, and then either
 * passes the tokens to onTokenReceived or ends as cancelled on the UI thread. state and nonce are
 * fields because they are created when the URL is built and read when the redirect arrives, so
 * getAuthorizeUrl must have run first.
 */
package jp.calvavo.thebcm.quickstart;

import android.net.Uri;

import auth.AuthManager;
import oauth.OAuthActivity;

/**
 * Yahoo! ID 連携 (YConnect) でログインし、ID トークンとアクセストークンを受け取るアクティビティです
 *
 * 画面構成
 * ウェブ画面
 *
 * 結果は extra idToken, accessToken, nonce で返します。
 */
public class YahooAuthenticationActivity extends OAuthActivity {

    /**
     * The app's YConnect registration: its client id and the redirect URI the web view stops at.
     * The local stand-in accepts any client id.
     */
    private static final String YAHOO_CLIENT_ID = "thebcm-android";
    private static final String YAHOO_REDIRECT_URI = "thebcm://yconnect/callback";
    /**
     * YConnect's issuer; its keys are at /jwks below it. The stand-in puts its own in their place.
     */
    private static final String YAHOO_ISSUER = "https://auth.login.yahoo.co.jp/yconnect/v2";

    /**
     * These hold the values from the last getAuthorizeUrl() call. The state is checked against the
     * response, and the nonce is checked in the ID token and also returned to the caller.
     */
    private String state;
    private String nonce;

    /**
     * Yahoo でログインするための URL を返します。state と nonce は毎回作り直します。
     */
    @Override
    public String getAuthorizeUrl() {
        state = createNonce();
        nonce = createNonce();

        AuthManager manager = AuthManager.getInstance();
        // AuthManager is a single shared instance, so this call replaces any earlier
        // configuration; the scopes requested are openid, profile and email.
        manager.configure(YAHOO_CLIENT_ID, YAHOO_REDIRECT_URI, state, "touch",
                new String[]{"login"}, new String[]{"openid", "profile", "email"}, nonce,
                null, null);
        return manager.getAuthorizationUri().toString();
    }

    @Override
    public void beforeLoad() {
        // empty
    }

    @Override
    public boolean shouldClearCookies() {
        return true;
    }

    @Override
    public void handleUrl(String url) {
        // Every other URL passes through here untouched.
        if (url.startsWith(YAHOO_REDIRECT_URI)) {
            final AuthManager manager = AuthManager.getInstance();
            try {
                // 応答 (フラグメント) を検査してトークンを取り出します。
                manager.handleAuthResponse(Uri.parse(url), YAHOO_CLIENT_ID, state);
            } catch (Exception e) {
                // エラー応答や state の不一致はキャンセルとして扱います。
                cancel();
                return;
            }
            // The tokens are read now and captured as finals, so the worker thread below does not
            // depend on the shared manager's state when it runs.
            final String idToken = manager.getIdToken();
            final String accessToken = manager.getAccessToken();

            // ID トークンの検証は通信を伴うのでバックグラウンドで行います。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean valid;
                    try {
                        // Any exception during validation counts as a failure, so onTokenReceived
                        // is reached only when validateIdToken returns true.
                        valid = manager.validateIdToken(YAHOO_CLIENT_ID, accessToken, idToken, nonce,
                                YAHOO_ISSUER, YAHOO_ISSUER + "/jwks");
                    } catch (Exception e) {
                        valid = false;
                    }
                    final boolean verified = valid;
                    // The outcome goes back to the UI thread, where the result is set and the
                    // activity is finished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (verified) {
                                onTokenReceived(idToken, accessToken, nonce);
                            } else {
                                cancel();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Ends the login with RESULT_CANCELED and no data; this path serves both a rejected response
     * and a failed token check.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
