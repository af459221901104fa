/*
 * Runs a batch that sends corrected card data, using the hooks of BatchActivity. initSync stores
 * the number of cards, loads the user status and registers that count. syncCard reloads the status
 * and sends one card's update. onSyncError handles only CardJsonParser errors, and only when the
 * status reports a correction target of 1. In that case it shows a dialog that compares the
 * account's correction count with the requested count. The three message strings come from
 * resources through ButterKnife.bind in onCreate.
 */
package jp.calvavo.thebcm.batch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindString;
import butterknife.ButterKnife;

import batch.BatchActivity;

import store.CardStore;

import app.common.AnalyticsHandler;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import java.text.ParseException;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;

import api.exception.CardJsonParser;

import org.json.JSONException;

import upload.UploadException;

/**
 * 修正カードデータ送信のバッチ
 */
public class CorrectBatchActivity extends BatchActivity {

    // ユーザステータス
    private CardStore correctionManager = new CardStore();
    // 名刺リスト数
    private int requestCount;
    @BindString(R.string.message_batch_correct_count)   String messageBatchCorrectCount;
    @BindString(R.string.side_correct_count)            String messageCorrectCount;
    @BindString(R.string.message_batch_correct_request_count)    String messageRequestCount;

    private AnalyticsHandler dataLogger = new AnalyticsHandler();

    /**
     * The user status is loaded again before each card's update, so the status read later in
     * onSyncError comes from the most recent load. Logging runs only if updateCard returns without
     * throwing.
     */
    @Override
    protected void syncCard(SyncDataCard syncDataCard) throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, CardJsonParser, JSONException, UploadException {
        // ユーザステータス取得
        correctionManager.loadUserStatus();

        // 修正カードデータ(コンタクト)送信
        correctionManager.updateCard(true, false, false, syncDataCard.getSyncData(), syncDataCard.getCard(), null);

        this.dataLogger.logListCorrect();
    }

    /**
     * Stores the batch size as requestCount, which the over-limit dialog later shows as the
     * requested number.
     */
    @Override
    protected void initSync(int size) throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, CardJsonParser, JSONException, UploadException  {
        this.requestCount = size;
        // ユーザステータス取得
        correctionManager.loadUserStatus();
        // ユーザステータス登録
        correctionManager.registerUserStatus(true, true, true, size);
    }

    /**
     * Returns true only after showing the dialog, which leaves finishing to the dialog's OK
     * button. Any other error, or a CardJsonParser error with a different correct_target, returns
     * false.
     */
    @Override
    protected boolean onSyncError(Exception e, final Runnable finishError) {
        if (e instanceof CardJsonParser) {
            UserStatus userStatus = correctionManager.getUserStatus();
            if (userStatus.getCorrect_target() == 1) {
                showCorrectionDialog(userStatus, finishError);
                return true;
            }
        }
        return false;
    }

    /**
     * 修正個数超過ダイアログ
     */
    private void showCorrectionDialog(UserStatus userStatus, final Runnable finishError) {
        //ダイアログビルダー
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        //ダイアログタイトル
        dialogBuilder.setTitle(R.string.error_title);
        // The message has three lines. For example, with a correction count of 5 and requestCount
        // 12, it reads the batch message, then "<side_correct_count>: 5", then "<request_count>:
        // 12".
        dialogBuilder.setMessage(new StringBuffer()
                .append(messageBatchCorrectCount).append("\n")
                .append(messageCorrectCount).append(": ").append(userStatus.getCorrectCount()).append("\n")
                .append(messageRequestCount).append(": ").append(requestCount)
                .toString());

        // OK is the only way out of this dialog. It runs finishError, because setCancelable(false)
        // blocks dismissal by the back key or by touching outside.
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishError.run();
            }
        });
        dialogBuilder.setCancelable(false);
        // Consumes only the search key so it has no effect; every other key is passed on.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        dialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both helpers get this activity as context before super.onCreate runs.
        this.correctionManager.init(this);
        this.dataLogger.init(this);
        super.onCreate(savedInstanceState);
        // Binding fills the three message strings from resources. They stay null until this line
        // runs.
        ButterKnife.bind(this);
    }

}
