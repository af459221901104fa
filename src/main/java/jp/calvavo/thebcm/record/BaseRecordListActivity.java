/*
 * Shared base for screens that show the card records of one sync entry; subclasses provide the
 * layout and implement populateRecords. A subclass calls initialize from its onCreate after
 * setting the content view. initialize reads the flags, the sync data and the records from the
 * intent or the saved state, then renders them. When a started activity returns RESULT_OK,
 * loadRecords fetches the list again in the background, looks up the record id returned by the
 * editor and repopulates. The updated flag survives recreation and becomes the activity's result,
 * so the caller knows whether anything changed.
 */
package jp.calvavo.thebcm.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.NoOpProtector;
import app.common.PrivacyProtector;

import api.request.CardRecordListRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;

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
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;
import jp.calvavo.thebcm.data.CardRecordList;
import jp.calvavo.thebcm.data.SyncData;

import org.json.JSONException;

import recordview.RecordHelper;

import upload.UploadException;

/**
 * レコード表示共通
 */
public abstract class BaseRecordListActivity extends AppCompatActivity {
    /**
     * Taken from the intent; when set, as with fromNotification, the add item is removed from the
     * menu.
     */
    private boolean shareMode;
    /**
     * Also replaces the privacy protector with NoOpProtector in initialize.
     */
    private boolean fromNotification;
    private SyncData syncData;
    private List<CardRecord> records = new ArrayList<CardRecord>();
    private BackgroundTask syncController = new AsyncTaskRunner();
    private ErrorHandler errorHandler = new ErrorHandler();
    /**
     * Held so onDestroy can cancel the request in flight; each loadRecords replaces it.
     */
    private MobileLoginExecutor<CardRecordList> recordFetcher = null;
    /**
     * -1 means no record to select; subclasses act on it only when it is 0 or more.
     */
    private int selectedIndex = -1;
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();
    /**
     * Set by any RESULT_OK from a started activity and saved across recreation.
     */
    private boolean updated = false;

    private AppPreferences preferences;

    private void finishWithResult() {
        setResult(updated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * syncId is the record to select after reloading; null selects the first record.
     */
    private void loadRecords(final String syncId) {
        recordFetcher = new MobileLoginExecutor<>();

        syncController.execute(new BackgroundTask.TaskCallback() {
            private CardRecordList result;

            public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, JSONException, UploadException {
                result = recordFetcher.execute(preferences.createHttpSession(), new RequestFactory<CardRecordList>() {
                    @Override
                    public CsrfRequest<CardRecordList> create(InetSocketAddress address, String appVersion, List<String> cookies) {
                        // The list is requested for syncData's id, not for the syncId argument.
                        return new CardRecordListRequest(address, appVersion, cookies, syncData.getSync_id());
                    }
                });
            }

            @Override
            public void onStart() {
                syncController.setProgressVisible(true);
                // The menu is rebuilt whenever progress visibility changes.
                invalidateOptionsMenu();
            }

            @Override
            public void onError(Exception e) {
                syncController.setProgressVisible(false);
                invalidateOptionsMenu();

                // After the dialog closes, NotFoundException is passed to the lifecycle helper's
                // handleNotFound; any other error only shows the dialog.
                if (e instanceof NotFoundException) {
                    errorHandler.showError(BaseRecordListActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            lifecycleHelper.handleNotFound();
                        }
                    });
                } else {
                    errorHandler.showError(BaseRecordListActivity.this, e);
                }
            }

            @Override
            public void onSuccess() {
                syncController.setProgressVisible(false);
                invalidateOptionsMenu();

                // The list is refilled in place before it is handed to populateRecords.
                records.clear();
                for (CardRecord record : result.getCardrecordlist()) {
                    records.add(record);
                }

                // Example: with record ids [a, b, c] and syncId "b", the loop stops at 1. An id
                // not in the list runs selectedIndex up to size, and the check below resets it to
                // 0. An empty result also ends at 0.
                selectedIndex = 0;
                if (syncId != null) {
                    for (int i = 0; i < records.size(); i++) {
                        CardRecord record = records.get(selectedIndex);
                        if (syncId.equals(record.getSync_id())) {
                            break;
                        }

                        selectedIndex++;
                    }

                    if (selectedIndex >= records.size()) {
                        selectedIndex = 0;
                    }
                }
                populateRecords(records, selectedIndex);
            }
        });
    }

    protected void openEditor() {
        Intent intent = RecordHelper.createEditIntent(this, syncData, null);
        // Request code 2; onActivityResult reloads on any RESULT_OK, whatever the request code.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            updated = true;
            String syncId;
            // EditRecordActivity puts the new record's id under "syncId" when its upload succeeds;
            // without it the reload selects the first record.
            if (data != null && data.hasExtra("syncId")) {
                syncId = data.getStringExtra("syncId");
            } else {
                syncId = null;
            }
            loadRecords(syncId);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only updated is restored here; the records are restored in initialize.
        if (savedInstanceState != null) {
            updated = savedInstanceState.getBoolean("updated");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_base_record_list, menu);

        if (shareMode || fromNotification) {
            menu.removeItem(R.id.add);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both the executor and the task runner stops the callback from touching a
        // destroyed activity.
        if (recordFetcher != null) {
            recordFetcher.cancel();
            recordFetcher = null;
        }
        syncController.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Unhandled items return false and are left to the system.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                handled = true;
                break;
            case R.id.add:
                openEditor();
                handled = true;
                break;
        }

        return handled;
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

        // Records are saved so recreation does not need a reload; selectedIndex is not saved, so
        // it stays -1 afterwards.
        RecordHelper.putRecords(outState, records);

        outState.putBoolean("updated", updated);
    }

    protected void openRecordAt(int index) {
        // The whole list and the index are passed, so the detail screen can page through every
        // record; request code 1.
        Intent intent = RecordHelper.createShowIntent(this, ShowRecordActivity.class,
                fromNotification, shareMode, syncData, records, index);

        startActivityForResult(intent, 1);
    }

    /**
     * Called from initialize and after each successful reload, with selectedIndex -1 when nothing
     * should be selected.
     */
    protected abstract void populateRecords(List<CardRecord> records, int selectedIndex);

    /**
     * Must be called after setContentView, since populateRecords looks up views, and the protector
     * has to be chosen before attach.
     */
    protected void initialize(Bundle savedInstanceState) {
        preferences = new AppPreferences(BaseRecordListActivity.this);

        fromNotification = RecordHelper.isFromNotification(getIntent());
        if (fromNotification) {
            lifecycleHelper = new NoOpProtector();
        }
        lifecycleHelper.attach(this);

        shareMode = RecordHelper.isShare(getIntent());

        syncData = RecordHelper.getSyncDataFromIntent(getIntent());

        if (savedInstanceState != null) {
            // After recreation the saved records win over those in the intent, and the intent's
            // index is ignored.
            records = RecordHelper.getRecordsFromBundle(savedInstanceState);
        } else {
            records = RecordHelper.getRecordsFromIntent(getIntent());
            selectedIndex = RecordHelper.getIndexFromIntent(getIntent());
        }

        // The progress UI is set up before the first render, so a later reload can toggle it.
        syncController.showProgress(this);
        populateRecords(records, selectedIndex);
    }
}
