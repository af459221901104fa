/*
 * Lets the user register a new business card or edit an existing one, then send it through
 * CardStore. onCreate reads the card, sync data, user status, scanner task and edit info from the
 * launching intent, binds the views, fills the eight card fields and two address blocks, and
 * builds the discard and upload dialogs. The upload menu item opens the upload dialog; its OK
 * button runs uploadCard. uploadCard copies the screen text back into the card, then updates or
 * registers it and finishes with RESULT_OK and the latest user status. Image capture and
 * permissions go to EditCardImageHandler, and the group is chosen in InputCardItemActivity under
 * request code 3.
 */
package jp.calvavo.thebcm.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import app.common.AnalyticsHandler;
import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import app.common.Utils;

import api.exception.CardJsonParser;
import error.ErrorHandler;

import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Address;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.EditInfo;
import jp.calvavo.thebcm.data.InputCardItem;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.input.InputCardItemActivity;

import org.json.JSONException;

import scan.RecognizeParams;
import scan.RecognizeTask;

import store.CardStore;

import upload.UploadException;

public class EditCardActivity extends AppCompatActivity {
    /**
     * Intent extra keys for the sync data and the card; onCreate reads the user status, scanner
     * task and edit info under literal keys instead.
     */
    public static String SYNC_DATA_EXTRA = "syncData";
    public static String CARD_EXTRA = "card";
    // Internationalization
    @BindString(R.string.title_card_register) String titleRegister;
    @BindString(R.string.title_card_edit) String titleEdit;
    /**
     * Label placed before the remaining correction count in updateCorrectCount.
     */
    @BindString(R.string.side_correct_count) String sideCorrectCount;
    @BindString(R.string.title_input_group) String titleInputGroup;
    @BindString(R.string.hint_input_group) String hintInputGroup;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.scroll) ScrollView scrollView;
    @BindView(R.id.group) TextView groupView;
    @BindView(R.id.address_a) ViewGroup addressALayout;
    @BindView(R.id.address_b) ViewGroup addressBLayout;
    /**
     * Shown only when the sync data's correct_status is exactly 0.
     */
    @BindView(R.id.manpower_layout) ViewGroup manpowerLayout;
    @BindView(R.id.correct_count) TextView correctCountView;
    @BindView(R.id.manpower) SwitchCompat manpowerView;
    /**
     * Index order matters: getEditTextAt and populateFields address these eight fields by position
     * 0 to 7.
     */
    @BindViews({R.id.lname, R.id.lnamer, R.id.fname, R.id.fnamer, R.id.dep, R.id.title, R.id.cname, R.id.cnamer})
    List<EditText> editTexts;
    // Data to be edited
    private SyncData syncData;
    private Card card;
    /**
     * Initialised in onCreate with the intent's user status; after an upload its user status goes
     * back to the caller.
     */
    private CardStore cardStore = new CardStore();
    // Scanner:
    private RecognizeTask scannerTask;
    /**
     * While this runs, the upload item is hidden and both the back key and the upload action are
     * ignored.
     */
    private BackgroundTask cardUploader = new AsyncTaskRunner();
    // Error handling
    private ErrorHandler errorHandler = new ErrorHandler();
    private LifecycleProtector sessionHelper = new PrivacyProtector();
    /**
     * Follows the manpower switch; it picks the upload dialog message and is passed to updateCard
     * or registerCard.
     */
    private boolean manpower = false;
    // Image handling
    private EditCardImageHandler imageHandler = new EditCardImageHandler();
    private AlertDialog discardDialog;
    private AlertDialog uploadDialog;
    // To save group string value
    private String group = null;
    // Non null editInfo means edit-mode.
    private boolean editMode = false;
    // Set when started with a scanner recognize task.
    private boolean fromScanner = false;
    // Set when any input changes.
    private boolean modified = false;
    // Report analytics
    private AnalyticsHandler tracker = new AnalyticsHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        ButterKnife.bind(this);
        // populateFields reads the card at once, so the launching intent must supply it.
        syncData = getIntent().getParcelableExtra(SYNC_DATA_EXTRA);
        card = getIntent().getParcelableExtra(CARD_EXTRA);
        UserStatus userStatus = getIntent().getParcelableExtra("userStatus");
        scannerTask = getIntent().getParcelableExtra("scannerRecognizeTask");
        EditInfo editInfo = getIntent().getParcelableExtra("editInfo");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Changes title according to edit-mode
        if (editInfo != null) {
            getSupportActionBar().setTitle(titleEdit);
            editMode = true;
        } else {
            // Otherwise we register card with card.
            if (scannerTask != null) {
                // The scanner's position is appended to the register title, so index 2 of 5 gives
                // the title followed by " (2/5)".
                titleRegister += String.format(" (%d/%d)", scannerTask.getIndex(), scannerTask.getCount());
            }
            getSupportActionBar().setTitle(titleRegister);
        }
        cardUploader.showProgress(this);
        tracker.init(this);
        fromScanner = false;
        // Only a scanner start can use a back page; the camera path always passes false. In both
        // cases, having no pending image ends the screen with RESULT_CANCELED.
        if (scannerTask != null) {
            fromScanner = true;
            boolean useCorrect = scannerTask.hasBackPage();
            imageHandler.initialize(this, editInfo, fromScanner, useCorrect,
                new EditCardImageHandler.ResultListener() {
                    @Override
                    public void onError(Exception e) {
                        errorHandler.showError(EditCardActivity.this, e);
                    }

                    @Override
                    public void onNoPendingImage() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        } else {
            imageHandler.initialize(this, editInfo, fromScanner, false,
                new EditCardImageHandler.ResultListener() {
                    @Override
                    public void onError(Exception e) {
                        errorHandler.showError(EditCardActivity.this, e);
                    }

                    @Override
                    public void onNoPendingImage() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        }
        // Must come before updateCorrectCount, which reads the user status from the store.
        cardStore.init(this, userStatus);
        Utils.noOp(scrollView);
        updateCorrectCount();
        // Fills the fields after binding; text watchers are added after the initial text is set,
        // so filling does not mark the card modified.
        populateFields();
        // Build dialog
        AlertDialog.Builder discardBuilder = new AlertDialog.Builder(this);
        discardBuilder.setTitle(R.string.title_discard_card);
        // The discard message differs between updating an existing card and registering a new one.
        if (editInfo != null) {
            discardBuilder.setMessage(R.string.message_card_update_discard);
        } else {
            discardBuilder.setMessage(R.string.message_card_register_discard);
        }
        discardBuilder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        discardBuilder.setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            });
        discardDialog = discardBuilder.create();
        AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(this);
        // Only an initial message; showUploadDialog replaces it each time from the mode and the
        // manpower switch.
        int resId;
        if (editInfo != null) {
            uploadBuilder.setTitle(R.string.title_card_update);
            resId = R.string.message_card_update_without_manpower;
        } else {
            uploadBuilder.setTitle(R.string.title_card_register);
            resId = R.string.message_card_register_without_manpower;
        }
        uploadBuilder.setMessage(resId);
        uploadBuilder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadCard();
                }
            });
        uploadBuilder.setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }
            });
        uploadDialog = uploadBuilder.create();
        // A null status or any value other than 0 hides the manpower row, for example 1 gives
        // GONE; without sync data the layout's own visibility is left as is.
        if (syncData != null) {
            Integer correctStatus = syncData.getCorrect_status();
            manpowerLayout.setVisibility(correctStatus != null && correctStatus == 0 ? View.VISIBLE : View.GONE);
        }
        sessionHelper.attach(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_card, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionHelper.onResume();
        // Runs on every resume, including the first one after onCreate.
        imageHandler.resumeScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image handler is released and any running upload is cancelled when the activity goes
        // away.
        imageHandler.release();
        cardUploader.cancel();
    }

    private void updateCorrectCount() {
        UserStatus userStatus = cardStore.getUserStatus();
        // Without a user status (none passed in) the count is left as it is.
        if (userStatus == null) {
            return;
        }
        // Remaining corrections are the service total minus those used, for example 10 - 3 gives
        // the label followed by " 7".
        int correct = userStatus.getCorrect_service() - userStatus.getUse_correct_service();
        correctCountView.setText(sideCorrectCount + " " + correct);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image handler gets the first chance; a true result means it took this request.
        if (imageHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Request code 3 is the group picker started by openGroupInput.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                group = data.getStringExtra("result");
                // An empty result is shown and stored as the localized no-group label, not as an
                // empty group.
                if (group.length() == 0) {
                    group = getString(R.string.no_group);
                }
                card.setGroup(group);
                groupView.setText(card.getGroup());
                modified = true;
            }
        } else {
            // Every other request goes to the error handler, and a REQUEST_RETRY result sends the
            // upload again whatever the result code.
            errorHandler.handleActivityResult(requestCode, resultCode, data);
            if (requestCode == ErrorHandler.REQUEST_RETRY) {
                this.uploadCard();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imageHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the upload menu while an upload is running.
        super.onPrepareOptionsMenu(menu);
        MenuItem upload = menu.findItem(R.id.upload);
        // invalidateOptionsMenu calls in uploadCard make this run again, so the item follows the
        // uploader's state.
        upload.setVisible(!cardUploader.isRunning());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the image handler is not ready, every item, home included, is left unhandled and
        // returns false.
        if (!imageHandler.isNotReady()) {
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case R.id.upload:
                    // The item is already hidden while uploading; this check also covers a tap
                    // that arrives before the menu refreshes.
                    if (!cardUploader.isRunning()) {
                        showUploadDialog();
                    }
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Ignore back while the image handler or the upload is busy.
        if (imageHandler.isBusy() || cardUploader.isRunning()) {
            return;
        }
        showDiscardDialog();
    }

    private void showUploadDialog() {
        int resId;
        // Four messages: update or register, each with or without manpower correction.
        if (editMode) {
            if (manpower) {
                resId = R.string.message_card_update_with_manpower;
            } else {
                resId = R.string.message_card_update_without_manpower;
            }
            uploadDialog.setMessage(getString(resId));
        } else {
            if (manpower) {
                resId = R.string.message_card_register_with_manpower;
            } else {
                resId = R.string.message_card_register_without_manpower;
            }
            uploadDialog.setMessage(getString(resId));
        }
        // The keyboard is closed first so it does not cover the dialog.
        hideKeyboard();
        uploadDialog.show();
    }

    private void showDiscardDialog() {
        // Confirm to users.
        discardDialog.show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; the first card field is used because it is
        // always bound.
        IBinder binder = editTexts.get(0).getWindowToken();
        imm.hideSoftInputFromWindow(binder, 0);
    }

    private String readTextFromList(List<EditText> list, int index) {
        EditText editText = list.get(index);
        return editText.getText().toString();
    }

    /**
     * The holder comes from the layout tag set in bindAddressLayout, so that method must run
     * first. Indices follow the holder's list: 2 to 5 (region, city, street, building) go to
     * address1 to address4, and 6 to 8 (tel, cell phone, extension) go to tel1 to tel3.
     */
    private void readAddressFields(ViewGroup layout, Address address) {
        AddressViewHolder viewHolder = (AddressViewHolder) layout.getTag();
        List<EditText> editTexts = viewHolder.editTexts;
        address.setPlace(readTextFromList(editTexts, 0));
        address.setZip(readTextFromList(editTexts, 1));
        address.setAddress1(readTextFromList(editTexts, 2));
        address.setAddress2(readTextFromList(editTexts, 3));
        address.setAddress3(readTextFromList(editTexts, 4));
        address.setAddress4(readTextFromList(editTexts, 5));
        address.setTel1(readTextFromList(editTexts, 6));
        address.setTel2(readTextFromList(editTexts, 7));
        address.setTel3(readTextFromList(editTexts, 8));
        address.setFax(readTextFromList(editTexts, 9));
        address.setEmail(readTextFromList(editTexts, 10));
        address.setUrl(readTextFromList(editTexts, 11));
        // A hidden skype row was never filled, so the card keeps its skype value.
        if (viewHolder.skypeLayout.getVisibility() == View.VISIBLE) {
            address.setSkype(readTextFromList(editTexts, 12));
        }
    }

    private String getEditTextAt(int i) {
        EditText editText = editTexts.get(i);
        return editText.getText().toString();
    }

    /**
     * Copies the eight card fields by index, with index 4 (the dep field) going to assign, and
     * then reads both address blocks into the card's two addresses.
     */
    private void readCardFields() {
        card.setLname(getEditTextAt(0));
        card.setLnamer(getEditTextAt(1));
        card.setFname(getEditTextAt(2));
        card.setFnamer(getEditTextAt(3));
        card.setAssign(getEditTextAt(4));
        card.setTitle(getEditTextAt(5));
        card.setCname(getEditTextAt(6));
        card.setCnamer(getEditTextAt(7));
        readAddressFields(addressALayout, card.getAddress1());
        readAddressFields(addressBLayout, card.getAddress2());
    }

    private void uploadCard() {
        // The callback copies the screen into the card, shows progress, runs the store call in
        // run, and reports through onSuccess or onError.
        cardUploader.execute(new BackgroundTask.TaskCallback() {
            @Override
            public void onError(Exception e) {
                // NotFoundException goes to the session helper. ForbiddenException finishes with RESULT_OK
                // and the user status, like success. Any other error refreshes the correction
                // count, hides progress and restores the upload item so the user can retry.
                if (e instanceof NotFoundException) {
                    errorHandler.showError(EditCardActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            sessionHelper.handleNotFound();
                        }
                    });
                } else if (e instanceof ForbiddenException) {
                    errorHandler.showError(EditCardActivity.this, e, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("userStatus", cardStore.getUserStatus());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    errorHandler.showError(EditCardActivity.this, e, new Runnable() {
                            @Override
                            public void run() {
                                updateCorrectCount();
                            }
                        });
                    // Progress is hidden and the menu refreshed at once, while the count refresh
                    // waits for the error dialog's callback.
                    cardUploader.setProgressVisible(false);
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onStart() {
                // Reading the fields here means the card holds the current screen text when run
                // sends it.
                readCardFields();
                cardUploader.setProgressVisible(true);
                // Refreshes the menu so onPrepareOptionsMenu can hide the upload item.
                invalidateOptionsMenu();
                cardStore.prepareUpload();
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                // The caller gets the store's user status, which may carry a changed correction
                // count.
                intent.putExtra("userStatus", cardStore.getUserStatus());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void run() throws ApiException, ConflictException, ForbiddenException,
                    BadRequestException, NotFoundException,
                    CardException, LicenseException, UnauthorizedException,
                    ParseException, CardJsonParser, JSONException, UploadException {
                // In edit mode only the back image can be resent, and only when the edit info
                // marks it updated; the front image is never sent again.
                if (editMode) {
                    RecognizeParams back = null;
                    if (imageHandler.getEditInfo().isBackUpdated()) {
                        back = imageHandler.getBackImage();
                    }
                    cardStore.updateCard(manpower, true, true, syncData, card, back);
                    tracker.logUpdateCard();
                    if (manpower) {
                        tracker.logUpdateCorrect();
                    }
                } else {
                    // Registration always sends the front image and sends the back image only when
                    // the edit info has one.
                    RecognizeParams front = imageHandler.getFrontImage();
                    RecognizeParams back = null;
                    if (imageHandler.getEditInfo().isBack()) {
                        back = imageHandler.getBackImage();
                    }
                    cardStore.registerCard(manpower, true, true, card, front, back);
                    // Registration is logged by where it started, and a manpower request adds a
                    // separate correction event.
                    if (fromScanner) {
                        tracker.logRegisterScanner();
                    } else {
                        tracker.logRegisterCamera();
                    }
                    if (manpower) {
                        tracker.logRegisterCorrect();
                    }
                }
            }
        });
    }

    private void openGroupInput() {
        Intent intent = new Intent(this, InputCardItemActivity.class);
        intent.putExtra("title", titleInputGroup);
        intent.putExtra("hint", hintInputGroup);
        intent.putExtra("type", InputCardItem.TYPE_GROUP);
        // The current group goes out under "result", the same key onActivityResult reads back.
        intent.putExtra("result", card.getGroup());
        startActivityForResult(intent, 3);
    }

    @OnCheckedChanged(R.id.manpower)
    public void onManpowerChanged(boolean checked) {
        // Wired to the switch by the generated binding; besides recording the choice it marks the
        // card modified.
        manpower = checked;
        modified = true;
    }

    /**
     * Creates and binds a holder for one address layout and stores it as the layout's tag for
     * readAddressFields. The thirteen values are in the holder's list order. When showSkype is
     * false, the Skype row is hidden and the loop stops one short: 13 becomes 12 and only indices
     * 0 to 11 are filled, so the Skype field stays empty and is later skipped.
     */
    private void bindAddressLayout(View layout, int resId,
            Address address, boolean showSkype) {
        AddressViewHolder viewHolder = new AddressViewHolder();
        ButterKnife.bind(viewHolder, layout);
        layout.setTag(viewHolder);
        viewHolder.separatorView.setText(resId);
        String[] fields = new String[] {
            address.getPlace(),
            address.getZip(),
            address.getAddress1(),
            address.getAddress2(),
            address.getAddress3(),
            address.getAddress4(),
            address.getTel1(),
            address.getTel2(),
            address.getTel3(),
            address.getFax(),
            address.getEmail(),
            address.getUrl(),
            address.getSkype()
        };
        int numFields = fields.length;
        if (!showSkype) {
            viewHolder.skypeLayout.setVisibility(View.GONE);
            numFields--;
        }
        for (int i = 0; i < numFields; ++i) {
            String text = fields[i];
            final EditText editText = viewHolder.editTexts.get(i);
            editText.setText(text);
            // Putting the cursor at the end on focus lets the user append to the existing text.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editText.setSelection(editText.getText().length());
                    }
                }
            });
            // Added after setText, so only user edits, not the initial fill, set modified.
            editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        // This space intentionally left blank
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        modified = true;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    // This space intentionally left blank
                    }
                });
        }
    }

    /**
     * Fills the eight card fields in the editTexts index order, shows the group as a tappable row,
     * and binds the two address blocks.
     */
    private void populateFields() {
        String[] fields = new String[] {
            this.card.getLname(),
            this.card.getLnamer(),
            this.card.getFname(),
            this.card.getFnamer(),
            this.card.getAssign(),
            this.card.getTitle(),
            this.card.getCname(),
            this.card.getCnamer()
        };
        // fields.length is 8 and must not exceed the number of bound card fields.
        for (int i = 0; i < fields.length; ++i) {
            String text = fields[i];
            final EditText editText = editTexts.get(i);
            editText.setText(text);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editText.setSelection(editText.getText().length());
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        // This space intentionally left blank
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        modified = true;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    // This space intentionally left blank
                    }
                });
        }
        groupView.setText(this.card.getGroup());
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGroupInput();
            }
        });
        // Only the first address block shows the Skype row; the second hides it.
        bindAddressLayout(addressALayout, R.string.detail_access_a,
            this.card.getAddress1(), true);
        bindAddressLayout(addressBLayout, R.string.detail_access_b,
            this.card.getAddress2(), false);
    }
}
