/*
 * Runs the sign-in paths from StartActivity against the local server under Robolectric. They cover
 * the choice shown for a stored token, quick start through Google, Yahoo and Microsoft, group
 * member sign-in, one-time IDs and token login. The http helper makes the requests a web page
 * would make. The test then feeds the resulting URL to the app's WebViewClient or WebChromeClient,
 * so each flow runs to the dialog or screen it ends in. Before each test the tutorial is marked
 * finished and the phone-call setting is turned off.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.db.AppPreferences;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import jp.calvavo.thebcm.data.QuickStartRequest;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.login.Login2Activity;
import jp.calvavo.thebcm.login.LoginActivity;
import jp.calvavo.thebcm.quickstart.JavascriptWebViewActivity;
import jp.calvavo.thebcm.quickstart.MicrosoftIdTokenActivity;
import jp.calvavo.thebcm.quickstart.OneTimeIdActivity;
import jp.calvavo.thebcm.quickstart.PreQuickStartActivity;
import jp.calvavo.thebcm.quickstart.QuickStartActivity;
import jp.calvavo.thebcm.quickstart.TermOfServiceActivity;
import jp.calvavo.thebcm.quickstart.YahooAuthenticationActivity;
import jp.calvavo.thebcm.start.StartActivity;

/**
 * Quick start (Google, Yahoo, Microsoft, group member), one-time ID, mobile-token login
 * and re-login, run from the app's start against the local server.
 * <p>
 * WebViews run no JavaScript and follow no redirects under Robolectric. The tests play the page's
 * part: they ask the server's stand-in pages over HTTP (as the page would, with the e-mail typed
 * into its sign-in form) and hand the app's WebViewClient the URL the page would then open.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;
    private Application ctx;
    private String base;

    @Before public void setUp() throws Exception {
        host = new AppHost();
        ctx = RuntimeEnvironment.getApplication();
        // The server's base URL, used to build the page URLs a WebView would load.
        base = host.server.getUrl();
        // Every test starts past the tutorial, with the phone-call setting off.
        new AppPreferences(ctx).finishTutorial();
        app.preference.SettingFragment.setPhoneCall(ctx, false);
    }

    @After public void tearDown() {
        host.close();
    }

    private String text(int id) {
        return ctx.getString(id);
    }

    private void grantPhoneState() {
        // READ_PHONE_STATE is granted before the quick starts that need it; the Microsoft test
        // shows what happens without it.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the app; with no stored token PreQuickStart goes straight on to QuickStart. */
    private QuickStartActivity startApp() {
        host.launch(StartActivity.class);
        return host.waitFor(QuickStartActivity.class);
    }

    private void waitForDialog(String part) {
        // Waits up to 20 s, and on failure reports both the dialog text and the screen text.
        assertTrue(host.dialog() + " / " + host.screen(), host.pumpUntil(() -> host.dialog().contains(part), 20000));
    }

    /**
     * Presses a button on the latest dialog, which must be an appcompat AlertDialog.
     */
    private void clickDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump();
    }

    /** One HTTP call as the page would make it: {status, Location, Set-Cookie, body}. */
    private static String[] http(String method, String url, String cookie, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 status and its Location come back to the caller.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // From status 400 up, the body is in the error stream. Either stream may be null, which
        // leaves the body empty.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                in.transferTo(out);
            }
        }
        // replaceFirst removes everything from the first ';', so "a=b; Path=/" becomes "a=b",
        // ready to send back as a Cookie header.
        String setCookie = c.getHeaderField("Set-Cookie");
        return new String[]{String.valueOf(status), c.getHeaderField("Location"),
                setCookie == null ? null : setCookie.replaceFirst(";.*", ""), out.toString("UTF-8")};
    }

    /** The user types an e-mail into the stand-in sign-in form of the page the OAuth screen loaded, which redirects. */
    private void signInOnPage(Activity oauth, String email) throws Exception {
        WebView web = oauth.findViewById(R.id.web);
        // The e-mail is appended as it is given, so callers pass it already encoded where needed.
        // The page must answer with a 302.
        String[] r = http("GET", shadowOf(web).getLastLoadedUrl() + "&login_hint=" + email, null, null);
        assertEquals("302", r[0]);
        // The redirect's Location is what the page would open next, so the app's client is handed
        // it as a navigation.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, r[1]);
    }

    /** Signs in on the stand-in Google account chooser. */
    private void chooseGoogleAccount(String email) {
        SignInHubActivity chooser = host.waitFor(SignInHubActivity.class);
        // The chooser's form is the first child of the content view: an e-mail field at index 0
        // and a button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        form.getChildAt(1).performClick();
    }

    @Test public void preQuickStartOffersThePreviousTokenOrAnotherWayAndStoredCookiesGoStraightHome() {
        // With a token saved from an earlier login, the start shows the pre_qs_login choice;
        // R.id.other leads to QuickStart instead.
        host.account("TOKENP");
        new AppPreferences(ctx).saveSessionSettings(true, "02:00:00:00:00:00", "TOKENP", true);
        host.launch(StartActivity.class);
        waitForDialog(text(R.string.pre_qs_login));
        ShadowDialog.getLatestDialog().findViewById(R.id.other).performClick();
        QuickStartActivity qs = host.waitFor(QuickStartActivity.class);
        host.pump();
        assertTrue(host.top() == qs && host.screen().contains(text(R.string.qs_button_google)));

        // startLoggedIn stores cookies, and with them a new start goes straight to Home.
        host.startLoggedIn("TOKENP");
        assertNotNull(new AppPreferences(ctx).getStoredCookies());
        int before = host.stack.size();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        host.launch(StartActivity.class);
        host.pumpUntil(() -> host.stack.size() > before && host.top() instanceof HomeActivity, 20000);
        assertTrue(host.top() instanceof HomeActivity);
        // No dialog appeared: the latest dialog is still the one captured before the launch.
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test public void preQuickStartRecreatedWhileItsDialogShowsAsksAgain() {
        // Leaves the login choice showing when the screen is recreated below.
        loginWithStoredToken("TOKENP");
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // The device turns: the screen is recreated with the login choice still open.
        host.stack.stream().filter(c -> c.get() instanceof PreQuickStartActivity).findFirst().get().recreate();
        // After recreation, a new dialog object shows the same prompt.
        assertTrue(shown != ShadowDialog.getLatestDialog() && host.dialog().contains(text(R.string.pre_qs_login)));
        ShadowDialog.getLatestDialog().findViewById(R.id.other).performClick();
        host.waitFor(QuickStartActivity.class);
    }

    @Test public void googleQuickStartAsksForTheTermsThenEndsInTheInvalidLicenceKey() {
        grantPhoneState();
        startApp().findViewById(R.id.google).performClick();
        chooseGoogleAccount("taro@example.com");
        // The server asks for the terms first (result 3); agreeing resends the request.
        host.waitFor(TermOfServiceActivity.class).findViewById(R.id.agree).performClick();
        waitForDialog(text(R.string.result_invalid_license_key));
        // A Google refresh token is stored even though the quick start ends in the licence error.
        assertNotNull(new AppPreferences(ctx).getGoogleRefreshToken());
    }

    @Test public void yahooQuickStartAfterAgreeingToTheTermsFirst() throws Exception {
        grantPhoneState();
        QuickStartActivity qs = startApp();
        // The terms are agreed through the tos link first, so the Yahoo request goes out with them
        // and no terms screen follows the sign-in.
        qs.findViewById(R.id.tos).performClick();
        host.waitFor(TermOfServiceActivity.class).findViewById(R.id.agree).performClick();
        host.waitFor(QuickStartActivity.class).findViewById(R.id.yahoo).performClick();
        signInOnPage(host.waitFor(YahooAuthenticationActivity.class), "hanako@example.com");
        // The id token is checked against the stand-in's keys, then sent with the terms already agreed.
        waitForDialog(text(R.string.result_invalid_license_key));
        // The error dialog is shown over QuickStart.
        assertTrue(host.top() instanceof QuickStartActivity);
    }

    @Test public void microsoftWebQuickStartAsksForPhoneStateFirst() throws Exception {
        QuickStartActivity qs = startApp();
        qs.findViewById(R.id.microsoft).performClick();
        // Without the permission, the click first asks for it, so the web screen must not open
        // yet.
        host.pump();
        assertFalse(host.top() instanceof JavascriptWebViewActivity);
        // 13 is the request code the test answers with below.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(qs).getLastRequestedPermission().requestedPermissions[0]);
        // Denied for good: a dialog sends the user to the app settings.
        qs.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForDialog(text(R.string.message_read_phone_state));
        ShadowDialog.getLatestDialog().dismiss();
        grantPhoneState();
        // Once granted, the same callback opens the Microsoft page in JavascriptWebViewActivity.
        qs.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        JavascriptWebViewActivity web = host.waitFor(JavascriptWebViewActivity.class);
        WebView view = web.findViewById(R.id.web);
        assertEquals(base + "/settings/Microsoft", shadowOf(view).getLastLoadedUrl());
        // The sign-in form of the stand-in page sets the cookie and leads to Settings.html.
        String[] signIn = http("GET", base + "/settings/Microsoft?login_hint=jiro%40example.com", null, null);
        // The Location may be relative, so it is resolved against the page URL before comparing.
        assertEquals(base + "/settings/Settings.html", new URL(new URL(base + "/settings/Microsoft"), signIn[1]).toString());
        // When Settings.html finishes loading, the app calls the page's startQuickly with the
        // unique id and Build.MODEL.
        shadowOf(view).getWebViewClient().onPageFinished(view, base + "/settings/Settings.html");
        assertEquals("window.startQuickly(\"02:00:00:00:00:00\",\"" + android.os.Build.MODEL + "\");",
                shadowOf(view).getLastEvaluatedJavascript());
        // Start with the terms box ticked: the page posts to its quick_start and opens app-callback://.
        String[] r = http("POST", base + "/settings/quick_start", signIn[2],
                "{\"uniqueId\":\"02:00:00:00:00:00\",\"modelName\":\"x\",\"termOfService\":true}");
        // The result code from the page's own call goes back in the app-callback URL with an empty
        // mobileToken.
        com.google.gson.JsonObject result = com.google.gson.JsonParser.parseString(r[3]).getAsJsonObject();
        shadowOf(view).getWebViewClient().onPageFinished(view, "app-callback://success?resultCode="
                + result.get("resultCode").getAsInt() + "&mobileToken=");
        // That result code ends in the invalid licence key dialog.
        waitForDialog(text(R.string.result_invalid_license_key));
    }

    @Test public void microsoftWebPageAlertGoesOnAndItsTermsResultKeepsTheAgreement() throws Exception {
        grantPhoneState();
        QuickStartActivity qs = startApp();
        qs.findViewById(R.id.microsoft).performClick();
        WebView view = host.waitFor(JavascriptWebViewActivity.class).findViewById(R.id.web);
        // "Start" without the terms box ticked: the page alerts, and its script waits for the answer.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        boolean[] answered = {false};
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> answered[0] = true);
        // ReflectionHelpers calls the hidden constructor with the proxy.
        JsResult alert = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiverType, receiver));
        shadowOf(view).getWebChromeClient().onJsAlert(view, base + "/settings/Settings.html", "Agree to the terms first.", alert);
        // JsResult's confirm and cancel both reach the receiver, so true means the app did not
        // leave the page's script waiting.
        assertTrue(answered[0]);
        // A quick start sent without the terms answers 3: the app asks for them, and the agreement is kept.
        String cookie = http("GET", base + "/settings/Microsoft?login_hint=jiro%40example.com", null, null)[2];
        String[] r = http("POST", base + "/settings/quick_start", cookie, "{\"uniqueId\":\"02:00:00:00:00:00\",\"modelName\":\"x\"}");
        shadowOf(view).getWebViewClient().onPageFinished(view, "app-callback://success?resultCode="
                + com.google.gson.JsonParser.parseString(r[3]).getAsJsonObject().get("resultCode").getAsInt() + "&mobileToken=");
        host.waitFor(TermOfServiceActivity.class).findViewById(R.id.agree).performClick();
        host.waitFor(QuickStartActivity.class);
        // termOfServiceAgreed is private, so it is read by reflection; it must still be true after
        // the terms screen returns.
        assertTrue(host.top() == qs && (boolean) ReflectionHelpers.getField(qs, "termOfServiceAgreed"));
    }

    @Test public void microsoftWebPageErrorsAndTimeOut() throws Exception {
        grantPhoneState();
        startApp().findViewById(R.id.microsoft).performClick();
        JavascriptWebViewActivity web = host.waitFor(JavascriptWebViewActivity.class);
        WebView view = web.findViewById(R.id.web);
        // Without the sign-in cookie the page's quick_start call fails: app-callback://error?status=N.
        String status = http("POST", base + "/settings/quick_start", null, "{}")[0];
        shadowOf(view).getWebViewClient().onPageFinished(view, "app-callback://error?status=" + status);
        waitForDialog(text(R.string.message_server_error) + "(401)");
        // Confirming the error returns to QuickStart.
        clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        QuickStartActivity qs = host.waitFor(QuickStartActivity.class);

        qs.findViewById(R.id.microsoft).performClick();
        web = host.waitFor(JavascriptWebViewActivity.class);
        WebView view2 = web.findViewById(R.id.web);
        // Settings.html without the cookie sends the page to SessionTimeOut.html.
        String timeOut = new URL(new URL(base + "/settings/Settings.html"),
                http("GET", base + "/settings/Settings.html", null, null)[1]).toString();
        // The GET answers with a redirect whose Location, resolved against Settings.html, is the
        // time-out page the app is handed.
        shadowOf(view2).getWebViewClient().onPageFinished(view2, timeOut);
        // Finishing on the time-out page shows result_auth_timeout over QuickStart.
        waitForDialog(text(R.string.result_auth_timeout));
        assertTrue(host.top() instanceof QuickStartActivity);
    }

    @Test public void groupMemberQuickStartNeedsAnEmailAndUsesMicrosoftIdToken() throws Exception {
        grantPhoneState();
        // R.id.login on QuickStart opens the group member variant, recognised by its subtitle.
        startApp().findViewById(R.id.login).performClick();
        QuickStartActivity group = host.waitFor(QuickStartActivity.class);
        assertTrue(host.screen().contains(text(R.string.subtitle_group)));
        group.findViewById(R.id.microsoft).performClick();
        // An empty email field stops the Microsoft sign-in with an error.
        waitForDialog(text(R.string.error_msg_empty_email));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) group.findViewById(R.id.email)).setText("ichiro@example.com");
        group.findViewById(R.id.microsoft).performClick();
        // With an e-mail entered, advice is shown first; OK opens MicrosoftIdTokenActivity at the
        // authorize endpoint.
        waitForDialog(text(R.string.message_microsoft_advice));
        clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        MicrosoftIdTokenActivity ms = host.waitFor(MicrosoftIdTokenActivity.class);
        assertTrue(shadowOf((WebView) ms.findViewById(R.id.web)).getLastLoadedUrl().startsWith(base + "/common/oauth2/v2.0/authorize?"));
        signInOnPage(ms, "ichiro%40example.com");
        host.waitFor(TermOfServiceActivity.class);

        // The screen may be recreated while the terms are shown: the request to resend survives it whole.
        Bundle state = new Bundle();
        // Saves the group screen's state as the system would before recreating it.
        host.stack.stream().filter(c -> c.get() == group).findFirst().get().saveInstanceState(state);
        // Writing the bundle to a Parcel and reading it back puts QuickStartRequest through real
        // parceling. Its class loader is needed to rebuild it.
        Parcel p = Parcel.obtain();
        p.writeBundle(state);
        p.setDataPosition(0);
        Bundle restored = p.readBundle(QuickStartRequest.class.getClassLoader());
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson compares the two requests field by field through their JSON; the e-mail must come
        // through the round trip.
        assertEquals(gson.toJson((Object) state.getParcelable("quickStartRequest")), gson.toJson((Object) restored.getParcelable("quickStartRequest")));
        assertTrue(gson.toJson((Object) restored.getParcelable("quickStartRequest")).contains("ichiro@example.com"));

        // Agreeing resends the saved request, which ends in the licence error like the other quick
        // starts.
        host.top().findViewById(R.id.agree).performClick();
        waitForDialog(text(R.string.result_invalid_license_key));
    }

    @Test public void oneTimeIdIsShownCopiedAndLogsInOnceRegistered() {
        grantPhoneState();
        startApp().findViewById(R.id.login).performClick();
        host.waitFor(QuickStartActivity.class).findViewById(R.id.group_member_account).performClick();
        OneTimeIdActivity screen = host.waitFor(OneTimeIdActivity.class);
        // The id is read back from preferences to compare with what the screen shows.
        String id = new AppPreferences(ctx).getOrCreateOneTimeId();
        // The screen breaks the id after its first 12 characters. For example, a 16-character id
        // shows 12 characters, a newline, then the last 4.
        assertEquals(id.substring(0, 12) + "\n" + id.substring(12), ((TextView) screen.findViewById(R.id.one_time_id)).getText().toString());
        screen.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the id without the newline.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.pump();

        screen.findViewById(R.id.login).performClick();
        // Before the server knows the id, login answers result_no_one_time_id.
        waitForDialog(text(R.string.result_no_one_time_id));
        clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        host.account("TOKENG");
        // Linking the id to an account lets the same button log in and store that account's token.
        host.server.addOneTimeId(id, "TOKENG");
        screen.findViewById(R.id.login).performClick();
        host.waitFor(HomeActivity.class);
        assertEquals("TOKENG", new AppPreferences(ctx).getMobileToken());
    }

    /** LoginActivity is opened by QuickStart's "previous login" link (a view the screen keeps hidden). */
    private LoginActivity openTokenLogin() {
        // The hidden link can still be clicked here.
        startApp().findViewById(R.id.previous_login).performClick();
        return host.waitFor(LoginActivity.class);
    }

    @Test public void tokenLoginRejectsEmptyAndWrongTokensThenLogsInWithVoiceInput() throws Exception {
        host.account("TOKENAB1");
        LoginActivity login = openTokenLogin();
        TextView token = login.findViewById(R.id.token);
        token.setText("");
        login.findViewById(R.id.login).performClick();
        waitForDialog(text(R.string.error_msg_empty_token));
        ShadowDialog.getLatestDialog().dismiss();

        token.setText("wrongtoken");
        login.findViewById(R.id.login).performClick();
        waitForDialog(text(R.string.error_authentication));
        // The field upper-cases its text, so "wrongtoken" reads "WRONGTOKEN", and the server
        // rejects it.
        assertEquals("WRONGTOKEN", token.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        login.findViewById(R.id.voice).performClick();
        host.pump();
        // The voice button sends a speech recognition intent outside the app.
        assertTrue(host.external.stream().anyMatch(i -> RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction())));
        // The speech app answers with what it heard.
        ArrayList<String> heard = new ArrayList<>(List.of("token ab 1", "talking ab one"));
        // The first result becomes the token: "token ab 1" ends up as TOKENAB1, while the second
        // entry is not used.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard);
        // onActivityResult is protected on Activity, so it is called by reflection with request
        // code 1001, the code this screen answers.
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(login, 1001, Activity.RESULT_OK, result);
        assertEquals("TOKENAB1", token.getText().toString());
        ((android.widget.CheckBox) login.findViewById(R.id.show_next)).setChecked(false);
        // With show_next unchecked, a successful login stores the token, clears isShowNext and
        // keeps the session cookies.
        login.findViewById(R.id.login).performClick();
        host.waitFor(HomeActivity.class);
        AppPreferences prefs = new AppPreferences(ctx);
        assertEquals("TOKENAB1", prefs.getMobileToken());
        assertFalse(prefs.isShowNext());
        assertNotNull(prefs.getStoredCookies());
    }

    @Test public void tokenLoginWhileTheServerIsDownOrInMaintenance() {
        host.account("TOKENAB1");
        LoginActivity login = openTokenLogin();
        ((TextView) login.findViewById(R.id.token)).setText("TOKENAB1");
        // In maintenance, the server's announce text is shown in the dialog.
        host.server.setMaintenance(true, "Back at 10:00");
        login.findViewById(R.id.login).performClick();
        waitForDialog("Back at 10:00");
        ShadowDialog.getLatestDialog().dismiss();

        String live = System.getProperty("thebcm.server");
        // A closed local port makes the request fail to connect. finally restores the server
        // address so that later steps and tests reach it.
        System.setProperty("thebcm.server", "http://127.0.0.1:1");
        try {
            login.findViewById(R.id.login).performClick();
            waitForDialog(text(R.string.error_connection));
        } finally {
            System.setProperty("thebcm.server", live);
        }
        // Both failures leave the user on the login screen.
        assertTrue(host.top() instanceof LoginActivity);
    }

    /** Stores a token as an earlier login did and takes PreQuickStart's "use the previous token" way to Login2. */
    private void loginWithStoredToken(String token) {
        grantPhoneState();
        // saveSessionSettings stores a token as an earlier login would, which makes the start show
        // the login choice.
        new AppPreferences(ctx).saveSessionSettings(true, "02:00:00:00:00:00", token, true);
        host.launch(StartActivity.class);
        waitForDialog(text(R.string.pre_qs_login));
    }

    @Test public void login2WithAnUnknownTokenShowsTheAuthenticationError() {
        loginWithStoredToken("NOSUCHTOKEN");
        // R.id.login in the dialog takes the stored token to Login2.
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        waitForDialog(text(R.string.error_authentication));
        assertTrue(host.top() instanceof Login2Activity);
        // A failed login stores no cookies.
        assertEquals(null, new AppPreferences(ctx).getStoredCookies());
    }

    @Test public void login2InMaintenanceShowsTheAnnounceText() {
        host.account("TOKENM");
        loginWithStoredToken("TOKENM");
        // Maintenance is switched on after the choice is shown, so it is the login request that
        // meets it.
        host.server.setMaintenance(true, "Maintenance until 6:00");
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        waitForDialog("Maintenance until 6:00");
    }

    @Test public void expiredCookiesLogInAgainWithTheStoredToken() {
        host.account("TOKENR");
        host.server.addCard("TOKENR", "{\"lname\":\"Kimura\",\"lnamer\":\"きむら\",\"cname\":\"Acme\",\"cnamer\":\"あくめ\"}");
        AppPreferences prefs = new AppPreferences(ctx);
        prefs.saveSessionSettings(true, "02:00:00:00:00:00", "TOKENR", true);
        // The server does not accept these cookies, so the app must log in again with the stored
        // token before the list loads.
        prefs.setCookies(List.of("sessionid=expired", "csrftoken=expired"));
        host.launch(StartActivity.class);
        host.waitFor(HomeActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("Kimura"), 20000));
        // The expired session cookie has been replaced by the new login's cookies.
        assertFalse(prefs.getStoredCookies().contains("sessionid=expired"));
    }
}
