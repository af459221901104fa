/*
 * Form for creating a record with a date, a subject and a memo under the sync entry passed in the
 * intent. The upload menu item opens a confirmation dialog, and confirming runs saveRecord. In the
 * background, saveRecord first asks the server for a new record id and then uploads the record
 * built with it; on success the activity finishes with RESULT_OK and the new "syncId". The date
 * comes from CalendarActivity under request code 1. A retry from the error screen
 * (ErrorHandler.REQUEST_RETRY) runs saveRecord again. Date, subject and memo are kept in the saved
 * state across recreation.
 */
package jp.calvavo.thebcm.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import api.request.CardRecordUploadRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;
import api.request.SyncIdRequest;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import app.common.Utils;

import app.db.AppPreferences;

import error.ErrorHandler;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecordAll;
import jp.calvavo.thebcm.data.SyncData;

import org.json.JSONException;

import recordview.RecordHelper;

import upload.UploadException;

/**
 * レコード編集画面
 */
public class EditRecordActivity extends AppCompatActivity {
    /**
     * Parent entry from the intent; its id is attached to the new record.
     */
    private SyncData syncData;
    /**
     * Starts at the construction time and is replaced by the picker result or the saved state.
     */
    private Date recordDate;
    /**
     * Built once in onCreate and dismissed in onDestroy.
     */
    private AlertDialog alertDialog;
    private ErrorHandler errorDialogHelper = new ErrorHandler();
    private BackgroundTask syncController = new AsyncTaskRunner();
    /**
     * Both executors are kept so onDestroy can cancel them mid-request.
     */
    private MobileLoginExecutor<String> recordIdFetcher = null;
    private MobileLoginExecutor<SyncData> recordUploader = null;
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();

    private AppPreferences preferences;

    /**
     * コンストラクタ
     */
    public EditRecordActivity() {
        recordDate = new Date();
    }

