/*
 * Runs the quick-start sign-in in a WebView and turns the pages it reaches into this activity's
 * result. onCreate may send traffic through a proxy, clears cookies and cache, and installs a
 * WebViewClient whose onPageFinished checks each finished URL. It then loads the first page. When
 * the settings page finishes, the device values are injected through startQuickly. The
 * app-callback URLs, the session timeout page, the login page and the sign-up error pages each set
 * a result and finish. The error callback shows a dialog that closes the screen. Every site URL is
 * built by settingsUrl, so the comparisons use the same host as the loads.
 */
package jp.calvavo.thebcm.quickstart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;
import app.db.AppPreferences;
import text.JsEscaper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.QuickStartResult;

/**
 * クイックスタート用のウェブ画面です
 */
public class JavascriptWebViewActivity extends AppCompatActivity {

    /**
     * Used here only to show progress, and cancelled in onDestroy.
     */
    private BackgroundTask taskRunner = new AsyncTaskRunner();
    private AppPreferences settings;

    @BindView(R.id.web) WebView webView;

    /**
     * A page of the quick-start web site. Its host is the "thebcm.standins" system property when
     * set (a local stand-in), otherwise the service's own host.
     */
    private static String settingsUrl(String page) {
        return System.getProperty("thebcm.standins", "https://service.example") + "/settings/" + page;
    }

    /**
     * Runs only after Settings.html has finished loading, so window.startQuickly is defined by
     * then.
     */
    private void injectStartQuickly() {
        taskRunner.setProgressVisible(true);

        String uniqueId = getIntent().getStringExtra("uniqId");
        String modelName = Build.MODEL;

        // Both values are escaped before they are put in double quotes, so a quote in the model
        // name cannot end the string literal early; the script has the form
        // window.startQuickly("<id>","<model>").
        @SuppressLint("DefaultLocale")
        String js = String.format("window.startQuickly(\"%s\",\"%s\");",
                JsEscaper.escape(uniqueId), JsEscaper.escape(modelName));

        // The callback is null because the script's return value is not needed.
        webView.evaluateJavascript(js, null);
    }

    /**
     * リフレクションで WebView のプロキシを設定します。
     *
     * @param webView proxy を設定する WebView
     * @param proxyHost proxy host ip address
     * @param proxyPort proxy port
     * @param applicationClassName mLoadedApk を持つクラス名
     * @return  true for success
     */

