/*
 * Shows a one-time ID that the user can copy, and signs in with it as a group member. Pressing
 * login checks READ_PHONE_STATE, requesting it with code 2 if needed. Then fetchOneTimeId runs the
 * login on taskRunner. handleQuickStartResult either opens Login2Activity with request code 1 or
 * reports that there is no group member. The result of Login2Activity finishes this screen. Errors
 * go to ErrorHandler, and its retry request code runs the fetch again. While the task runs, the
 * progress layout replaces the buttons and the back button is ignored.
 */
package jp.calvavo.thebcm.quickstart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;
import app.db.AppPreferences;

import api.request.AnnounceRequest;
import api.request.GroupMemberLoginTask;
import api.request.PingRequest;
import api.request.RequestContext;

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
import api.exception.ResponseException;
import api.exception.MaintenanceException;

import java.text.ParseException;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.GroupMemberLoginRequest;
import jp.calvavo.thebcm.data.QuickStartResult;
import jp.calvavo.thebcm.login.Login2Activity;

import error.MacAddressException;
import error.ErrorHandler;

import org.json.JSONException;

import upload.UploadException;

/**
 * ワンタイム ID 画面です
 *
 * ワンタイム ID を表示します
 */

public class OneTimeIdActivity extends AppCompatActivity {

    /**
     * One runner serves every fetch; onBackPressed checks isRunning, and onDestroy cancels it.
     */
    private BackgroundTask taskRunner = new AsyncTaskRunner();
    private ErrorHandler errorHandler = new ErrorHandler();
    private AppPreferences settings;

    /**
     * Loaded once in onCreate and used for the display, the copy button and the login request.
     */
    private String oneTimeId;

    @BindView(R.id.buttons_layout) @SuppressLint("NonConstantResourceId") ViewGroup buttonsLayout;
    @BindView(R.id.progress_layout) @SuppressLint("NonConstantResourceId") ViewGroup progressLayout;
    @BindView(R.id.one_time_id) @SuppressLint("NonConstantResourceId") TextView oneTimeIdView;
    @BindView(R.id.logo) ImageView logoView;
    @BindView(R.id.scroll) @SuppressLint("NonConstantResourceId") ScrollView scrollView;

