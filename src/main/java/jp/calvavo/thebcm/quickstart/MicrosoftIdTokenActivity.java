/*
 * Gives OAuthActivity the authorize URL for an ID-token sign-in and reads the token from the
 * redirect. getAuthorizeUrl creates a fresh nonce and keeps it in a field. handleUrl then passes
 * that same nonce with the token to onTokenReceived. Cookies are always cleared, and beforeLoad
 * does nothing.
 */
package jp.calvavo.thebcm.quickstart;

import android.net.Uri;

import oauth.OAuthActivity;

/**
 * Microsoft Azure Active Directory に ID トークンによる許可を受け取るアクティビティです
 *
 * 画面構成
 * ウェブ画面
 */

public class MicrosoftIdTokenActivity extends OAuthActivity {

    /**
     * The nonce for the most recently built URL; it is replaced each time getAuthorizeUrl runs.
     */
    private String nonce;

    /**
     * Microsoft でログインするための URL を返します。
     */

    @Override
    public String getAuthorizeUrl() {
        nonce = createNonce();

        // The redirect URI is encoded because it is placed inside the query string, and
        // response_mode=fragment places the returned values after '#'.
        return String.format(
                "%s?client_id=%s&scope=%s&response_type=%s&response_mode=fragment&redirect_uri=%s&nonce=%s",
                System.getProperty("thebcm.standins", "https://login.microsoftonline.com") + "/common/oauth2/v2.0/authorize", OAuthActivity.CLIENT_ID,
                "openid+email+profile", "id_token", Uri.encode(OAuthActivity.REDIRECT_URI), nonce);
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
        if (url.startsWith(OAuthActivity.REDIRECT_URI)) {
            // フラグメントをクエリに置き換えてパラメータを取り出します。

            Uri uri = Uri.parse(url.replace('#', '?'));
            String idToken = uri.getQueryParameter("id_token");

            if (idToken != null) {
                onTokenReceived(idToken, null, nonce);
            } else {
                // A redirect without id_token, such as an error response, ends the activity as
                // cancelled.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