    @SuppressWarnings("SameParameterValue")
    @SuppressLint("NewApi")
    private boolean applyProxy(WebView webView, String proxyHost, int proxyPort, String applicationClassName) {

        boolean success = false;
        Utils.logDebug("Setting proxy with >= 4.4 API.");
        Context appContext = webView.getContext().getApplicationContext();

        // The JVM proxy properties are set first, so Java HTTP clients in the process use the
        // proxy even if the reflective step below fails.
        System.setProperty("http.proxyHost", proxyHost);
        System.setProperty("http.proxyPort", "" + proxyPort);
        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", "" + proxyPort);

        try {
            // mLoadedApk is read through reflection from the application object; failures in these
            // lookups end up in the catch block below.
            Class applicationClass = Class.forName(applicationClassName);
            Field loadedApkField = applicationClass.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);
            Class loadedApkCls = Class.forName("android.app.LoadedApk");
            //noinspection ConstantConditions
            Field receiversField = loadedApkCls.getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            // mReceivers maps each registering context to its own map of receivers; the loops
            // visit every registered receiver object.
            ArrayMap receivers = (ArrayMap) receiversField.get(loadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((ArrayMap)receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    //noinspection ConstantConditions
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);

                        onReceiveMethod.invoke(rec, appContext, intent);
                    }
                }
            }
            // success becomes true whenever no exception occurred, even when no matching receiver
            // was found.
            success = true;
            Utils.logDebug("Setting proxy with >= 4.4 API successful!");
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException
                | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            errors.toString();
            Utils.logError(e);

            // On any reflective failure the method returns false; the system properties set above
            // stay in place.
            success = false;
        }

        return success;
    }

    /**
     * サーバーエラーのダイアログを表示し、閉じると画面を終了します。
     *
     * @param status server status
     */

    private void showServerError(int status) {
        // The dialog cannot be cancelled, so the OK button is the only way to close it, and
        // pressing OK finishes the activity. For example, status 503 gives the message text
        // followed by "(503)".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_server_error);
        builder.setMessage(String.format("%s(%d)", getString(R.string.message_server_error), status));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @SuppressWarnings("SameParameterValue")
    public boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
        return applyProxy(webView, host, port, applicationClassName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_javascript_web_view);
        ButterKnife.bind(this);

        taskRunner.showProgress(this);
        settings = new AppPreferences(this);

        // The proxy is applied only when the preference is on; host, port and application class
        // are fixed values.
        if (settings.isProxyEnabled()) {
            setProxy(webView, "192.168.10.100", 3128, "android.app.Application");
        }

        // Remote debugging of the pages (and their cookies) only in beta builds.
        WebView.setWebContentsDebuggingEnabled( Utils.isBetaVersion(this) );

        // This local variable hides the AppPreferences field of the same name, so from here on in
        // onCreate, settings means the WebSettings.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        Utils.noOp(webView);

        // Cookies and cache are cleared before the first load, so each run starts with no earlier
        // session.
        CookieManager.getInstance().removeAllCookie();
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The URL must match exactly; a query string or other suffix on the finished URL
                // means no match.
                if (settingsUrl("Settings.html").equals(url)) {
                    injectStartQuickly();
                }
                else if (url.startsWith("app-callback://success")) {
                    Uri uri = Uri.parse(url);

                    // The success callback must carry a numeric resultCode; Integer.parseInt
                    // throws NumberFormatException for a missing or non-numeric value.
                    int resultCode = Integer.parseInt(uri.getQueryParameter("resultCode"));
                    String mobileToken = uri.getQueryParameter("mobileToken");

                    QuickStartResult result = new QuickStartResult(resultCode, mobileToken);

                    Intent intent = new Intent();
                    intent.putExtra("quickStartResult", result);
                    // The caller receives the QuickStartResult under the extra "quickStartResult".
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (url.startsWith("app-callback://error")) {
                    Uri uri = Uri.parse(url);
                    String status = uri.getQueryParameter("status");
                    // This branch does not finish the activity; the dialog's OK button does.
                    showServerError(Integer.parseInt(status));
                }
                else if (url.startsWith("https://login.live.com/")) {
                    // サインアップとリンクを非表示にします。

                    String js = "javascript:(function(){" +
                            "var signup=document.getElementById(\"signup\");" +
                            "signup.parentNode.style=\"display:none;\";" +
                            "var as=document.getElementsByTagName(\"a\");" +
                            "for(var i=0;i<as.length;++i){as[i].style=\"display:none;\";}" +
                    "})();";

                    // A javascript: URL runs the script in the page that is already loaded instead
                    // of moving to a new page.
                    JavascriptWebViewActivity.this.webView.loadUrl(js);
                }
                else if (url.equals(settingsUrl("SessionTimeOut.html"))) {
                    // A session timeout is also returned as RESULT_OK, but with an "unauthorized"
                    // flag instead of a QuickStartResult.
                    Intent intent = new Intent();
                    intent.putExtra("unauthorized", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (url.equals(settingsUrl("ServiceLogin"))) {
                    // Reaching the service login page counts as a cancelled quick start.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else if (url.equals(settingsUrl("SignUpError.html"))) {
                    // Each sign-up error page maps to its own result code, so the caller can tell
                    // the two apart.
                    QuickStartResult result = new QuickStartResult(QuickStartResult.RESULT_SIGNUP_ERROR_1);

                    Intent intent = new Intent();
                    intent.putExtra("quickStartResult", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (url.equals(settingsUrl("SignUpError2.html"))) {
                    QuickStartResult result = new QuickStartResult(QuickStartResult.RESULT_SIGNUP_ERROR_2);

                    Intent intent = new Intent();
                    intent.putExtra("quickStartResult", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to logcat under the tag WebConsole; returning true
                // marks the message as handled.
                Log.d("WebConsole", cm.message() + " "
                        + cm.sourceId() + " "
                        + cm.lineNumber());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d("WebConsole", "onJsAlert " + url + " " + message);
                // The alert is only logged: confirm it so that the page's script goes on.
                result.confirm();
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);

        // Only the first page is loaded here; after that the site decides where the WebView goes,
        // and onPageFinished reacts to each page.
        webView.loadUrl(settingsUrl("Microsoft"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a task that is still running, so it cannot act on this activity after
        // it is destroyed.
        taskRunner.cancel();
    }
}
