/*
 * Builds a search form with four text rows (name, company, group and address) and a match-mode
 * radio group, and hands the filled rows to the edit helper as a search query. Each row is
 * inflated into the shared "items" container and given its own view id, so later lookups find its
 * text, clear and voice views by that id. A row can be filled from a separate input screen or from
 * speech recognition, and both kinds of result return through onActivityResult. There the request
 * code picks the row for setItemText, which also re-checks the search button so it is enabled only
 * while at least one row has text.
 */
package jp.calvavo.thebcm.search;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.LifecycleProtector;
import app.common.PrivacyProtector;

import java.util.ArrayList;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.DetailSearchQuery;
import jp.calvavo.thebcm.input.InputCardItemActivity;
import jp.calvavo.thebcm.util.CardListEditHelper;

public class DetailSearchActivity extends AppCompatActivity {
    /**
     * Attached to this activity in onCreate and given each onPause and onResume.
     */
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();
    /**
     * Holds edit and search navigation state: it is initialised with the saved state, saves it
     * again in onSaveInstanceState, opens the search result and gets the first chance at every
     * activity result.
     */
    private CardListEditHelper editHelper = new CardListEditHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_search);
        lifecycleHelper.attach(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RadioButton partialButton = findViewById(R.id.partial);
        // Partial is checked by default; performSearch turns a checked partial button, or no
        // checked button, into mode 0.
        partialButton.setChecked(true);

        // The last arguments 1 to 4 are request codes that onActivityResult maps back to these
        // rows, and voice input adds 10 to make 11 to 14, so any change here must be matched
        // there.
        addSearchItem(R.id.detail_item_name,
                R.drawable.user_e, R.string.title_input_name, R.string.hint_input_name, 1);
        addSearchItem(R.id.detail_item_company,
                R.drawable.building, R.string.title_input_company, R.string.hint_input_company, 2);
        addSearchItem(R.id.detail_item_group,
                R.drawable.group, R.string.title_input_group, R.string.hint_input_group, 3);
        addSearchItem(R.id.detail_item_address,
                R.drawable.address, R.string.title_input_address, R.string.hint_input_address, 4);

        Button searchButton = findViewById(R.id.search);
        // Starts disabled because every row starts empty; updateSearchButton enables it once a row
        // has text.
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        // Every callback is empty because this screen shows no list, but the saved state is still
        // passed so the helper can restore itself after recreation.
        editHelper.init(this, savedInstanceState, new CardListEditHelper.EditCallback() {
            @Override
            public void showMessage(String message) {
            }

            @Override
            public void onDetailReturned() {
            }

            @Override
            public void resetSelection() {
            }

            @Override
            public void reloadList() {
            }
        });
    }

    /**
     * parent is the id given to the new row, id is the title string resource, hint is the hint
     * string resource and type is the request code for the input screen; with a null root the
     * row's own layout attributes are not applied and addView gives it the container's default
     * layout params.
     */
    private void addSearchItem(int parent, int icon, final int id, final int hint, final int type) {
        ViewGroup root = findViewById(R.id.items);
        View child = getLayoutInflater().inflate(R.layout.detail_search_item, null);
        // This id is how readItemText and setItemText find the row later, so the four ids must
        // differ.
        child.setId(parent);
        root.addView(child);

        ImageView iconView = child.findViewById(R.id.icon);
        iconView.setImageResource(icon);

        final TextView inputText = child.findViewById(R.id.text);
        inputText.setText("");
        inputText.setHint(hint);

        View inputButton = child.findViewById(R.id.input);
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is sent under the same "result" key that onActivityResult reads
                // the edited value from.
                startInputActivity(id, hint, type, inputText.getText().toString());
            }
        });

        final View clearButton = child.findViewById(R.id.clear);
        final View voiceButton = child.findViewById(R.id.voice);
        // Clear and voice take turns: an empty row shows voice, a filled row shows clear.
        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
                clearButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                updateSearchButton();
            }
        });

        // voice input requests use the item type plus 10
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput(type + 10);
            }
        });
    }

    /**
     * The request code equals the row type, so the returned value lands in the row that asked for
     * it.
     */
    private void startInputActivity(int id, int hint, int type, String str) {
        Intent intent = new Intent(this, InputCardItemActivity.class);
        intent.putExtra("title", getString(id));
        intent.putExtra("hint", getString(hint));
        intent.putExtra("type", type);
        intent.putExtra("result", str);
        startActivityForResult(intent, type);
    }

    /**
     * Uses the free-form language model; requestCode is a row type plus 10.
     */
    private void startVoiceInput(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Looks up the row by the id set in addSearchItem, then reads its text view.
     */
    private String readItemText(int parent) {
        ViewGroup group = findViewById(parent);
        return ((TextView)group.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Lets the edit helper finish its edit before the activity closes; both the up button and back
     * come here.
     */
    private void leaveScreen() {
        editHelper.finishEdit();
        finish();
    }

    private void performSearch() {
        RadioButton forward = findViewById(R.id.forward);
        RadioButton backward = findViewById(R.id.backward);

        // Mode is 0 for partial (or nothing checked), 1 for forward and 2 for backward; for
        // example, with forward checked the query is built with mode 1.
        int mode = 0;
        if (forward.isChecked()) mode = 1;
        else if (backward.isChecked()) mode = 2;

        DetailSearchQuery query = DetailSearchQuery.create(mode,
                readItemText(R.id.detail_item_name),
                readItemText(R.id.detail_item_company),
                readItemText(R.id.detail_item_group),
                readItemText(R.id.detail_item_address));

        editHelper.openSearchResult(query);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the edit helper consumes never reaches the row mapping below.
        if (editHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        String str;
        // Voice results (codes 11 to 14) carry a list of recognised strings, and only the first
        // entry is used.
        if (11 <= requestCode && requestCode <= 14
                && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // A missing or empty list leaves the row unchanged.
            if (list == null || list.size() < 1) return;
            str = list.get(0);
        } else if (resultCode == RESULT_OK && data != null) {
            str = data.getStringExtra("result");
        } else {
            return;
        }

        // For example, the voice button on the company row sends 2 + 10 = 12, which matches here
        // and fills the company row; a code outside 1 to 4 and 11 to 14 matches no branch.
        if (requestCode == 1 || requestCode == 11) {
            setItemText(R.id.detail_item_name, str);
        } else if (requestCode == 2 || requestCode == 12) {
            setItemText(R.id.detail_item_company, str);
        } else if (requestCode == 3 || requestCode == 13) {
            setItemText(R.id.detail_item_group, str);
        } else if (requestCode == 4 || requestCode == 14) {
            setItemText(R.id.detail_item_address, str);
        }
    }

    /**
     * Besides setting the text, this swaps clear and voice for the new text and re-checks the
     * search button; an empty string from the input screen brings the voice button back.
     */
    private void setItemText(int parent, String text) {
        ViewGroup group = findViewById(parent);

        TextView textView = group.findViewById(R.id.text);
        textView.setText(text);

        View clearButton = group.findViewById(R.id.clear);
        View voiceButton = group.findViewById(R.id.voice);

        if (text.length() >= 1) {
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }

        updateSearchButton();
    }

    /**
     * If any row is non-empty the button is enabled; for example, text only in the group row is
     * enough to search.
     */
    private void updateSearchButton() {
        String s1 = readItemText(R.id.detail_item_name);
        String s2 = readItemText(R.id.detail_item_company);
        String s3 = readItemText(R.id.detail_item_group);
        String s4 = readItemText(R.id.detail_item_address);

        final Button searchButton = findViewById(R.id.search);

        if (s1.length() >= 1 || s2.length() >= 1 || s3.length() >= 1 || s4.length() >= 1) {
            searchButton.setEnabled(true);
        } else {
            searchButton.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves the screen in the same way as back.
        if (item.getItemId() == android.R.id.home) {
            leaveScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leaveScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Lets the edit helper restore its state when the activity is recreated.
        editHelper.saveState(outState);
    }
}
