/*
 * Shows the results of a detail search in a card list fragment and connects that fragment's
 * callbacks to the helpers. A card click opens the card's detail through the edit helper, and a
 * selection change starts action mode on the toolbar, whose correct and delete actions open batch
 * edits. Each user status update goes to both the ad manager and action mode. Activity results
 * pass through the error handler and ad manager, then the edit helper, and when nothing consumes
 * them request code 2001 reloads the list.
 */
package jp.calvavo.thebcm.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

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
import jp.calvavo.thebcm.list.DetailSearchResultFragment;
import jp.calvavo.thebcm.util.CardListEditHelper;

/**
 * The fragment reports sync errors, user status, card clicks, snack bar state and selection
 * changes through these interfaces.
 */
public class DetailSearchResultActivity extends AppCompatActivity implements SyncErrorHandler, SyncCallbacks  {
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();
    private ErrorHandler errorHandler = new ErrorHandler();
    private AdManager adManager = new AdManager();
    private CardListActionModeHelper actionModeHelper = new CardListActionModeHelper();
    private CardListEditHelper editHelper = new CardListEditHelper();

    /**
     * Filled by ButterKnife.bind in onCreate, which must happen before the toolbar is set as the
     * action bar.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_search_result);
        // Binding must follow setContentView because the toolbar is looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        lifecycleHelper.attach(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Edit helper events map onto the result fragment. Messages show in its snack bar,
        // resetSelection clears the selection, and reloadList restarts the sync.
        editHelper.init(this, savedInstanceState, new CardListEditHelper.EditCallback() {
            @Override
            public void showMessage(String message) {
                showSnackBar(message);
            }

            @Override
            public void onDetailReturned() {
                // Returning from a card detail shows an interstitial ad.
                adManager.showInterstitial(DetailSearchResultActivity.this);
            }

            @Override
            public void resetSelection() {
                clearSelection();
            }

            @Override
            public void reloadList() {
                refreshFragment();
            }
        });

        actionModeHelper.setUp(this, new CardListActionModeHelper.ActionListener() {
            @Override
            public void onSelectionStart() {
            }

            @Override
            public void onSelectionEnd() {
                // Leaving selection mode clears the selection.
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

        // The ad visibility callback is empty, so this screen changes nothing itself when ads are
        // switched on or off.
        adManager.init(this, true, new AdManager.AdVisibilityListener() {
            @Override
            public void setAdsEnabled(boolean status) {
            }
        });
    }

    private void clearSelection() {
        // The fragment is looked up on each call, and a missing fragment is skipped.
        CardListListener fragment = (CardListListener)getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.clearSelection();
        }
    }

    private void refreshFragment() {
        // Casts to the result fragment type, because reload is called on that type and not on
        // CardListListener.
        DetailSearchResultFragment fragment = (DetailSearchResultFragment)getSupportFragmentManager().findFragmentById(R.id
                .card_list_fragment);
        fragment.reload();
    }

    private void showSnackBar(String message) {
        CardListListener fragment = (CardListListener)getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.showSnackBar(message);
        }
    }

    private void leaveScreen() {
        // The edit helper finishes first, then the activity closes; back, the up arrow and the
        // error callback all come here.
        editHelper.finishEdit();
        finish();
    }

    @Override
    public void onUserStatus(final UserStatus user) {
        adManager.updateAdVisibility(user);
        actionModeHelper.setUserStatus(user);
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
        // The runnable passed to the error handler leaves this screen, where SearchResultActivity
        // passes null instead.
        errorHandler.showError(this, e,
        new Runnable() {
            @Override
            public void run() {
                leaveScreen();
            }
        });
    }

    @Override
    public void onSelectionChanged(boolean started, final List<SyncDataCard> cardList) {
        // Called both when selection starts and when it changes; started tells the helper which
        // case applies.
        actionModeHelper.beginSelection(toolbar, started, cardList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The error handler and ad manager see every result, even ones the edit helper then
        // consumes.
        errorHandler.handleActivityResult(requestCode, resultCode, data);
        adManager.onActivityResult(requestCode, resultCode, data);

        if (editHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        
        // A request code of 2001 that the edit helper did not consume reloads the result list.
        if (requestCode == 2001) {
            refreshFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Releases the ad manager after the activity itself is destroyed.
        adManager.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        // Ads pause and resume with the activity, after the lifecycle helper.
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
    }
}