    /**
     * レコードを保存します。
     */
    private void saveRecord() {
        // This local Calendar shadows the Date field and is the value captured by run.
        final Calendar recordDate = Calendar.getInstance();
        recordDate.setTime(this.recordDate);

        String title;
        {
            TextView subjectView = findViewById(R.id.subject);
            title = subjectView.getText().toString();
        }

        String memo;
        {
            TextView memoView = findViewById(R.id.memo);
            memo = memoView.getText().toString();
        }

        hideKeyboard();

        // Fresh executors on every attempt, including retries.
        recordIdFetcher = new MobileLoginExecutor<>();
        recordUploader = new MobileLoginExecutor<>();

        // Set before the upload starts, so a caller gets RESULT_OK even if the screen is left
        // before success. In that case no "syncId" extra is present, and BaseRecordListActivity
        // selects the first record after reloading.
        setResult(RESULT_OK);

        syncController.execute(new BackgroundTask.TaskCallback() {
            private SyncData syncResult = null;

            public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, JSONException, UploadException {
                // The two requests run one after the other in the same task: the id from the first
                // goes into the record sent by the second, and an exception from the first skips
                // the upload.
                String recordId = recordIdFetcher.execute(preferences.createHttpSession(), new RequestFactory<String>() {
                    @Override
                    public CsrfRequest<String> create(InetSocketAddress address, String appVersion, List<String> cookies) {
                        return new SyncIdRequest(address, appVersion, cookies);
                    }
                });

                final CardRecordAll record = CardRecordAll.newRecord(syncData.getSync_id(), recordId, recordDate, title, "", memo);

                syncResult = recordUploader.execute(preferences.createHttpSession(), new RequestFactory<SyncData>() {
                    @Override
                    public CsrfRequest<SyncData> create(InetSocketAddress address, String appVersion, List<String> cookies) {
                        return new CardRecordUploadRequest(address, appVersion, cookies, record);
                    }
                });
            }

            @Override
            public void onStart() {
                syncController.setProgressVisible(true);
                invalidateOptionsMenu();
            }

            @Override
            public void onError(Exception e) {
                // NotFoundException hands over to handleNotFound once the dialog is closed. Any other
                // error puts the screen back into an editable state so the user can retry.
                if (e instanceof NotFoundException) {
                    errorDialogHelper.showError(EditRecordActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            lifecycleHelper.handleNotFound();
                        }
                    });
                } else {
                    errorDialogHelper.showError(EditRecordActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            // Progress is hidden only after the error dialog closes, which keeps
                            // the form locked while the dialog is up.
                            syncController.setProgressVisible(false);
                            invalidateOptionsMenu();
                            showKeyboard();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                Intent result = new Intent();
                // Replaces the earlier bare RESULT_OK with one that carries the new id, so the
                // list can select the new record.
                result.putExtra("syncId", syncResult.getSync_id());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * 日付選択画面を表示します。
     */
    private void openDatePicker() {
        Intent intent = new Intent(this, CalendarActivity.class);
        // The current date is sent so the calendar opens on it; the reply comes back under request
        // code 1.
        intent.putExtra("date", recordDate.getTime());
        startActivityForResult(intent, 1);
    }

    /**
     * キーボードを隠します。
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.subject).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * AlertDialogを表示
     */
    private void showAlertDialog() {
        // Keeps a second tap on upload from opening the dialog again.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * キーボードを表示します。
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText subjectEdit = findViewById(R.id.subject);
        subjectEdit.requestFocus();
        imm.showSoftInput(subjectEdit, 0);
    }

    private void updateDateView() {
        TextView dateView = findViewById(R.id.date);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(recordDate);
        String dateText = Utils.formatDateWithWeekday(dateCal, false);
        // formatDateWithWeekday's text is rendered as HTML.
        dateView.setText(Html.fromHtml(dateText));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The error helper sees every result first; only a retry confirmed with RESULT_OK saves
        // again.
        errorDialogHelper.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == ErrorHandler.REQUEST_RETRY) {
            if (resultCode == RESULT_OK) {
                saveRecord();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Falls back to the current time if the picker reply has no "date" extra.
                long dateMillis = data.getLongExtra("date", System.currentTimeMillis());
                recordDate = new Date(dateMillis);
                updateDateView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_record);
        // The progress UI is set up before any save can toggle it.
        syncController.showProgress(this);
        lifecycleHelper.attach(this);

        preferences = new AppPreferences(EditRecordActivity.this);

        // データを引き継ぐ
        {
            syncData = RecordHelper.getSyncDataFromIntent(getIntent());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Utils.noOp(findViewById(R.id.scroll));

        LinearLayout dateLayout = findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; on a fresh start the
            // constructor's date is kept and the fields stay empty.
            long millis = savedInstanceState.getLong("date");
            recordDate = new Date(millis);

            TextView subjectView = findViewById(R.id.subject);
            subjectView.setText(savedInstanceState.getString("subject"));

            TextView memoView = findViewById(R.id.memo);
            memoView.setText(savedInstanceState.getString("memo"));
        }

        updateDateView();
        // Focuses the subject field and opens the keyboard at once.
        showKeyboard();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_record_title);
        builder.setMessage(R.string.record_confirm_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming saves; the negative button only closes the dialog.
                saveRecord();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog = builder.create();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_record, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recordIdFetcher != null) {
            recordIdFetcher.cancel();
        }

        if (recordUploader != null) {
            recordUploader.cancel();
        }
        syncController.cancel();
        // Dismissed so the dialog window does not outlive the activity.
        alertDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Up finishes without a new result and then falls through to the superclass; the
                // upload item is consumed after showing the dialog.
                break;
            case R.id.upload:
                this.showAlertDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Date is stored in milliseconds, subject and memo as plain text, read back in onCreate.
        outState.putLong("date", recordDate.getTime());
        {
            TextView subjectView = findViewById(R.id.subject);
            String state = subjectView.getText().toString();
            outState.putString("subject", state);
        }

        {
            TextView memoView = findViewById(R.id.memo);
            String state = memoView.getText().toString();
            outState.putString("memo", state);
        }
    }
}
