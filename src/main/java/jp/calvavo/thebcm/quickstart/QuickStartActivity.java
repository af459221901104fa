/*
 * Runs the sign-in screen that turns a provider login into a quick start request for an individual
 * or, with the groupMember extra, for a group member who also types an email. Each provider path
 * (Google Sign-In, the startYahooLogin and startMicrosoftLogin child screens, or the web view)
 * ends in sendQuickStartRequest or an already decided result; checkPermissionsAndStart then asks
 * for READ_PHONE_STATE before startQuickStart runs QuickStartTask on the background runner.
 * handleQuickStartResult routes the answer to Login2Activity, the terms screen or a message. The
 * fields request, termOfServiceAgreed and mobileToken carry state between these steps, and the
 * first two survive recreation through the saved state.
 */
package jp.calvavo.thebcm.quickstart;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import api.request.AnnounceRequest;
import api.request.PingRequest;
import api.request.QuickStartTask;
import api.request.RequestContext;
import api.TokenRequest;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;

import error.EmptyEmailException;
import error.ErrorHandler;
import error.MacAddressException;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.MaintenanceException;
import api.exception.ResponseException;

import java.text.ParseException;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.QuickStartRequest;
import jp.calvavo.thebcm.data.QuickStartResult;
import jp.calvavo.thebcm.login.Login2Activity;
import jp.calvavo.thebcm.login.LoginActivity;

import org.json.JSONException;

import app.db.AppPreferences;

import upload.UploadException;

