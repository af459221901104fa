/*
 * Lets the user enter one text value for a card field, with stored entries of the same type
 * offered as suggestions. The initial text, title, hint and type come from the intent extras
 * "result", "title", "hint" and "type". InputCardItemClient binds to InputCardItemService and
 * returns the stored items, which CardItemAdapter lists. For the group type, group names are then
 * fetched from the server and appended before the text field is shown. The keyboard Done action, a
 * tapped suggestion and a voice result all go through finishWithResult. It records the use and
 * returns the text under "result" with RESULT_OK.
 */
package jp.calvavo.thebcm.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;

import app.db.AppPreferences;
import app.db.InputCardRepository;

import api.request.CsrfRequest;
import api.request.GroupListRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;

import error.ErrorHandler;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import upload.UploadException;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.GroupList;
import jp.calvavo.thebcm.data.GroupParam;
import jp.calvavo.thebcm.data.InputCardItem;

import org.json.JSONException;

public class InputCardItemActivity extends AppCompatActivity {
    /**
     * Attached in onCreate and told about each onPause and onResume.
     */
    private LifecycleProtector protector = new PrivacyProtector();
    /**
     * Runs the group fetch and owns the progress indicator shown from onCreate.
     */
    private BackgroundTask loader = new AsyncTaskRunner();
    private AppPreferences preferences = null;

    private InputCardRepository database = null;
    private ErrorHandler errorHandler = new ErrorHandler();
    /**
     * Stays null until a group load starts. Back and up use it to cancel a request that is still
     * running.
     */
    private MobileLoginExecutor<GroupList> groupRequest = null;
    /**
     * Replaced by the service's list in onLoaded, and group names are then appended to that same
     * list. The adapter holds it by reference.
     */
    private List<InputCardItem> items = new ArrayList<InputCardItem>();
    private InputCardItemClient cardClient = new InputCardItemClient();

    private EditText inputField;
    private CardItemAdapter adapter;
    private View clearButton;
    private View voiceButton;

