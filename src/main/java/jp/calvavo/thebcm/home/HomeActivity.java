/*
 * Runs the home screen: a toolbar with a side drawer, three sort tabs over a ViewPager of
 * card-list pages, and floating buttons driven by InitialHandler. onCreate binds the views, wires
 * each helper object to callbacks on this activity and calls reloadContent. reloadContent fetches
 * user status and card counts on syncTask in the background, passes them to the drawer, search,
 * ads and action-mode helpers, and at once shows the pager and reloads its pages. Other screens
 * are started with fixed request codes, and onActivityResult routes their results back, mostly
 * into reloadContent or reloadFirstPage. The shared state is userStatus, the home page index
 * stored in AppPreferences, and the loaders that onDestroy cancels.
 */
package jp.calvavo.thebcm.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import ads.AdManager;

import api.request.CardCountRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;
import api.request.UserStatusRequest;

import app.common.AnalyticsHandler;
import app.common.BackgroundTask;
import app.common.HandlerTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import app.common.Utils;

import app.preference.SettingFragment;

import cardlist.CardListListener;
import cardlist.SyncErrorHandler;
import cardlist.SyncCallbacks;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import error.ErrorHandler;
import error.ScannerAppException;

import pager.HomePagerAdapter;

import app.db.AppPreferences;

import initials.InitialStatus;

import upload.UploadException;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.camera.DummyCameraActivity;
import jp.calvavo.thebcm.camera.PreCameraActivity;
import jp.calvavo.thebcm.data.CountData;
import jp.calvavo.thebcm.data.InputCardItem;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.error.ErrorActivity;
import jp.calvavo.thebcm.info.InfoActivity;
import jp.calvavo.thebcm.initial.InitialActivity;
import jp.calvavo.thebcm.initial.InitialHandler;
import jp.calvavo.thebcm.initial.InitialResultActivity;
import jp.calvavo.thebcm.input.InputCardItemClient;
import jp.calvavo.thebcm.list.CardListActionModeHelper;
import jp.calvavo.thebcm.phone.PhoneCallGuideActivity;
import jp.calvavo.thebcm.recg.ImageProcessActivity;
import jp.calvavo.thebcm.scanner.ScanImageActivity;
import jp.calvavo.thebcm.scanner.ScannerLauncher;
import jp.calvavo.thebcm.search.DetailSearchActivity;
import jp.calvavo.thebcm.search.SearchBoxHandler;
import jp.calvavo.thebcm.search.SearchResultActivity;
import jp.calvavo.thebcm.setting.HelpActivity;
import jp.calvavo.thebcm.setting.SettingActivity;
import jp.calvavo.thebcm.util.CardListEditHelper;

import org.json.JSONException;

/**
 * The card-list pages call back through SyncErrorHandler and SyncCallbacks for selection changes,
 * card clicks, errors and snackbar visibility, and this activity forwards each one to the matching
 * helper.
 */
public class HomeActivity extends AppCompatActivity implements SyncErrorHandler, SyncCallbacks{

    /**
     * Bound by ButterKnife.bind in onCreate, so it is null before that call; showProgress and
     * showContent toggle it opposite to progressView.
     */
    @BindView(R.id.content)
    @SuppressLint("NonConstantResourceId")
    ViewGroup contentView;

    @BindView(R.id.progress)
    @SuppressLint("NonConstantResourceId")
    ViewGroup progressView;

    @BindView(R.id.toolbar)
    @SuppressLint("NonConstantResourceId")
    Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    @SuppressLint("NonConstantResourceId")
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @BindView(R.id.tab_layout)
    @SuppressLint("NonConstantResourceId")
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    @SuppressLint("NonConstantResourceId")
    ViewPager viewPager;

    @BindView(R.id.tab_underline)
    @SuppressLint("NonConstantResourceId")
    ImageView tabUnderlineView;

