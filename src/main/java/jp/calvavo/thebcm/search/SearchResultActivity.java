/*
 * Shows the cards that match a keyword and puts a search box in the toolbar so the user can change
 * the keyword. The keyword starts as the list fragment's own value and is replaced on each
 * submitted query. The edit helper's reload and request code 2001 both re-run the current keyword.
 * User status comes from the saved state or the launching intent, is kept current by onUserStatus
 * and is saved again on rotation. Starting a selection hides the search box so the toolbar can
 * show action mode, and ending the selection shows the box again.
 */
package jp.calvavo.thebcm.search;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ads.AdManager;

import app.common.LifecycleProtector;
import app.common.PrivacyProtector;

import butterknife.BindView;
import butterknife.ButterKnife;

import cardlist.CardListListener;
import cardlist.SyncErrorHandler;
import cardlist.SyncCallbacks;

import error.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.list.CardListActionModeHelper;
import jp.calvavo.thebcm.list.KeywordCardListFragment;
import jp.calvavo.thebcm.util.CardListEditHelper;

public class SearchResultActivity extends AppCompatActivity implements SyncErrorHandler,
        SyncCallbacks {
    private ErrorHandler errorHandler = new ErrorHandler();
    private SearchBoxHandler searchHelper = new SearchBoxHandler();
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();
    private AdManager adManager = new AdManager();
    /**
     * The current query: it is read from the fragment in onCreate, replaced on each submit and
     * used for every reload.
     */
    private String keyword;
    /**
     * Restored in onCreate, replaced by each onUserStatus call, and written back under
     * "userStatus" when state is saved.
     */
    private UserStatus userStatus = null;
    private CardListActionModeHelper actionModeHelper = new CardListActionModeHelper();
    private CardListEditHelper editHelper = new CardListEditHelper();

    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);
        lifecycleHelper.attach(this);

        KeywordCardListFragment fragment = (KeywordCardListFragment)getSupportFragmentManager()
                .findFragmentById(R.id.card_list_fragment);
        // The keyword must come from the fragment before setQuery below puts it into the search
        // box.
        keyword = fragment.getKeyword();

        editHelper.init(this, savedInstanceState, new CardListEditHelper.EditCallback() {
            @Override
            public void showMessage(String message) {
                showSnackBar(message);
            }

            @Override
            public void onDetailReturned() {
                adManager.showInterstitial(SearchResultActivity.this);
            }

            @Override
            public void resetSelection() {
                clearSelection();
            }

            @Override
            public void reloadList() {
                // Reloads with the field, which holds the last submitted query and not the one the
                // screen opened with.
                showKeywordResults(keyword);
            }
        });

        actionModeHelper.setUp(this, new CardListActionModeHelper.ActionListener() {
            @Override
            public void onSelectionStart() {
                // The search box gives way to action mode while cards are selected, and
                // onSelectionEnd shows it again.
                searchHelper.setShown(false);
            }

            @Override
            public void onSelectionEnd() {
                searchHelper.setShown(true);
                clearSelection();
            }

            @Override
            public void onCorrectSelected(ArrayList<SyncDataCard> cardList) {
                editHelper.openCorrectBatch(cardList);
            }

            @Override
            public void onDeleteSelected(ArrayList<SyncDataCard> cardList) {
                editHelper.openDeleteBatch(cardList);
            }
        });

        searchHelper.init(this, null, SearchBoxHandler.SearchMode.COLLABORATION,
            new SearchBoxHandler.SearchBoxListener() {
                @Override
                public void onShown() {
                    // no-op
                }

                @Override
                public void onHidden() {
                    // no-op
                }

                @Override
                public void onQuerySubmitted(String query) {
                    // The field is set before the reload so later reloads from the edit helper or
                    // from request 2001 use the new query.
                    keyword = query;
                    showKeywordResults(query);
                }

                @Override
                public void onDetailRequested() {
                    // Opens the detail search screen and hides any snack bar left on the list.
                    editHelper.openDetailSearch();
                    hideSnackBar();
                }

                @Override
                public void onBackRequested() {
                    leaveScreen();
                }
            });
        searchHelper.setQuery(keyword);

        // Saved state wins on recreation because onUserStatus may have replaced the value the
        // intent carried.
        userStatus = savedInstanceState != null
                ? savedInstanceState.getParcelable("userStatus")
                : getIntent().getParcelableExtra("userStatus");

        // The detail search entry and the selection actions both depend on the status, which may
        // still be null here.
        searchHelper.updateDetailVisibility(userStatus);
        actionModeHelper.setUserStatus(userStatus);

        adManager.init(this, true, new AdManager.AdVisibilityListener() {
            @Override
            public void setAdsEnabled(boolean status) {
            }
        });
    }

    private void clearSelection() {
        CardListListener fragment = (CardListListener)getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.clearSelection();
        }
    }

    private void hideSnackBar() {
        CardListListener fragment = (CardListListener)getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.hideSnackBar();
        }
    }

    private void leaveScreen() {
        editHelper.finishEdit();
        finish();
    }

    private void showKeywordResults(String keyword) {
        // The parameter shadows the field; setKeyword must come before reload so the reload uses
        // the new keyword.
        KeywordCardListFragment fragment = (KeywordCardListFragment)getSupportFragmentManager()
                .findFragmentById(R.id.card_list_fragment);
        fragment.setKeyword(keyword);
        fragment.reload();
    }

    private void showSnackBar(String message) {
        CardListListener fragment = (CardListListener)getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.showSnackBar(message);
        }
    }

    @Override
    public void onUserStatus(final UserStatus user) {
        adManager.updateAdVisibility(user);
        actionModeHelper.setUserStatus(user);
        searchHelper.updateDetailVisibility(user);
        // Stored so that onSaveInstanceState can keep the latest status.
        userStatus = user;
    }

    @Override
    public void onCardClicked(boolean shared, SyncData syncData) {
        editHelper.openDetail(shared, syncData);
    }

    @Override
    public void onSnackBarShown(boolean shown) {
        // no-op
    }

    @Override
    public void onError(Exception e) {
        // No callback is passed, so an error is shown without leaving this screen.
        errorHandler.showError(this, e, null);
    }

    @Override
    public void onSelectionChanged(boolean started, final List<SyncDataCard> cardList) {
        actionModeHelper.beginSelection(toolbar, started, cardList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        errorHandler.handleActivityResult(requestCode, resultCode, data);
        // The error handler and ad manager see every result before the search box or the edit
        // helper can consume it.
        adManager.onActivityResult(requestCode, resultCode, data);

        // The search box goes first, then the edit helper, and only a result neither consumes can
        // trigger the reload below.
        if (searchHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (editHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == 2001) {
            showKeywordResults(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the edit helper, in the same way as the search box's back request.
        leaveScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        adManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        adManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        editHelper.saveState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putParcelable("userStatus", userStatus);
    }
}