    /**
     * Read from the "type" extra, default 0. It picks which stored items are listed, whether
     * groups are fetched, and the type under which a use is recorded.
     */
    private int cardType;

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 1 is matched in onActivityResult to pick up the spoken text.
        startActivityForResult(intent, 1);
    }

    private void loadGroups() {
        // onStart creates the request, so a cancel from back or up can reach it. run only collects
        // names into a private list, and onSuccess moves them into the shared items.
        loader.execute(new BackgroundTask.TaskCallback() {
            private List<String> names = new ArrayList<String>();

            @Override
            public void onStart() {
                groupRequest = new MobileLoginExecutor<GroupList>();
            }

            @Override
            public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException,
                    NotFoundException, CardException, LicenseException, UnauthorizedException,
                    ParseException, JSONException, UploadException {
                // Sends the share setting from preferences with the request.
                final GroupParam param = new GroupParam(preferences.isShareEnabled());

                // The factory gets the address, app version and cookies from the session, and
                // builds a GroupListRequest carrying the share parameter.
                GroupList response = groupRequest.execute(
                        preferences.createHttpSession(),
                        new RequestFactory<GroupList>() {
                            @Override
                            public CsrfRequest<GroupList> create(InetSocketAddress address,
                                    String appVersion, List<String> cookies) {
                                return new GroupListRequest(address, appVersion, cookies, param);
                            }
                        }
                );

                for (String group : response.getGrouplist()) {
                    names.add(group);
                }
            }

            @Override
            public void onSuccess() {
                // Fetched names are appended after the stored items of this type and marked as
                // server items. The adapter then puts the group header where they begin.
                for (String group : names) {
                    InputCardItem item = InputCardItem.createByServer(InputCardItem.TYPE_GROUP, group);
                    items.add(item);
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                // onLoaded hid the field for the group type, so it is shown and focused only once
                // the full list is in place.
                EditText textView = findViewById(R.id.text);
                textView.setVisibility(View.VISIBLE);
                textView.requestFocus();
                setKeyboardVisible(true);

                // Turns off the progress that onCreate switched on for the group type.
                loader.setProgressVisible(false);
            }

            @Override
            public void onError(Exception e) {
                // The Runnable closes the screen. A retry that comes back with REQUEST_RETRY and
                // RESULT_OK restarts loadGroups in onActivityResult.
                errorHandler.showError(
                        InputCardItemActivity.this, e,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
            }
        });
    }

    private void finishWithResult(String text) {
        // Hides the keyboard before leaving, so it is not left open over the calling screen.
        setKeyboardVisible(false);

        // Records the text as used for cardType, so the service's cache is reloaded for the next
        // list request.
        cardClient.saveItem(cardType, text);

        Intent intent = new Intent();
        // Uses the same "result" key that onCreate reads the initial text from.
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText view = findViewById(R.id.text);
        if (visible) {
            imm.showSoftInput(view, 0);
        } else {
            // Hiding works through the field's window token, while showing needs the field itself.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void updateButtons() {
        // At least one character shows the clear button, and an empty field shows the voice
        // button. It runs after every edit and once at the end of onCreate.
        if (inputField.getText().toString().length() >= 1) {
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The error handler sees every result before this method's own checks.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == ErrorHandler.REQUEST_RETRY && resultCode == RESULT_OK) {
            // Load from server
            loadGroups();

        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Only the first recognition candidate is used, so ["hello", "yellow"] gives "hello".
            // An empty or missing list gives "", which is still returned with RESULT_OK.
            StringBuffer text = new StringBuffer();

            ArrayList<String> voices = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (voices != null && voices.size() >= 1) {
                text.append(voices.get(0));
            }

            inputField.setText(text.toString());
            updateButtons();

            finishWithResult(text.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Null if no group load has started yet.
        if (groupRequest != null) {
            groupRequest.cancel();
        }

        setKeyboardVisible(false);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra("result");
        String title = getIntent().getStringExtra("title");
        String hint = getIntent().getStringExtra("hint");
        cardType = getIntent().getIntExtra("type", 0);

        // Only non-group types force the keyboard open. For groups the field stays hidden until
        // the server list arrives.
        if (cardType != InputCardItem.TYPE_GROUP) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        setContentView(R.layout.activity_input_card_item);
        loader.showProgress(this);
        protector.attach(this);

        preferences = new AppPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(title);

        inputField = findViewById(R.id.text);
        // The text comes from the "result" extra. It sets the initial state of the buttons through
        // the text watcher and the final updateButtons call.
        inputField.setText(text);
        inputField.setHint(hint);

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done finishes with the current text, even when it is empty. Any other action
                // returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = inputField.getText().toString();
                    finishWithResult(text);
                    handled = true;
                }
                return handled;
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear and voice buttons in step with every change, including setText
                // calls made by this class.
                updateButtons();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Set LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Create an instance of Adapter
        adapter = new CardItemAdapter(this, new CardItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(long id, String text) {
                // Fills the field with the tapped text, then finishes with that same text.
                inputField.setText(text);
                finishWithResult(text);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // RecyclerViewがスクロールしている場合、ソフトキーボードを隠す
                    setKeyboardVisible(false);
                }
            }
        });

        // Progress stays visible for the group type until loadGroups succeeds.
        if (cardType == InputCardItem.TYPE_GROUP) {
            loader.setProgressVisible(true);
        }

        // Connect to service
        cardClient.start(this, new InputCardItemClient.LoadCallback() {
            @Override
            public void onLoading() {
                cardClient.loadItemsByType(cardType);
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(
                        InputCardItemActivity.this, e,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
            }

            @Override
            public void onLoaded(List<InputCardItem> list) {
                // Takes the service's list as the shared items that loadGroups appends to.
                items = list;

                // An empty result gets one dummy row, so the list shows its header and a blank
                // placeholder rather than nothing.
                if (items.size() == 0) {
                    items.add(InputCardItem.createDummy(cardType));
                }

                if (cardType != InputCardItem.TYPE_GROUP) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                    inputField.requestFocus();

                } else {
                    // For the group type the adapter is not given the list yet. loadGroups sets it
                    // once the server names have been added.
                    inputField.setVisibility(View.INVISIBLE);

                    loadGroups();
                }
            }
        });

        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which swaps the clear button back for the voice
                // button.
                inputField.setText("");
            }
        });

        voiceButton = findViewById(R.id.voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });

        updateButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops pending background work. stop then unregisters from the service and unbinds, if it
        // was ever bound.
        loader.cancel();

        if (database != null) {
            database.close();
        }

        cardClient.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up button cancels a running group request just as back does.
            if (groupRequest != null) {
                groupRequest.cancel();
            }

            setKeyboardVisible(false);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        protector.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        protector.onResume();
    }
}