    /**
     * Created in onCreate, after the field initializers run, so it is null until then. It supplies
     * the saved home page index, HTTP sessions, the share flag and cookie clearing.
     */
    private AppPreferences sessionManager;
    private SearchBoxHandler searchHelper = new SearchBoxHandler();
    private InitialHandler initialHandler = new InitialHandler();
    /**
     * The one BackgroundTask that both loadUserData and logout run on; onDestroy cancels it.
     */
    private BackgroundTask syncTask = new HandlerTask();
    private ErrorHandler errorHandler = new ErrorHandler();
    /**
     * Its callback, attached in onCreate, reports whether the app stayed in the background too
     * long, and the activity then shows an error screen or reloads.
     */
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();
    private ScannerLauncher scanHelper = new ScannerLauncher();
    private CardListActionModeHelper cardListActionModeHelper = new CardListActionModeHelper();
    private InputCardItemClient inputHelper = new InputCardItemClient();
    private AdManager adManager = new AdManager();
    /**
     * Stays null until the first successful load in loadUserData. While null, the search menu item
     * does nothing, and null is what gets passed as the userStatus extra to other screens.
     */
    private UserStatus userStatus = null;
    private CardListEditHelper cardListEditHelper = new CardListEditHelper();
    private AnalyticsHandler analyticsHelper = new AnalyticsHandler();

    /**
     * Both loaders are replaced on every loadUserData call, so each load gets fresh executors;
     * onDestroy cancels only userStatusLoader.
     */
    private MobileLoginExecutor<UserStatus> userStatusLoader;
    private MobileLoginExecutor<CountData> countDataLoader;

    /**
     * Built once in onCreate and reused; drawer item 4 shows it, and its positive button calls
     * logout.
     */
    private AlertDialog alertDialog;
    /**
     * Kept so that showContent can remove the listener added by the previous call before it adds a
     * new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    private void openDetailSearch() {
        Intent intent = new Intent(this, DetailSearchActivity.class);
        // Request code 13 shares the branch of code 1 in onActivityResult: on RESULT_OK, the
        // "updated" extra chooses between a full reload and a first-page reload.
        startActivityForResult(intent, 13);
    }

    private void openDummyCamera() {
        Intent intent = new Intent(this, DummyCameraActivity.class);
        // Shares request code 7 with openCamera, so a successful dummy capture also goes on to
        // openImageProcess.
        startActivityForResult(intent, 7);
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivityForResult(intent, 5);
    }

    private void openImageProcess() {
        Intent intent = new Intent(this, ImageProcessActivity.class);
        // The code 8 result goes back to the camera when its "retake" extra is true; otherwise a
        // RESULT_OK falls through to the reloadContent at the end of onActivityResult.
        startActivityForResult(intent, 8);
    }

    private void openInfo() {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivityForResult(intent, 4);
    }

    private void openInitial() {
        Intent intent = new Intent(this, InitialActivity.class);
        // The count data is null from the moment reloadContent clears it until loadUserData
        // succeeds, so a tap in that window passes a null countData.
        intent.putExtra("countData", initialHandler.getCountData());
        intent.putExtra("userStatus", userStatus);
        intent.putExtra("initialStatus", initialHandler.getInitialStatus());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 10);
    }

    /**
     * Request code 6: the returned initialStatus is stored even when the screen is cancelled, but
     * only RESULT_OK goes on to handleUpdateResult.
     */
    private void openInitialResult() {
        Intent intent = new Intent(this, InitialResultActivity.class);
        intent.putExtra("initialStatus", initialHandler.getInitialStatus());
        intent.putExtra("countData", initialHandler.getCountData());
        intent.putExtra("userStatus", userStatus);
        startActivityForResult(intent, 6);
    }

    private void openMoreFabs() {
        Intent intent = new Intent(this, MoreFabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("userStatus", userStatus);
        // Request code 9: the "function" extra of an OK result chooses the camera, the dummy
        // camera, or a scan for any other value.
        startActivityForResult(intent, 9);
    }

    private void showPhoneCallGuide() {
        // Starts the guide only while the phone-call-guide setting is off; onCreate calls this
        // only on a fresh start, not on recreation.
        if (!SettingFragment.isPhoneCallGuide(HomeActivity.this)) {
            Intent intent = new Intent(this, PhoneCallGuideActivity.class);
            intent.putExtra("new", true);
            startActivityForResult(intent, 14);
        }
    }

    private void openCamera() {
        Intent intent = new Intent(this, PreCameraActivity.class);
        startActivityForResult(intent, 7);
    }

    private void showErrorInBackground() {
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("message", getString(R.string.message_long_background));
        intent.putExtra("button", getString(R.string.button_long_background));
        // Request code 2001: only RESULT_OK reloads content, and any other result leaves the
        // screen as it was.
        startActivityForResult(intent, 2001);
    }

    private void openScanImage(ArrayList<String> files, boolean fromScanCenter) {
        Intent intent = new Intent(this, ScanImageActivity.class);
        // The "duplex" extra carries fromScanCenter. On return, code 12 reloads content only on
        // RESULT_OK.
        intent.putExtra("duplex", fromScanCenter);
        intent.putExtra("files", files);
        startActivityForResult(intent, 12);
    }

    private void openSearchResult(String query) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("userStatus", userStatus);
        // Request code 1: an OK result goes through handleUpdateResult with the "updated" extra.
        startActivityForResult(intent, 1);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        // Request code 3: RESULT_OK reloads everything, for example after settings that affect
        // what is fetched.
        startActivityForResult(intent, 3);
    }

