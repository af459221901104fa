/*
 * Shows the cards that match the chosen name and company initials; the list itself is the
 * InitialResultFragment at card_list_fragment. InitialHandler holds the current InitialStatus. The
 * title is built from that status, and the editor InitialActivity is opened with it under request
 * code 2; an OK result from the editor stores the new status and reloads both the list and the
 * title. Selection, batch correction and deletion, detail views and ads are delegated to helper
 * objects that are wired up in onCreate and fed the activity's lifecycle and results. Back, the
 * home button and the error callback all end in finishWithResult, which hands the current status
 * back in the result intent.
 */
package jp.calvavo.thebcm.initial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import error.ErrorHandler;

import ads.AdManager;

import cardlist.SyncErrorHandler;
import cardlist.CardListListener;
import cardlist.SyncCallbacks;

import initials.InitialStatus;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.list.CardListActionModeHelper;
import jp.calvavo.thebcm.list.CardListFragment;
import jp.calvavo.thebcm.util.CardListEditHelper;

/**
 * イニシャル検索の結果表示画面
 */
public class InitialResultActivity extends AppCompatActivity
      implements SyncErrorHandler, SyncCallbacks, AdManager.AdVisibilityListener {

    /**
     * Attached in onCreate, then told about each onPause and onResume.
     */
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();

    /** エラー表示のヘルパー */
    private ErrorHandler errorHandler = new ErrorHandler();

    /** イニシャル設定のヘルパー */
    private InitialHandler initialHandler = new InitialHandler();

    /** 広告のヘルパー */
    private AdManager adManager = new AdManager();

    /** アクションモードのヘルパー */
    private CardListActionModeHelper actionModeHelper = new CardListActionModeHelper();

    /** 修正・削除のヘルパー */
    private CardListEditHelper editHelper = new CardListEditHelper();

    /** ユーザー設定 */
    private UserStatus userStatus;

    /**
     * ButterKnife.bind fills this field in onCreate, and it must run before the toolbar is set as
     * the action bar.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * イニシャル編集画面を開く
     */
    private void startInitialActivity() {
        // The editor receives the user status, the counts and the current initials. Request code 2
        // is the one onActivityResult handles, and the transition animation is suppressed.
        Intent intent = new Intent(this, InitialActivity.class);
        intent.putExtra("userStatus", userStatus);
        intent.putExtra("countData", initialHandler.getCountData());
        intent.putExtra("initialStatus", initialHandler.getInitialStatus());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // リクエストコード2: イニシャル編集
        startActivityForResult(intent, 2);
    }

    /**
     * カードリストが表示されているなら選択を解除する
     */
    private void clearSelection() {
        // The fragment is cast to CardListListener. When none is attached, the call is skipped.
        CardListListener listener = (CardListListener) getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (listener != null) {
            listener.clearSelection();
        }
    }

    /**
     * カードリストが表示されているならスナックバーを隠す
     */
    private void hideSnackBar() {
        CardListListener listener = (CardListListener) getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (listener != null) {
            listener.hideSnackBar();
        }
    }

    /**
     * 設定の変化を伝えて画面終了
     */
    private void finishWithResult() {
        // The result intent carries the current initial status, and editHelper receives it before
        // finish.
        Intent intent = new Intent();
        intent.putExtra("initialStatus", initialHandler.getInitialStatus());
        editHelper.finishWithResult(intent);
        finish();
    }

    /**
     * カードリストを再読み込みしてタイトルを更新
     */
    private void reloadResults() {
        // reload makes the fragment fetch the status through getInitialStatus. The handler must
        // therefore hold the new status before this runs, as onActivityResult ensures.
        InitialResultFragment fragment
              = (InitialResultFragment) getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
        if (fragment != null) {
            fragment.reload();
        }
        updateTitle();
    }

    /**
     * 設定値をタイトルに入力
     */
    private void updateTitle() {
        // With only a name initial, the title is order_by_name, a full-width colon, the initial
        // and the line string. With both initials the two parts are joined by a full-width space,
        // and with neither the title is empty.
        StringBuffer buffer = new StringBuffer();
        String name = initialHandler.getInitialStatus().getNameInitial();
        String company = initialHandler.getInitialStatus().getCompanyInitial();
        if (name != null) {
            buffer.append(getString(R.string.order_by_name));
            buffer.append("：");
            buffer.append(name);
            buffer.append(getString(R.string.line));
        }
        if (name != null && company != null) {
            buffer.append("　");
        }
        if (company != null) {
            buffer.append(getString(R.string.order_by_company));
            buffer.append("：");
            buffer.append(company);
            buffer.append(getString(R.string.line));
        }
        getSupportActionBar().setTitle(buffer.toString());
    }

    //==================================================================
    // イベント受信
    //==================================================================

    /**
     * ユーザー設定の受信
     *
     * @param userStatus 受信したユーザー設定
     */
    @Override
    public void onUserStatus(UserStatus userStatus) {
        // The status is kept for the next editor launch and passed to the action-mode and ad
        // helpers.
        this.userStatus = userStatus;
        actionModeHelper.setUserStatus(userStatus);
        adManager.updateAdVisibility(userStatus);
    }

    /**
     * 処理中にエラーが発生したことを受信
     *
     * @param error 発生したエラー
     */
    @Override
    public void onError(Exception error) {
        // After the error is shown, the callback finishes with the current status as the result.
        errorHandler.showError(this, error, new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        });
    }

    /**
     * カードの選択が変わったこと受信
     *
     * @param started   選択が始まったらtrue
     * @param cards     選択されているカード全体
     */
    @Override
    public void onSelectionChanged(boolean started, List<SyncDataCard> cards) {
        // Receives every selected card, not just the one just tapped, so selection can cover all
        // of them.
        actionModeHelper.beginSelection(toolbar, started, cards);
    }

    //==================================================================
    // ActivityCallback
    //==================================================================

    /**
     * 別Activityからの応答を受信
     *
     * @param requestCode   送信時のリクエストコード
     * @param resultCode    応答コード
     * @param data          応答データ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // errorHandler and adManager see every result first. When editHelper reports that it
        // handled the result, the switch below is skipped.
        super.onActivityResult(requestCode, resultCode, data);

        // 各種ヘルパーに伝える
        errorHandler.handleActivityResult(requestCode, resultCode, data);
        adManager.onActivityResult(requestCode, resultCode, data);

        // 修正・削除ヘルパーが処理した応答
        if (editHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // その他の応答
        switch (requestCode) {
        case 2:
            // イニシャルからの応答
            InitialStatus status = data.getParcelableExtra("initialStatus");
            // The returned status is stored and passed to the handler for any result code. The
            // list and title reload only on RESULT_OK.
            initialHandler.setInitialStatus(status);
            initialHandler.onResultReturned(resultCode, false);

            // 正常に終了したらリロード
            if (resultCode == RESULT_OK) {
                reloadResults();
            }
            break;
        }
    }

    /**
     * 戻るボタンが押された
     */
    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced, so the current status is always returned to the
        // caller.
        finishWithResult();
    }

    /**
     * 画面起動イベント
     *
     * @param savedInstanceState 保存データなど
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_result);
        // Binding comes first because setSupportActionBar below needs the toolbar field.
        ButterKnife.bind(this);

        // 必須クラスの初期化
        lifecycleHelper.attach(this);   // オンメモリ設定
        setSupportActionBar(toolbar);
        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /*
         * イニシャル設定を初期化
         */
        initialHandler.init(this, savedInstanceState, false,
                new InitialHandler.Callback() {
                    @Override
                    public void onStartClicked() {
                        // Opens the editor, then hides the list's snack bar.
                        startInitialActivity();
                        hideSnackBar();
                    }

                    @Override
                    public void onMoreClicked() {
                        // 動作なし
                    }
                }
        );

        // タイトルを設定
        updateTitle();
        // The handler is marked ready once it is set up and the title is shown. The action-mode
        // listener clears this during a card selection and sets it again when the selection ends.
        initialHandler.setReady(true);

        // 広告を作成
        adManager.init(this, true, this);
        // The user status from the launching intent may be null. In that case ad visibility waits
        // for onUserStatus, and the action-mode helper receives the null value at the end of
        // onCreate.
        UserStatus userStatus = getIntent().getParcelableExtra("userStatus");
        this.userStatus = userStatus;
        if (userStatus != null) {
            adManager.updateAdVisibility(userStatus);
        }

        // 修正・削除を初期化
        editHelper.init(this, savedInstanceState, new CardListEditHelper.EditCallback() {
            @Override
            public void showMessage(String message) {
                // Messages go to the list's snack bar and are dropped when no list fragment is
                // attached.
                CardListFragment fragment =
                        (InitialResultFragment) getSupportFragmentManager().findFragmentById(R.id.card_list_fragment);
                if (fragment != null) {
                    fragment.showSnackBar(message);
                }
            }

            @Override
            public void onDetailReturned() {
                // An interstitial ad is offered each time a detail screen returns.
                adManager.showInterstitial(InitialResultActivity.this);
            }

            @Override
            public void resetSelection() {
                // resetSelection and reloadList map directly onto clearSelection and
                // reloadResults.
                clearSelection();
            }

            @Override
            public void reloadList() {
                reloadResults();
            }
        });

        // アクションモードを初期化
        actionModeHelper.setUp(this, new CardListActionModeHelper.ActionListener() {
            @Override
            public void onSelectionStart() {
                initialHandler.setReady(false);
            }

            @Override
            public void onSelectionEnd() {
                initialHandler.setReady(true);
                // Ending a selection restores the handler's readiness and also clears the list's
                // own selection.
                clearSelection();
            }


            @Override
            public void onCorrectSelected(ArrayList<SyncDataCard> cards) {
                // The selected cards are handed to editHelper for batch correction, or for batch
                // deletion below.
                editHelper.openCorrectBatch(cards);
            }

            @Override
            public void onDeleteSelected(ArrayList<SyncDataCard> cards) {
                editHelper.openDeleteBatch(cards);
            }
        });
        actionModeHelper.setUserStatus(userStatus);
    }

    /**
     * 画面終了イベント
     *
     * ・ヘルパーの解放
     */
    @Override
    protected void onDestroy() {
        // Only the initial handler and the ad manager are released here.
        super.onDestroy();

        // ヘルパーを解放
        initialHandler.release();
        adManager.onDestroy();
    }

    /**
     * 左上ボタンが押された
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home (up) button is handled; any other item goes to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 画面非表示イベント
     *
     * ・オンメモリでなくなることを通知
     * ・広告の一時中断
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Both helpers are paused after the superclass call and resumed in the same order in
        // onResume.
        lifecycleHelper.onPause();
        adManager.onPause();
    }

    /**
     * 画面表示イベント
     *
     * ・オンメモリで有ることを通知
     * ・広告の再開
     */
    @Override
    protected void onResume() {
        super.onResume();

        lifecycleHelper.onResume();
        // updateFabsSide runs on each resume, along with the lifecycle and ad calls.
        initialHandler.updateFabsSide();
        adManager.onResume();
    }

    //==================================================================
    // インスタンス保存
    //==================================================================

    /**
     * データの保存
     *
     * @param outState 保存先
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Handler and edit-helper state go into the bundle that their init calls read in onCreate
        // when the activity is re-created.
        super.onSaveInstanceState(outState);
        initialHandler.saveState(outState);
        editHelper.saveState(outState);
    }

    //==================================================================
    // SyncCallbacks
    //==================================================================

    /**
     * カードがタップされたことを通知
     *
     * @param shared    他アカウントの名刺ならtrue
     * @param data      カードデータの詳細
     */
    @Override
    public void onCardClicked(boolean shared, SyncData data) {
        // Each tapped card opens its detail; shared tells whether another account owns it.
        editHelper.openDetail(shared, data);
    }

    /**
     * Part of AdVisibilityListener; the flag is forwarded to the initial handler.
     */
    @Override
    public void setAdsEnabled(boolean enabled) {
        initialHandler.setAdsEnabled(enabled);
    }

    /**
     * 現在のイニシャル設定を取得
     *
     * @return 現在選択されているイニシャルの設定
     */
    public InitialStatus getInitialStatus() {
        // InitialResultFragment.reload reads the status through this method.
        return initialHandler.getInitialStatus();
    }

    @Override
    public void onSnackBarShown(boolean shown) {
        // The buttons move up while the snack bar is shown and back down when it hides.
        initialHandler.animateFabs(shown);
    }
}
