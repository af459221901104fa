/*
 * Shows a provider's sign-in page in a web view and returns the tokens to the caller as the
 * activity result. onCreate marks the result canceled, configures the view, optionally wipes
 * cookies and cache, calls beforeLoad and then loads getAuthorizeUrl. Each navigation the page
 * starts after that goes to handleUrl, and a subclass that calls onTokenReceived there sets
 * RESULT_OK and finishes the screen.
 */
package oauth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import jp.calvavo.thebcm.R;

/**
 * Base of the screens that sign in with an OAuth 2.0 / OpenID Connect provider in a web view.
 *
 * The subclass names the authorize URL; every URL the web view is about to open goes to
 * handleUrl, which calls onTokenReceived (or finishes) once the provider redirects to the
 * redirect URI. The screen answers RESULT_CANCELED unless a token arrives.
 */
public abstract class OAuthActivity extends AppCompatActivity {

    /**
     * The app's registration with the Microsoft identity platform (Azure AD): its application id
     * and the redirect URI for native clients. The id here is the app's own registration name;
     * the local stand-in accepts any id.
     */
    public static final String CLIENT_ID = "thebcm-android";
    /**
     * Because this is an https URL, the web view goes on to load a redirect to it unless handleUrl
     * has finished the activity before returning.
     */
    public static final String REDIRECT_URI = "https://login.microsoftonline.com/common/oauth2/nativeclient";

    private WebView webView;

    /**
     * The full URL of the provider's authorize page, with all parameters.
     */
    public abstract String getAuthorizeUrl();

    /**
     * Runs once before the authorize page is loaded.
     */
    public abstract void beforeLoad();

    /**
     * true removes the web view's cookies first, so no earlier sign-in is reused.
     */
    public abstract boolean shouldClearCookies();

    /**
     * Sees every URL the web view opens, before it is loaded.
     */
    public abstract void handleUrl(String url);

    /**
     * A random value (16 bytes, URL-safe Base64) that ties the returned id token to this request.
     */
    protected String createNonce() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        // 16 bytes give 22 characters without padding (128 bits at 6 bits per character, rounded
        // up); URL_SAFE avoids '+' and '/', so the value needs no escaping in a query string.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Answers RESULT_OK with extras idToken, accessToken and nonce, and closes the screen.
     */
    protected void onTokenReceived(String idToken, String accessToken, String nonce) {
        Intent data = new Intent();
        data.putExtra("idToken", idToken);
        data.putExtra("accessToken", accessToken);
        data.putExtra("nonce", nonce);
        // Replaces the RESULT_CANCELED set in onCreate; after finish, isFinishing is true, which
        // the web view client uses to block loading.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        // Set first so that any close without a token reports cancellation.
        setResult(RESULT_CANCELED);

        webView = findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The cookie removal runs asynchronously with no callback, so it is not awaited before the
        // page loads.
        if (shouldClearCookies()) {
            CookieManager.getInstance().removeAllCookies(null);
            webView.clearCache(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Runs before the return value is computed, so a finish it triggers is already
                // seen by isFinishing in the same call.
                handleUrl(url);
                // A URL that ended the sign-in is not loaded, nor one of an app's own scheme
                // (a redirect URI that the web view cannot open).
                return isFinishing() || !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });

        beforeLoad();
        webView.loadUrl(getAuthorizeUrl());
    }

    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }
}