    private void clearSelection() {
        FragmentManager manager = getSupportFragmentManager();
        // Looks up the fragment of the visible page; it is null when that page has not been
        // created yet, and then nothing happens.
        CardListListener listener = (CardListListener) Utils.getPagerFragment(manager, viewPager,
                (FragmentPagerAdapter) viewPager.getAdapter(), viewPager.getCurrentItem());
        if (listener != null) {
            listener.clearSelection();
        }
    }

    private void hideSnackBar() {
        FragmentManager manager = getSupportFragmentManager();
        CardListListener listener = (CardListListener) Utils.getPagerFragment(manager, viewPager,
                (FragmentPagerAdapter) viewPager.getAdapter(), viewPager.getCurrentItem());
        if (listener != null) {
            listener.hideSnackBar();
        }
    }

    /**
     * For example, an intent with updated=true triggers reloadContent, which refetches status and
     * counts and reloads all pages. A null intent, or one without the extra, reloads only page 0.
     */
    private void handleUpdateResult(Intent result, String name) {
        boolean updated = result != null ? result.getBooleanExtra(name, false) : false;
        if (updated) {
            reloadContent();
        } else {
            reloadFirstPage();
        }
    }

    private void reloadContent() {
        // Clears the counts first so stale numbers are not passed on while the new load runs.
        // loadUserData returns at once, so showContent below runs before the data arrives.
        initialHandler.setCountData(null);
        loadUserData();
        showContent(sessionManager.getHomePage());
    }

    private void reloadFirstPage() {
        FragmentManager manager = getSupportFragmentManager();
        // Always reloads page 0, whichever page is currently shown.
        CardListListener listener = (CardListListener) Utils.getPagerFragment(manager, viewPager,
                (FragmentPagerAdapter) viewPager.getAdapter(), 0);
        if (listener != null) {
            listener.reload();
        }
    }

    private void loadUserData() {
        userStatusLoader = new MobileLoginExecutor<UserStatus>();
        countDataLoader = new MobileLoginExecutor<CountData>();
        // run executes the status request and then the count request in sequence on the background
        // side. If the first throws, the second is never sent, and onError handles the exception
        // instead of onSuccess.
        syncTask.execute(new BackgroundTask.TaskCallback() {

            // These fields shadow the activity's userStatus, so the results reach the activity
            // only when onSuccess copies them.
            private UserStatus userStatus;
            private CountData countData;

            @Override
            public void onStart() {
                // The drawer fragment may not be attached yet, so progress is shown only when it
                // is found.
                DrawerFragment fragment = (DrawerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.drawer);
                if (fragment != null) {
                    fragment.showProgress(true);
                }
            }

            @Override
            public void run() throws ApiException, ConflictException, ForbiddenException,
                    BadRequestException, NotFoundException, CardException, LicenseException,
                    UnauthorizedException, ParseException, JSONException, UploadException {
                // Each request gets its own session from createHttpSession. The factory builds the
                // request from the address, app version and cookies that the executor supplies.
                userStatus = userStatusLoader.execute(sessionManager.createHttpSession(),
                        new RequestFactory<UserStatus>() {
                            @Override
                            public CsrfRequest<UserStatus> create(InetSocketAddress address,
                                                                  String appVersion, List<String> cookies) {
                                return new UserStatusRequest(address, appVersion, cookies);
                            }
                        });
                countData = countDataLoader.execute(sessionManager.createHttpSession(),
                        new RequestFactory<CountData>() {
                            @Override
                            public CsrfRequest<CountData> create(InetSocketAddress address,
                                                                 String appVersion, List<String> cookies) {
                                // The share flag is read when the request is built on the
                                // background side, so a change to it is picked up on the next
                                // load.
                                return new CardCountRequest(address, appVersion, cookies,
                                        sessionManager.isShareEnabled());
                            }
                        });
            }

            @Override
            public void onError(Exception ex) {
                // The drawer gets a null status, and the exception then goes through the
                // activity's onError, so an UnauthorizedException offers logout.
                updateDrawer(null);
                HomeActivity.this.onError(ex);
            }

            @Override
            public void onSuccess() {
                // The explicit HomeActivity.this is needed because the callback's own userStatus
                // field shadows the activity field.
                HomeActivity.this.userStatus = userStatus;
                updateDrawer(userStatus);
                cardListActionModeHelper.setUserStatus(userStatus);
                initialHandler.setCountData(countData);
                searchHelper.updateDetailVisibility(userStatus);
                adManager.updateAdVisibility(userStatus);
            }
        });
    }