public class QuickStartActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    @BindDimen(R.dimen.dp) float dp;
    @BindView(R.id.logo) ImageView logoView;
    @BindView(R.id.scroll) ScrollView scrollView;
    @BindView(R.id.subtitle1) TextView subtitle1View;
    @BindView(R.id.subtitle2) TextView subtitle2View;
    @BindView(R.id.buttons_layout) ViewGroup buttonsLayout;
    @BindView(R.id.progress_layout) ViewGroup progressLayout;
    @BindView(R.id.help) TextView helpView;
    @BindView(R.id.microsoft) View microsoftView;
    @BindView(R.id.google) View googleView;
    @BindView(R.id.yahoo) View yahooView;
    @BindView(R.id.tos) TextView tosView;
    @BindView(R.id.email_frame) ViewGroup emailFrame;
    @BindView(R.id.email) EditText emailView;
    @BindView(R.id.clear) View clearView;
    @BindView(R.id.login) Button loginView;
    @BindView(R.id.previous_login) TextView previousLoginView;
    @BindView(R.id.group_member_account) TextView groupMemberAccountView;
    /**
     * Built once in onCreate; shown in group mode before the PROVIDER_MICROSOFT login starts.
     */
    private AlertDialog microsoftDialog;
    private GoogleApiClient googleApiClient = null;
    /**
     * Last request built by sendQuickStartRequest; null until a provider login succeeds, and
     * resent by the retry and terms paths in onActivityResult.
     */
    private QuickStartRequest request = null;
    private BackgroundTask taskRunner = new AsyncTaskRunner();
    private ErrorHandler errorHandler = new ErrorHandler();
    private Handler handler = new Handler();
    private boolean groupMember = false;
    /**
     * Comes from the launching intent; while non-null, the permission step opens Login2Activity
     * with it instead of running the quick start. sendQuickStartRequest clears it.
     */
    private String mobileToken = null;
    private AppPreferences session;
    /**
     * Set when the user accepts the terms before any request exists (code 14, or the web-view case
     * of code 5); it forces the terms flag on in the next request built.
     */
    private boolean termOfServiceAgreed = false;
    /**
     * Registered on each Google login and removed again by either callback, so repeated taps don't
     * stack listeners; a connection leads to a sign-out and then to the sign-in intent.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnectionSuspended(int cause) {
                    googleApiClient.unregisterConnectionCallbacks(this);
                }

                @Override
                public void onConnected(Bundle connectionHint) {
                    signOutOfGoogle();
                    googleApiClient.unregisterConnectionCallbacks(this);
                }
            };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // errorHandler.handleActivityResult sees every result, whatever its code, before the
        // branches below.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        // Only the retry branch with a request, and the accepted-terms branch with a request, fall
        // through to resend via checkPermissionsAndStart; every other branch returns.
        if (requestCode == 1) {
            // Code 1 is the sign-in intent started by startGoogleSignIn.
            onGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            return;
        } else if (requestCode == 2) {
            // Code 2 answers startYahooLogin; its tokens and nonce become a PROVIDER_YAHOO
            // request, and a cancel changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                final String idToken = data.getStringExtra("idToken");
                final String accessToken = data.getStringExtra("accessToken");
                final String nonce = data.getStringExtra("nonce");
                session.clearGoogleRefreshToken();
                sendQuickStartRequest(QuickStartRequest.PROVIDER_YAHOO, idToken, accessToken, nonce);
            }
            return;
        } else if (requestCode == ErrorHandler.REQUEST_RETRY) {
            // A retry with nothing built yet has nothing to resend.
            if (request == null) {
                return;
            }
        } else if (requestCode == 5) {
            if (resultCode != Activity.RESULT_OK) {
                showProgress(false);
                return;
            }
            // The server asked for terms of service (code 5). Acceptance is marked on the existing
            // request, which then falls through to be resent. The web view's quick start built no
            // request: the agreement is kept for the next one, as from the terms link.
            if (request == null) {
                termOfServiceAgreed = true;
                return;
            }
            request.setTermOfService(true);
        } else if (requestCode == 14) {
            // Code 14 is the terms screen opened from the link in only-agree mode; it records
            // acceptance, clears it only when the screen reports an explicit disagreement, and
            // never sends anything.
            if (resultCode == Activity.RESULT_OK) {
                termOfServiceAgreed = true;
            } else if (data != null && data.getBooleanExtra("disagree",
                    false)) {
                termOfServiceAgreed = false;
            }
            return;
        } else if (requestCode == 6) {
            // Code 6 is the web view from startJavascriptLogin, which returns either an
            // unauthorized flag or a finished QuickStartResult that is handled like a task result.
            if (resultCode == Activity.RESULT_OK) {
                boolean unauthorized =
                        data.getBooleanExtra("unauthorized", false);

                if (unauthorized) {
                    showMessage(R.string.info, R.string.result_auth_timeout, null);
                } else {
                    session.clearGoogleRefreshToken();
                    handleQuickStartResult(
                            data.getParcelableExtra("quickStartResult"));
                }
            }
            return;
        } else if (requestCode == 11 || requestCode == 15) {
            // Codes 11 and 15 are child screens; the color is redrawn in case the proxy setting
            // was toggled there, and a quit extra closes this screen too, so a quit spreads up
            // through nested instances.
            if (Utils.isBetaVersion(this)) {
                updateBackgroundColor();
            }
            if (resultCode == Activity.RESULT_OK && (data != null ?
                    data.getBooleanExtra("quit", false) : false)) {
                finish();
            }
            return;
        } else if (requestCode == 12) {
            // Code 12 answers startMicrosoftLogin; only an id token and a nonce come back, so the
            // access token is null.
            if (resultCode == Activity.RESULT_OK) {
                final String idToken = data.getStringExtra("idToken");
                final String nonce = data.getStringExtra("nonce");
                session.clearGoogleRefreshToken();
                sendQuickStartRequest(QuickStartRequest.PROVIDER_MICROSOFT, idToken, null, nonce);
            }
            return;
        } else if (requestCode == 8) {
            // Code 8 is Login2Activity. A quit passes a quit result upward; otherwise a
            // group-member instance closes with RESULT_CANCELED, so its parent (code 11) stays
            // open, and an individual just gets its buttons back.
            if (resultCode == Activity.RESULT_OK) {
                boolean quit = data != null ? data.getBooleanExtra("quit", false) : false;
                if (quit) {
                    Intent resultData = new Intent();
                    resultData.putExtra("quit", true);
                    setResult(Activity.RESULT_OK, resultData);
                    finish();
                } else if (groupMember) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    showProgress(false);
                }
            }
            return;
        } else {
            // Other codes, such as 10 from the Google sign-out resolution, end here.
            return;
        }

        checkPermissionsAndStart(false);
    }

    @Override
    public void onBackPressed() {
        // 実行中はbackボタンを押下できないようにする
        if (!taskRunner.isRunning()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);
        taskRunner.onStop();

        // Restores the pending request and the terms flag saved by onSaveInstanceState, so a
        // resend after recreation still has them.
        if (savedInstanceState != null) {
            request = savedInstanceState.getParcelable("quickStartRequest");
            termOfServiceAgreed = savedInstanceState.getBoolean("tosShowOnlyAgree");
        }

        groupMember = getIntent().getBooleanExtra("groupMember", false);
        mobileToken = getIntent().getStringExtra("mobileToken");

        session = new AppPreferences(this);
        // In a beta build a long press on the logo flips the proxy setting, and the background
        // color shows which setting is active.
        if (Utils.isBetaVersion(this)) {
            logoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    session.setProxyEnabled(!session.isProxyEnabled());
                    updateBackgroundColor();
                    return true;
                }
            });
            updateBackgroundColor();
        }

        // Only on first creation: with stored cookies Login2Activity opens at once without a
        // token; otherwise a token from the intent goes through the permission step, which then
        // opens Login2Activity with it. Recreation skips both because the child screen is already
        // on top.
        if (session.getStoredCookies() != null) {
            if (savedInstanceState == null) {
                startLogin2(null);
            }
        } else if (savedInstanceState == null && mobileToken != null) {
            checkPermissionsAndStart(false);
        }

        // normalLoginView is whichever link the mode does not use, and it is hidden below: the
        // terms link in group mode, the group-member account link for individuals.
        View normalLoginView = null;
        if (groupMember) {
            subtitle1View.setText(R.string.subtitle_group);
            subtitle2View.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
            normalLoginView = tosView;
            // The group-member account link opens the one-time ID screen (code 15, like a child).
            groupMemberAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(QuickStartActivity.this, OneTimeIdActivity.class), 15);
                }
            });
            // dp*32 is cast to int: with dp 2.625 the top padding is 84.
            progressLayout.setPadding(0, (int) (dp*32), 0, 0);
            // Only group mode restores the email; the email frame is hidden for individuals.
            if (savedInstanceState != null) {
                String email = savedInstanceState.getString("email", "");
                emailView.setText(email);
            }
        } else {
            normalLoginView = groupMemberAccountView;
            emailFrame.setVisibility(View.GONE);
        }
        normalLoginView.setVisibility(View.GONE);
        previousLoginView.setVisibility(View.GONE);
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailView.setText("");
            }
        });

        Utils.noOp(scrollView);

        // Built once and reused; OK goes straight to the PROVIDER_MICROSOFT login through code 12.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.message_microsoft_advice);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startMicrosoftLogin();
            }
        });
        microsoftDialog = builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any task still on the runner when the screen goes away.
        taskRunner.cancel();
    }

    @OnClick(R.id.google)
    public void onGoogleButtonClicked() {
        try {
            hideKeyboard();
            // Throws only in group mode with an empty email, before any progress is shown.
            validateEmail();
            startGoogleLogin();
        } catch (EmptyEmailException e) {
            errorHandler.showError(this, e);
        }
    }

    @OnClick(R.id.help)
    public void onHelpClicked() {
        // Opens the group or the individual help page in a browser.
        openUrl(groupMember ? "https://vendor.example/meisi/start/qs_group.html"
                : "https://vendor.example/meisi/start/qs_individual.html");
    }

    @OnClick(R.id.login)
    public void onLoginClicked() {
        // Opens a second instance of this screen in group mode.
        startGroupMemberQuickStart();
    }

    @OnClick(R.id.microsoft)
    public void onMicrosoftClicked() {
        if (groupMember) {
            hideKeyboard();
            try {
                validateEmail();
                microsoftDialog.show();
            } catch (EmptyEmailException e) {
                errorHandler.showError(this, e);
            }
        } else {
            checkPermissionsAndStart(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the exit transition, matching the FLAG_ACTIVITY_NO_ANIMATION used to open the
        // group-mode and Login2 screens.
        if (groupMember) {
            overridePendingTransition(0, 0);
        }
    }

    @OnClick(R.id.previous_login)
    public void onPreviousLoginClicked() {
        // The mobile-token screen; it answers like a group-member child (code 15, "quit").
        startActivityForResult(new Intent(this, LoginActivity.class), 15);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 7 and 13 come from checkPermissionsAndStart and repeat its choice once the
        // permission is granted: 13 opens the web view, while 7 opens Login2Activity when a token
        // is held and runs the quick start otherwise.
        switch (requestCode) {
            case 7:
            case 13:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    if (requestCode == 13) {
                        startJavascriptLogin();
                    } else if (mobileToken != null) {
                        startLogin2(mobileToken);
                    } else {
                        startQuickStart();
                    }
                } else {
                    showProgress(false);
                    // When the platform would not show a rationale, as after the user chose not to
                    // be asked again, the user is sent to the app settings and this screen closes;
                    // otherwise only the progress is hidden, and a later tap asks again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.title_permission);
                        builder.setMessage(R.string.message_read_phone_state);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.openAppSettings(QuickStartActivity.this);
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The request may be null; onCreate then restores null.
        outState.putParcelable("quickStartRequest", request);
        outState.putBoolean("tosShowOnlyAgree", termOfServiceAgreed);
        // Saved in both modes, though only group mode restores it.
        outState.putString("email", emailView.getText().toString());
    }

    @OnClick(R.id.tos)
    public void onTosClicked() {
        // Only-agree mode uses code 14, which records acceptance without sending a request.
        startTermOfService(true);
    }

    @OnClick(R.id.yahoo)
    public void onYahooButtonClicked() {
        try {
            hideKeyboard();
            validateEmail();
            startYahooLogin();
        } catch (EmptyEmailException e) {
            errorHandler.showError(this, e);
        }
    }

    /**
     * Entry to every quick start and to the token path to Login2Activity: without READ_PHONE_STATE
     * it asks for it, and onRequestPermissionsResult finishes the choice; with it, the choice is
     * made here.
     */
    private void checkPermissionsAndStart(boolean javascriptLogin) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(QuickStartActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, (javascriptLogin ?
                                13 : 7));
            }
        };

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            r.run();
        } else if (javascriptLogin) {
            startJavascriptLogin();
        } else if (mobileToken != null) {
            startLogin2(mobileToken);
        } else {
            startQuickStart();
        }
    }

    private void startMicrosoftLogin() {
        Intent intent = new Intent(this, MicrosoftIdTokenActivity.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Builds the request for a provider login and starts it. The email is sent only in group mode.
     * The terms flag is true when termOfServiceAgreed is set or the previous request had accepted:
     * for example, a request marked through code 5 followed by a new Google login keeps the
     * acceptance. Clearing mobileToken makes checkPermissionsAndStart pick startQuickStart instead
     * of Login2Activity.
     */
    private void sendQuickStartRequest(String oauthProvider, String idToken, String accessToken,
                                       String nonce) {
        String email = groupMember ? emailView.getText().toString() : null;
        boolean termOfService = request != null ? request.isTermOfService() : false;
        request = new QuickStartRequest(email, "dummy", Build.MODEL, oauthProvider, idToken,
                accessToken, nonce, (termOfServiceAgreed ? true : termOfService));
        mobileToken = null;
        checkPermissionsAndStart(false);
    }

    /**
     * On failure or cancel, the progress shown by startGoogleLogin is hidden.
     */
    private void onGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The account's server auth code goes in as loginWithGoogle's accessToken, and the
            // account id becomes the later request's idToken.
            loginWithGoogle(acct.getId(), acct.getServerAuthCode());
        } else {
            showProgress(false);
        }
    }

    private void validateEmail() throws EmptyEmailException {
        if (groupMember && emailView.length() == 0) {
            throw new EmptyEmailException();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailView.getWindowToken(), InputMethodManager
                .HIDE_NOT_ALWAYS);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 1);
    }

    /**
     * Runs TokenRequest on the background runner, stores the token it returns as the Google
     * refresh token, then sends a PROVIDER_GOOGLE request with userId. onStart does nothing
     * because progress is already showing; on error the progress is hidden.
     */
    private void loginWithGoogle(final String userId, String accessToken) {
        final TokenRequest tokenRequest = new TokenRequest(accessToken);
        taskRunner.execute(new BackgroundTask.TaskCallback() {
            private String token = null;

            @Override
            public void onError(Exception e) {
                errorHandler.showError(QuickStartActivity.this, e, null);
                showProgress(false);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                session.setGoogleRefreshToken(token);
                sendQuickStartRequest(QuickStartRequest.PROVIDER_GOOGLE, userId, null, null);
            }

            @Override
            public void run() throws ApiException, ConflictException, ConnectionException,
                    ForbiddenException, BadRequestException, NotFoundException, CardException,
                    LicenseException, ServerErrorException, UnauthorizedException, ResponseException,
                    ParseException, JSONException, UploadException {
                token = tokenRequest.execute();
            }
        });
    }

    /**
     * Runs once the client connects: the stored refresh token is dropped and the account signed
     * out, and the sign-in intent is started only after the sign-out succeeds. A failure needing
     * resolution uses code 10, which onActivityResult ignores; an unresolvable one hides the
     * progress.
     */
    private void signOutOfGoogle() {
        session.clearGoogleRefreshToken();

        Auth.GoogleSignInApi.signOut(googleApiClient)
                .setResultCallback(new ResolvingResultCallbacks<Status>(this, 10) {
                    @Override
                    public void onUnresolvableFailure(Status status) {
                        showProgress(false);
                    }

                    @Override
                    public void onSuccess(Status status) {
                        startGoogleSignIn();
                    }
                });
    }

    /**
     * The options take effect only when the client is first built; later calls reuse that client.
     * enableAutoManage ties the client's connection to this activity's lifecycle and reports
     * failures to onConnectionFailed.
     */
    private void startGoogleLogin() {
        showProgress(true);

        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestProfile()
                        .requestServerAuthCode(getString(R.string.default_web_client_id), true)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
                        .build();

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        // If the client is already connected, the callback's onConnected runs right away, so each
        // tap reaches signOutOfGoogle.
        googleApiClient.registerConnectionCallbacks(connectionCallbacks);
        googleApiClient.connect();
    }

    private void startGroupMemberQuickStart() {
        // The group-mode copy answers with code 11; a quit from it closes this screen as well.
        Intent intent = new Intent(this, QuickStartActivity.class);
        intent.putExtra("groupMember", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 11);
    }

    private void startJavascriptLogin() {
        try {
            // An error from Utils.getMacAddress is shown, and the web view is not opened.
            final String uniqId = Utils.getMacAddress(this);
            Intent intent = new Intent(this, JavascriptWebViewActivity.class);
            intent.putExtra("uniqId", uniqId);
            startActivityForResult(intent, 6);
        } catch (MacAddressException e) {
            errorHandler.showError(this, e);
        }
    }

    /**
     * Uses code 8; a null token leaves the extra out, which is the stored-cookie path from
     * onCreate.
     */
    private void startLogin2(String mobileToken) {
        Intent intent = new Intent(this, Login2Activity.class);
        if (mobileToken != null) {
            intent.putExtra("mobileToken", mobileToken);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 8);
    }

    /**
     * Expects request to be set: it is reached after sendQuickStartRequest, or from the retry and
     * terms paths, which check for null first. The three requests share one address and app
     * version.
     */
    private void startQuickStart() {
        final RequestContext context = session.createHttpSession();
        final String appVersion = Utils.getAppVersionName(this);
        final QuickStartTask quickStartTask =
                new QuickStartTask(context.getAddress(), appVersion, request);
        final PingRequest pingRequest = new PingRequest(context.getAddress(), appVersion);
        final AnnounceRequest announceRequest =
                new AnnounceRequest(context.getAddress(), appVersion);
        // The unique id is set on request before the task runs, so a resend or a saved request
        // carries it; if it cannot be read, the error is shown and nothing starts.
        try {
            final String macAddress = Utils.getMacAddress(this);
            request.setUniqueId(macAddress);
        } catch (MacAddressException e) {
            errorHandler.showError(this, e);
            return;
        }

        taskRunner.execute(new BackgroundTask.TaskCallback() {
            private QuickStartResult result;

            @Override
            public void onError(Exception e) {
                // Unauthorized shows an info message and keeps the screen open; any other error
                // passes finish to the error handler as its follow-up action.
                showProgress(false);
                if (e instanceof UnauthorizedException) {
                    showMessage(R.string.info, R.string.result_auth_timeout, null);
                } else {
                    errorHandler.showError(QuickStartActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onStart() {
                showProgress(true);
            }

            @Override
            public void onSuccess() {
                handleQuickStartResult(result);
            }

            @Override
            public void run() throws ApiException, ConflictException, ConnectionException,
                    ForbiddenException, BadRequestException, MaintenanceException, NotFoundException,
                    CardException, LicenseException, ServerErrorException, UnauthorizedException,
                    ResponseException, ParseException, JSONException, UploadException {
                // Any failure other than Unauthorized triggers a ping: only a MAINTENANCE status
                // replaces the failure, with a MaintenanceException carrying the announcement
                // text; RUNNING, any other status, or a failed announcement fetch rethrows the
                // original exception.
                try {
                    result = quickStartTask.execute();
                } catch (Exception e) {
                    if (e instanceof UnauthorizedException) {
                        throw e;
                    } else {
                        // On failure, report the server's announcement if it is under maintenance
                        final PingRequest.ServerStatus status =
                                pingRequest.execute();

                        if (status == PingRequest.ServerStatus.RUNNING) {
                            throw e;
                        } else if (status == PingRequest.ServerStatus.MAINTENANCE) {
                            String message;
                            try {
                                message = announceRequest.execute();
                            } catch (Exception ex) {
                                throw e;
                            }

                            throw new MaintenanceException(message);
                        } else {
                            throw e;
                        }
                    }
                }
            }
        });
    }

    private void handleQuickStartResult(QuickStartResult result) {
        // Routes each result code: both success codes open Login2Activity with the returned token;
        // the terms code opens the terms screen (code 5), whose acceptance resends request; the
        // rest show a message. An unknown code returns without hiding the progress.
        if (result.getResultCode() == QuickStartResult.RESULT_NO_WARNING ||
                result.getResultCode() == QuickStartResult.RESULT_WARNING) {
            startLogin2(result.getMobileToken());
        } else if (result.getResultCode() == QuickStartResult.RESULT_TERM_OF_SERVICE) {
            startTermOfService(false);
        } else if (result.getResultCode() == QuickStartResult.RESULT_INVALID_LICENSE_KEY) {
            showAlert(R.string.info, getString(R.string.result_invalid_license_key), null);
        } else if (result.getResultCode() == QuickStartResult.RESULT_MOBILE_TOKEN_IS_FULL) {
            // This alert gets a guide button that opens a help page.
            showAlert(R.string.info, getString(R.string.result_mobile_token_is_full), new Runnable() {
                @Override
                public void run() {
                    openUrl("https://vendor.example/meisi/start/mtfull.html");
                }
            });
        } else if (result.getResultCode() == QuickStartResult.RESULT_NOT_PERSONAL) {
            showMessage(R.string.info, R.string.result_not_personal, null);
        } else if (result.getResultCode() == QuickStartResult.RESULT_SIGNUP_ERROR_1) {
            showMessage(R.string.info, R.string.result_signup_error1, null);
        } else if (result.getResultCode() == QuickStartResult.RESULT_SIGNUP_ERROR_2) {
            showMessage(R.string.info, R.string.result_signup_error2, null);
        } else if (result.getResultCode() == QuickStartResult.RESULT_NO_GROUP_MEMBER_MOBILE_TOKEN) {
            showMessage(R.string.info, R.string.result_no_group_member_mobile_token, null);
        } else {
            return;
        }

        showProgress(false);
    }

    private void showMessage(int titleId, int messageId, final Runnable r) {
        showAlert(titleId, getString(messageId), r);
    }

    private void startTermOfService(boolean onlyAgree) {
        Intent intent = new Intent(this, TermOfServiceActivity.class);
        // Code 14 only records agreement; code 5 marks request and resends it.
        startActivityForResult(intent, (onlyAgree ? 14 : 5));
    }

    private void startYahooLogin() {
        Intent intent = new Intent(this, YahooAuthenticationActivity.class);
        startActivityForResult(intent, 2);
    }

    private void updateBackgroundColor() {
        // The proxy flag picks the color, so the screen shows which setting a beta build is using.
        scrollView.setBackgroundColor(getResources().getColor((session.isProxyEnabled() ?
                R.color.login_mdc : R.color.login_background)));
    }

    private void openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * true hides the buttons and shows the progress, and false does the reverse; the keyboard is
     * hidden either way.
     */
    private void showProgress(boolean visibility) {
        hideKeyboard();
        buttonsLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * OK only closes the alert; the guide button is added, and runs r, only when r is non-null.
     * The alert cannot be dismissed by back or by an outside tap.
     */
    private void showAlert(int titleId, String message, final Runnable r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (r != null) {
            builder.setNegativeButton(R.string.guide, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    r.run();
                }
            });
        }
        builder.show();
    }
}