    /**
     * Request code 1 is the one onActivityResult checks; a null token simply leaves out the extra.
     */
    private void startLoginActivity(String mobileToken) {
        Intent intent = new Intent(this, Login2Activity.class);

        if (mobileToken != null) {
            intent.putExtra("mobileToken", mobileToken);
        }

        // アニメーションなしで開きます。
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1);
    }

    /**
     * 電話の状態の読み取り権限を確認し、許可済みならワンタイム ID でログインします。
     */

    private void requestPhonePermission() {
        // Request code 2 is handled in onRequestPermissionsResult; when the permission is already
        // granted, the login starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{ Manifest.permission.READ_PHONE_STATE };
            ActivityCompat.requestPermissions(this, permissions, 2);
        } else {
            fetchOneTimeId();
        }
    }

    private void handleQuickStartResult(QuickStartResult quickStartResult) {
        // Only these two result codes are handled; any other code takes no action here.
        if (quickStartResult.getResultCode() == QuickStartResult.RESULT_NO_WARNING) {
            String mobileToken = quickStartResult.getMobileToken();
            startLoginActivity(mobileToken);
        }
        else if (quickStartResult.getResultCode() == QuickStartResult.RESULT_NO_GROUP_MEMBER_MOBILE_TOKEN) {
            showMessageDialog(R.string.info, R.string.result_no_one_time_id);
            // Progress is hidden so the buttons come back and the user can try again.
            showProgress(false);
        }
    }

    private void fetchOneTimeId() {
        String device = Build.MODEL;
        RequestContext context = settings.createHttpSession();
        String version = Utils.getAppVersionName(this);
        String uniqueId;

        try {
            // The MAC address serves as the unique id; if it cannot be read, the error is shown
            // and the early return skips the request.
            uniqueId = Utils.getMacAddress(this);
        } catch (MacAddressException deviceInfoException) {
            // 取得できない場合は画面を閉じます。
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            errorHandler.showError(this, deviceInfoException, callback);
            return;
        }

        // All three requests are built before the task starts and use the same server address and
        // app version.
        GroupMemberLoginRequest loginRequest = new GroupMemberLoginRequest(oneTimeId, uniqueId, device);
        GroupMemberLoginTask loginTask = new GroupMemberLoginTask(context.getAddress(), version, loginRequest);
        PingRequest pingRequest = new PingRequest(context.getAddress(), version);
        AnnounceRequest announceRequest = new AnnounceRequest(context.getAddress(), version);

        BackgroundTask.TaskCallback callback = new BackgroundTask.TaskCallback() {

            // Written by run and read by onSuccess.
            private QuickStartResult result;

            @Override
            public void onError(Exception ex) {
                // Progress is hidden before the error is shown; the error's callback finishes the
                // activity.
                showProgress(false);

                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                errorHandler.showError(OneTimeIdActivity.this, ex, callback);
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
            public void run() throws ApiException, ConflictException, ConnectionException, ForbiddenException, BadRequestException, MaintenanceException, NotFoundException, CardException, LicenseException, ServerErrorException, UnauthorizedException, ResponseException, ParseException, JSONException, UploadException {
                // If the login fails, an UnauthorizedException is rethrown at once. Any other
                // failure makes the code ask the server's status. If the server is RUNNING, or
                // reports any other status, the original error is rethrown. If it is in
                // MAINTENANCE, the announcement text is fetched and thrown as a
                // MaintenanceException, and the original error is used if that fetch fails.
                try {
                    result = loginTask.execute();
                } catch (Exception ex) {

                    if (ex instanceof UnauthorizedException) {
                        throw ex;
                    }

                    // If the ping itself throws, that exception leaves run in place of the
                    // original login error.
                    PingRequest.ServerStatus status = pingRequest.execute();

                    if (status == PingRequest.ServerStatus.RUNNING) {
                        throw ex;
                    } else if (status == PingRequest.ServerStatus.MAINTENANCE) {
                        // メンテナンス中はお知らせを付けてサービス利用不可とします。
                        String maintenanceMessage;

                        try {
                            maintenanceMessage = announceRequest.execute();
                        } catch (Exception ignored) {
                            throw ex;
                        }

                        throw new MaintenanceException(maintenanceMessage);
                    }

                    throw ex;
                }
            }
        };

        taskRunner.execute(callback);
    }

    /**
     * The dialog cannot be cancelled, and OK only dismisses it; the activity stays open.
     */
    private void showMessageDialog(int titleResource, int messageResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleResource);
        builder.setMessage(messageResource);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // PASS
            }
        });
        builder.show();
    }

    private void showProgress(boolean show) {
        // The buttons and the progress layout are always shown one at a time, never together.
        buttonsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateBackgroundColor() {
        // The same preference decides whether JavascriptWebViewActivity sets a proxy, so the
        // background shows which mode the next quick start will use.
        if (settings.isProxyEnabled()) {
            // プロキシ有効時は背景色を変えます。
            scrollView.setBackgroundColor(getResources().getColor(R.color.login_mdc));
        } else {
            scrollView.setBackgroundColor(getResources().getColor(R.color.login_background));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ErrorHandler sees every result first; REQUEST_RETRY then runs the fetch again, whatever
        // the result code.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == ErrorHandler.REQUEST_RETRY) {
            fetchOneTimeId();
        }
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            boolean quit = data != null && data.getBooleanExtra("quit", false);

            if (quit) {
                Intent intent = new Intent();
                intent.putExtra("quit", true);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 未完了の非同期タスクがある場合は戻るボタンを無効にします
        if (!taskRunner.isRunning()) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.copy)
    public void onClickCopy() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The full ID is copied, without the line break that is added for display.
        ClipData clipData = ClipData.newPlainText("text/plain", oneTimeId);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(this, R.string.message_one_time_id_copy, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.login)
    public void onClickLogin() {
        requestPhonePermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskRunner.onStop();
        setContentView(R.layout.activity_one_time_id);
        ButterKnife.bind(this);

        settings = new AppPreferences(this);
        oneTimeId = settings.getOrCreateOneTimeId();
        // The ID must have at least 12 characters, or substring throws. For example, a
        // 24-character ID is shown as two lines of 12.
        oneTimeIdView.setText(oneTimeId.substring(0, 12) + "\n" + oneTimeId.substring(12));

        // Only in beta builds does a long press on the logo switch the proxy preference and
        // recolour the background.
        if (Utils.isBetaVersion(this)) {
            logoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    settings.setProxyEnabled(!settings.isProxyEnabled());
                    updateBackgroundColor();
                    return true;
                }
            });

            updateBackgroundColor();
        }

        Utils.noOp(scrollView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskRunner.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With 0,0 no exit animation plays, which matches the FLAG_ACTIVITY_NO_ANIMATION used when
        // opening Login2Activity.
        overridePendingTransition(0,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 2 comes from requestPhonePermission.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可されたのでログインを続けます。
                    fetchOneTimeId();
                }
                else {
                    // 今後表示しない設定で拒否された場合は設定画面へ案内します。
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        // After a plain denial, where a rationale may still be shown, nothing
                        // happens here, and the user can press login again to be asked once more.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.title_permission);
                        builder.setMessage(R.string.message_read_phone_state);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Utils.openAppSettings(OneTimeIdActivity.this);
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
        }
    }
}