    private void updateDrawer(UserStatus userStatus) {
        // A new click listener is passed with every status update. Each click closes the drawers
        // before it acts.
        DrawerFragment fragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.drawer);
        if (fragment != null) {
            fragment.showUserStatus(userStatus,
                    new DrawerFragment.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            drawerLayout.closeDrawers();
                            // Drawer items: home, info, settings, help, logout
                            if (position == 0) {
                                reloadContent();
                            } else if (position == 1) {
                                openInfo();
                            } else if (position == 2) {
                                openSettings();
                            } else if (position == 3) {
                                openHelp();
                            } else if (position == 4) {
                                // The isShowing check keeps a second tap from showing the same
                                // dialog again.
                                if (!alertDialog.isShowing()) {
                                    alertDialog.show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Cookies are cleared off the main thread. On success the call service is turned off and
     * RESULT_OK is returned to the caller. A failure goes through onError, so an UnauthorizedException
     * offers logout again.
     */
    private void logout() {
        syncTask.execute(new BackgroundTask.TaskCallback() {
            @Override
            public void onStart() {
                // Hides the content behind the progress view while the cookies are being cleared.
                showProgress();
            }

            @Override
            public void run() {
                sessionManager.clearCookies();
            }

            @Override
            public void onError(Exception ex) {
                HomeActivity.this.onError(ex);
            }

            @Override
            public void onSuccess() {
                Utils.toggleCallService(HomeActivity.this, false);
                // Reports RESULT_OK to whichever activity started this one, and finish ends the
                // home screen.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    public void showContent(int itemId) {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        Utils.noOp(viewPager);
        // The adapter is created only on the first call; later reloads keep it, along with its
        // fragments.
        if (viewPager.getAdapter() == null) {
            HomePagerAdapter adapter = new HomePagerAdapter(
                    getSupportFragmentManager());
            viewPager.setAdapter(adapter);
        }
        // Jumps to the page index passed in, which reloadContent reads from the saved home page.
        viewPager.setCurrentItem(itemId);
        // Each reload replaces the listener, so a page change is handled (and logged) once.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
                // While swiping, both the page at position and the next one can be partly on
                // screen, so the pinned header is updated on each of them that exists.
                FragmentManager manager = getSupportFragmentManager();
                CardListListener fragment1 = (CardListListener) Utils.getPagerFragment(manager,
                        viewPager, (FragmentPagerAdapter) viewPager.getAdapter(), position);
                CardListListener fragment2 = (CardListListener) Utils.getPagerFragment(manager,
                        viewPager, (FragmentPagerAdapter) viewPager.getAdapter(),
                        position + 1);
                if (fragment1 != null) {
                    fragment1.updatePinnedHeader();
                }
                if (fragment2 != null) {
                    fragment2.updatePinnedHeader();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle, that is any state but idle, calls clearSelection and then
                // hideSnackBar on the current page.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    clearSelection();
                    hideSnackBar();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected page so the next reloadContent, and the next launch, open on
                // it.
                sessionManager.setHomePage(position);
                analyticsHelper.logListSelected(position);
            }
        });
        // The bound of 3 matches the three tabs added in onCreate. Pages that are not created yet
        // return null and are skipped.
        for (int i = 0; i < 3; i++) {
            FragmentManager manager = getSupportFragmentManager();
            CardListListener listener = (CardListListener) Utils.getPagerFragment(manager,
                    viewPager, (FragmentPagerAdapter) viewPager.getAdapter(), i);
            if (listener != null) {
                listener.reload();
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean started, List<SyncDataCard> cards) {
        // Passes the toolbar to the action-mode helper, which starts or ends the selection mode
        // for the given cards.
        cardListActionModeHelper.beginSelection(toolbar, started, cards);
    }

    @Override
    public void onCardClicked(boolean shared, final SyncData selectedCard) {
        // Request code 2: an OK result shows an interstitial ad, and the "updated" extra then
        // decides how much to reload.
        Intent intent = DetailActivity.createIntent(this, shared, selectedCard,
                false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onUserStatus(UserStatus userStatus) {
        //NO OP
    }

    @Override
    public void onError(final Exception ex) {
        // Only UnauthorizedException gets a follow-up action (logout). Other errors are shown with no
        // action.
        errorHandler.showError(this, ex,
                ex instanceof UnauthorizedException ? new Runnable() {
                    @Override
                    public void run() {
                        logout();
                    }
                } : null);
    }

    /**
     * Shown on the current page only; nothing is shown if that page's fragment does not exist.
     */
    private void showSnackBar(String message) {
        FragmentManager manager = getSupportFragmentManager();
        CardListListener listener = (CardListListener) Utils.getPagerFragment(manager, viewPager,
                (FragmentPagerAdapter) viewPager.getAdapter(), viewPager.getCurrentItem());
        if (listener != null) {
            listener.showSnackBar(message);
        }
    }

    /**
     * Every result goes to errorHandler and adManager first. Then the search, scan and edit
     * helpers may claim it and stop the chain. Only codes 8 (OK, no retake) and 12 (OK) reach the
     * reloadContent() at the end. Codes with no branch, such as 4, 5 and 14, return without
     * reloading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Both of these see every result, whether or not a later branch claims it.
        errorHandler.handleActivityResult(requestCode, resultCode, result);
        adManager.onActivityResult(requestCode, resultCode, result);
        if (searchHelper.handleActivityResult(requestCode, resultCode, result)) {
            return;
        } else if (scanHelper.onActivityResult(requestCode, resultCode, result)) {
            return;
        } else if (cardListEditHelper.onActivityResult(requestCode, resultCode, result)) {
            return;
        } else if (requestCode == 6) {
            // The buttons are shown again for any result code, before it is checked.
            initialHandler.showFabs();
            if (result != null) {
                InitialStatus initialStatus = result
                        .getParcelableExtra("initialStatus");
                initialHandler.setInitialStatus(initialStatus);
            }
            if (resultCode != RESULT_OK) {
                return;
            }
            handleUpdateResult(result, "updated");
            return;
        } else if (2001 == requestCode) {
            if (resultCode == RESULT_OK) {
                reloadContent();
            }
            return;
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            reloadContent();
            return;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            adManager.showInterstitial(this);
            handleUpdateResult(result, "updated");
            return;
        } else if ((requestCode == 1 && resultCode == Activity.RESULT_OK) ||
                (requestCode == 13 && resultCode == Activity.RESULT_OK)) {
            handleUpdateResult(result, "updated");
            return;
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            openImageProcess();
            return;
        } else if (requestCode == 8) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            boolean retake = result != null ? result.getBooleanExtra("retake", false) : false;
            if (retake) {
                openCamera();
                return;
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && result != null) {
                if ("camera".equals(result.getStringExtra("function"))) {
                    openCamera();
                } else if ("dummyCamera".equals(result.getStringExtra("function"))) {
                    openDummyCamera();
                } else {
                    startScan();
                }
            }
            // The button state is reset for every code 9 result, cancelled ones included.
            initialHandler.resetState();
            return;
        } else if (requestCode == 10) {
            InitialStatus status = result
                    .getParcelableExtra("initialStatus");
            initialHandler.setInitialStatus(status);
            // The result code is handed to initialHandler before the result screen is opened, and
            // only RESULT_OK opens it.
            initialHandler.onResultReturned(resultCode, true);
            if (resultCode == RESULT_OK) {
                openInitialResult();
            }
            return;
        } else if (requestCode == 12) {
            if (resultCode != RESULT_OK) {
                return;
            }
        } else {
            return;
        }
        reloadContent();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search box, then an open drawer. Only when neither applies does it
        // clear the background time in lifecycleHelper and run the default handling.
        if (searchHelper.handleBackPressed()) {
            return;
        } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
            return;
        } else {
            lifecycleHelper.clearBackgroundTime();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before any helper touches them, and
        // sessionManager must exist before analytics reads the home page and before reloadContent
        // runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        syncTask.onStop();
        sessionManager = new AppPreferences(this);

        analyticsHelper.init(this);
        analyticsHelper.logListSelected(sessionManager.getHomePage());

        lifecycleHelper.attachCallback(this, new LifecycleProtector.ProtectorCallback() {
            @Override
            public void onPrivacyResult(boolean backgroundTooLong) {
                // Too long in the background opens the error screen (code 2001, whose OK result
                // reloads); otherwise the content is reloaded at once.
                if (backgroundTooLong) {
                    showErrorInBackground();
                } else {
                    reloadContent();
                }
            }
        });
        scanHelper.init(this, true, new ScannerLauncher.ScanResultListener() {
            @Override
            public void onFilesScanned(ArrayList<String> files, boolean fromScanCenter) {
                // Scanned files go to the scan image screen under code 12, and the scanner in use
                // is logged.
                openScanImage(files, fromScanCenter);
                analyticsHelper.logScanner(sessionManager.getScanner());
            }
        });
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // This listener replaces any other drawer listener, and the toggle is not registered as
        // one, so each event is forwarded to drawerToggle by hand to keep the indicator animating.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                drawerToggle.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerToggle.onDrawerClosed(view);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                drawerToggle.onDrawerStateChanged(newState);
                // Starting to drag the drawer ends any selection and hides the snackbar on the
                // current page.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    clearSelection();
                    hideSnackBar();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerToggle.onDrawerSlide(drawerView, slideOffset);
                // The buttons fade three times faster than the drawer opens. For example,
                // slideOffset 0 gives 1, 0.2 gives 0.4, and anything from about 0.34 upward is
                // clamped to 0.
                float alpha = 1 - slideOffset * 3;
                alpha = alpha < 0 ? 0 : alpha;
                initialHandler.setFabsAlpha(alpha);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tabLayout.setTabTextColors(getResources().getColor(R.color.primary_light),
                getResources().getColor(R.color.primary));
        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.order_by_last_view));
        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.order_by_name));
        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.order_by_company));
        // Swipes move the tab indicator through this listener, and tab taps move the pager through
        // the tab listener below, which keeps the two in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager scrolls smoothly to the tapped tab's page.
                viewPager.setCurrentItem(tab.getPosition(), true);
                hideSnackBar();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Receiving savedInstanceState lets the handler restore its state, which saveState writes
        // in onSaveInstanceState.
        initialHandler.init(this, savedInstanceState, true, new InitialHandler.Callback() {
            @Override
            public void onMoreClicked() {
                openMoreFabs();
                hideSnackBar();
            }

            @Override
            public void onStartClicked() {
                openInitial();
                hideSnackBar();
            }
        });
        // The buttons show once the count data has loaded; the search box and the selection turn
        // them off again.
        initialHandler.setReady(true);
        searchHelper.init(this, savedInstanceState,
                SearchBoxHandler.SearchMode.STANDALONE,
                new SearchBoxHandler.SearchBoxListener() {
                    @Override
                    public void onShown() {
                        // While the search box is open, the floating buttons are kept off and the
                        // snackbar is hidden.
                        initialHandler.setReady(false);
                        hideSnackBar();
                    }

                    @Override
                    public void onHidden() {
                        initialHandler.setReady(true);
                    }

                    @Override
                    public void onBackRequested() {
                        //NO OP
                    }

                    @Override
                    public void onQuerySubmitted(String query) {
                        openSearchResult(query);
                    }

                    @Override
                    public void onDetailRequested() {
                        openDetailSearch();
                    }
                });
        // The logout confirmation is built once here; the cancel button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_logout);
        builder.setMessage(R.string.message_logout);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //NO OP
            }
        });
        alertDialog = builder.create();
        reloadContent();
        // The client asks for loading through onLoading, which calls loadItems. A load error is
        // shown with finish as its action, so confirming it closes the home screen.
        inputHelper.start(this, new InputCardItemClient.LoadCallback() {
            @Override
            public void onLoaded(List<InputCardItem> items) {

            }

            @Override
            public void onError(Exception ex) {
                errorHandler.showError(HomeActivity.this, ex, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onLoading() {
                inputHelper.loadItems();
            }
        });
        adManager.init(this, true, new AdManager.AdVisibilityListener() {
            @Override
            public void setAdsEnabled(boolean visible) {
                // Ad visibility is forwarded to initialHandler, which receives it through
                // setAdsEnabled.
                initialHandler.setAdsEnabled(visible);
            }
        });
        // Edits made from the list report back here: messages appear as a snackbar on the current
        // page, and finished edits reload everything.
        cardListEditHelper.init(this, savedInstanceState, new CardListEditHelper.EditCallback() {
            @Override
            public void showMessage(String message) {
                showSnackBar(message);
            }

            @Override
            public void resetSelection() {
                clearSelection();
            }

            @Override
            public void reloadList() {
                reloadContent();
            }

            @Override
            public void onDetailReturned() {
                //NO OP
            }
        });
        cardListActionModeHelper.setUp(this, new CardListActionModeHelper.ActionListener() {
            @Override
            public void onSelectionStart() {
                // While cards are selected, the buttons are off and the tabs and underline are
                // INVISIBLE, which keeps their layout space; onSelectionEnd restores all three and
                // clears the page selection.
                initialHandler.setReady(false);
                tabLayout.setVisibility(View.INVISIBLE);
                tabUnderlineView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSelectionEnd() {
                initialHandler.setReady(true);
                tabLayout.setVisibility(View.VISIBLE);
                tabUnderlineView.setVisibility(View.VISIBLE);
                clearSelection();
            }

            @Override
            public void onCorrectSelected(ArrayList<SyncDataCard> cards) {
                // Batch corrections and deletions of the selected cards are started by
                // cardListEditHelper, whose results it claims in onActivityResult.
                cardListEditHelper.openCorrectBatch(cards);
            }

            @Override
            public void onDeleteSelected(ArrayList<SyncDataCard> cards) {
                cardListEditHelper.openDeleteBatch(cards);
            }
        });
        // The guide is shown only when the activity starts fresh, not when it is recreated from
        // saved state.
        if (savedInstanceState == null) {
            showPhoneCallGuide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // userStatusLoader is null until loadUserData has run once, so it is checked before being
        // cancelled.
        if (userStatusLoader != null) {
            userStatusLoader.cancel();
        }
        syncTask.cancel();
        initialHandler.release();
        inputHelper.stop();
        adManager.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button, which opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            hideSnackBar();
            return true;
        } else if (item.getItemId() == R.id.search) {
            // Search opens only once user status has loaded, but the item counts as handled either
            // way.
            if (userStatus != null) {
                drawerLayout.closeDrawers();
                searchHelper.setShown(true);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lifecycleHelper.onPause is skipped while the activity is finishing, so it is called only
        // when the activity is left alive in the background.
        if (!isFinishing()) {
            lifecycleHelper.onPause();
        }
        adManager.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // A ScannerAppException from scanHelper is shown through errorHandler instead of
        // propagating out of the callback.
        try {
            scanHelper.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        } catch (ScannerAppException ex) {
            errorHandler.showError(this, ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        initialHandler.updateFabsSide();
        scanHelper.restorePfuResults();
        adManager.onResume();
        // The call service is set from the setting on every resume, after logout turned it off or
        // the setting changed elsewhere.
        Utils.toggleCallService(this, SettingFragment.isPhoneCall(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both helpers read these values back in their init calls in onCreate.
        searchHelper.saveState(outState);
        initialHandler.saveState(outState);
    }

    @Override
    public void onSnackBarShown(boolean shown) {
        // The floating buttons move when a page shows or hides its snackbar.
        initialHandler.animateFabs(shown);
    }

    private void startScan() {
        // The dummy branch builds 12 paths (4 files added in each of 3 passes) and marks them as
        // duplex. The real branch lets scanHelper check the permission first, and any
        // ScannerAppException is shown.
        if (scanHelper.isDummy()) {
            // Dummy scanner: feed the fixture images instead of scanning
            ArrayList<String> files = new ArrayList<String>();
            for (int i = 0; i < 3; i++) {
                files.add("/mnt/sdcard/TBM_fixture/1.jpg");
                files.add("/mnt/sdcard/TBM_fixture/2.jpg");
                files.add("/mnt/sdcard/TBM_fixture/3.jpg");
                files.add("/mnt/sdcard/TBM_fixture/4.jpg");
            }
            openScanImage(files, true);
        } else {
            try {
                scanHelper.checkPermissionAndScan();
            } catch (ScannerAppException ex) {
                errorHandler.showError(HomeActivity.this, ex);
            }
        }
    }
}
