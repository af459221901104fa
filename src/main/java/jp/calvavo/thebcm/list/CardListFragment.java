/*
 * Shows a paged, selectable list of cards from a server search, with a pinned section header and a
 * slide-in snack bar. Subclasses supply the search request, its parameters, an optional header
 * row, the section indexer and the limit message. loadCards runs on taskRunner: on the first page
 * it also fetches the user status, then it requests 100 cards starting at loadedCount, and
 * onSuccess merges them into the shared CardSelection, capped at 500, and updates the adapter. The
 * scroll listener calls loadCards again once the last row is visible, no task is running and
 * loadedCount is below totalCount, while reload cancels the requests and resets the counters
 * before loading from zero. The card list and counters are fields of the fragment, so they outlive
 * onDestroyView, and onCreateView rebuilds the footer state from them.
 */
package jp.calvavo.thebcm.list;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.BackgroundTask;
import app.common.HandlerTask;
import app.common.Utils;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;
import api.request.SyncOperation;
import api.request.UserStatusRequest;

import app.db.AppPreferences;

import list.ThumbnailLoader;

import upload.UploadException;

import cardlist.CardListListener;
import cardlist.CardSelection;
import cardlist.SectionIndexer;
import cardlist.SyncCallbacks;
import cardlist.SyncErrorHandler;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.CardList;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;

import org.json.JSONException;

/**
 * Param is the search parameter type that createSearchParam builds and the operation from
 * createSearchRequest receives.
 */
public abstract class CardListFragment<Param> extends Fragment implements CardListListener {

    // view binding
    @BindView(R.id.list)
    ListView listView;
    @BindView(R.id.remain_index)
    TextView remainIndexView;
    @BindView(R.id.snack_bar)
    TextView snackBarView;
    @BindString(R.string.message_do_not_check)
    String messageDoNotCheck;
    /**
     * Pixel size of the R.dimen.dp resource, read with getDimension by the binding; it scales the
     * snack bar's slide distance.
     */
    @BindDimen(R.dimen.dp)
    float dp;

    private ObjectAnimator snackBarAnimator;
    private View rootView;

    private BackgroundTask taskRunner = new HandlerTask();
    private CardListAdapter adapter;
    private AppPreferences accountSession;

    private SyncOperation<Param> searchRequest;
    private MobileLoginExecutor<UserStatus> userStatusRequest;

    /**
     * Holds the cards, their sync data, the selection and the owner label; the adapter shares it,
     * and it survives view recreation.
     */
    private CardSelection cardList = new CardSelection();
    /**
     * Number of cards kept so far, which is also the offset of the next page request.
     */
    private int loadedCount = 0;
    /**
     * Integer.MAX_VALUE means the end is not yet known; it becomes loadedCount once a final batch
     * arrives, which stops scroll-triggered loads.
     */
    private int totalCount = Integer.MAX_VALUE;
    /**
     * True once the 500-card cap cut a batch short; onCreateView then shows the limit message
     * instead of the loading footer.
     */
    private boolean endReached = false;

    private ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

    // 見出しのオフセット
    private int remainIndexOffset = 0;
    /**
     * Card index of the first visible row, with any header row left out; set in onScroll.
     */
    private int firstVisibleIndex = 0;
    private SectionIndexer indexProvider = null;

    private boolean snackBarShown = false;
    private Runnable snackBarDelayRunnable = new Runnable() {

        @Override
        public void run() {
            snackBarShown = true;
        }
    };

    /**
     * The parameter is built before the task starts, so its offset is loadedCount at call time.
     * New request objects replace the old ones, so reload and onDestroyView cancel the latest
     * pair.
     */
    private void loadCards() {

        final Param param =
                createSearchParam(accountSession.isShareEnabled(),
                        loadedCount, 100);

        userStatusRequest = new MobileLoginExecutor<>();
        searchRequest = createSearchRequest();

        taskRunner.execute(new BackgroundTask.TaskCallback() {

            private CardList result = null;
            private UserStatus userStatus = null;

            @Override
            public void onStart() {

            }

            @Override
            public void run() throws ApiException, ConflictException,
                    ForbiddenException, BadRequestException, NotFoundException,
                    CardException, LicenseException,
                    UnauthorizedException, ParseException, JSONException, UploadException {

                // 初回のみユーザーステータスを取得
                if (loadedCount == 0) {
                    // The factory builds a UserStatusRequest from the address, app version and
                    // cookies that the executor supplies.
                    userStatus = userStatusRequest.execute(accountSession.createHttpSession(), new RequestFactory<UserStatus>() {
                        @Override
                        public CsrfRequest<UserStatus> create(InetSocketAddress address, String appVersion,
                                List<String> cookies) {
                            return new UserStatusRequest(address, appVersion, cookies);
                        }
                    });
                }

                result = searchRequest.execute(param, accountSession.createHttpSession());
            }

            @Override
            public void onSuccess() {

                // ビューが破棄済みの場合は何もしない
                if (adapter == null || listView == null) {
                    return;
                }

                // Set when this page ends the list, either because it is short or because the cap
                // cut it; it fixes totalCount at the end.
                boolean finalBatch = false;

                // 取得件数が1回分に満たない場合は最後の読み込み
                boolean noCards = result.getCardlist().size() == 0
                        || result.getCardlist().size() < 100;

                // For example, 100 cards returned means more may follow, while 37 means this is
                // the last page and the loading footer goes away.
                if (noCards) {

                    finalBatch = true;
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                }

                for (Card item : result.getCardlist()) {

                    // For example, with 450 cards held and a page of 100, the first 50 are added,
                    // and the 51st ends loading with the limit message.
                    if (cardList.getCardCount() < 500) {

                        // Each card is stored with the sync data that the response holds for its
                        // sync id.
                        SyncData syncData = result.getSyncData(item.getSync_id());
                        cardList.addCard(item, syncData);

                    } else {

                        // 上限を超えた場合
                        adapter
                                .setLoading(false);
                        adapter.setLimitMessage(getMaxCardsMessage());
                        adapter.notifyDataSetChanged();

                        // endReached keeps the limit message across view recreation, and
                        // finalBatch stops further paging.
                        endReached = true;
                        finalBatch = true;
                        break;
                    }
                }

                // userStatus is only fetched on the first page, so the label is set and the
                // activity notified once per load sequence.
                if (userStatus != null) {
                    cardList.setLabel(userStatus.getUsername());
                    notifyUserStatus(userStatus);
                }

                // The next offset is the number of cards actually kept, not the number returned.
                loadedCount = cardList.getCardCount();
                adapter.notifyDataSetChanged();

                if (finalBatch) {
                    // When the counts are equal, the scroll listener stops loading and
                    // onCreateView shows no loading footer.
                    totalCount = loadedCount;
                }
            }

            @Override
            public void onError(Exception e) {
                // The hosting activity must implement SyncErrorHandler or the cast throws; when
                // the fragment is detached, getActivity is null and the error is dropped.
                SyncErrorHandler handler = (SyncErrorHandler) getActivity();
                if (handler != null) {
                    handler.onError(e);
                }
            }
        });
    }

    /**
     * Cancels the in-flight requests and drops the view references, while the card list and
     * counters stay for the next onCreateView. Results that still arrive are caught by onSuccess's
     * null check on adapter and listView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        thumbnailLoader.detachView();

        if (userStatusRequest != null) {
            userStatusRequest.cancel();
        }

        if (searchRequest != null) {
            searchRequest.cancel();
        }

        rootView = null;
        listView = null;
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail loading follows the visible lifecycle: paused here, resumed in onResume.
        thumbnailLoader.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        thumbnailLoader.resume();
    }

    /**
     * スナックバーにメッセージを表示
     *
     * @param text 表示するメッセージ
     */
    @Override
    public void showSnackBar(String text) {

        // Slides the snack bar up by dp * 48 pixels over 300 ms and reports true through
        // onSnackBarShown. While the bar is shown, new text is ignored rather than swapped in.
        if (!snackBarShown) {

            // スナックバーを表示
            snackBarView.setText(text);
            snackBarView.setVisibility(View.VISIBLE);

            // アニメーション中止
            if (snackBarAnimator != null) {
                // Cancels a hide animation that is still running, so the two animators do not both
                // drive translationY.
                snackBarAnimator.cancel();
            }

            snackBarAnimator = ObjectAnimator.ofFloat(snackBarView, View.TRANSLATION_Y,
                    dp * 48, 0);
            snackBarAnimator.setDuration(300);
            snackBarAnimator.start();
            // Set at once rather than when the animation ends, so a second call during the
            // slide-up is ignored.
            snackBarShown = true;

            SyncCallbacks callback = (SyncCallbacks) getActivity();
            if (callback != null) {
                callback.onSnackBarShown(true);
            }
        }
    }

    /**
     * カードの取得操作を開始。
     */
    @Override
    public void reload() {

        // Both requests of the current load are cancelled before the state is reset, since
        // loadCards will replace them.
        if (userStatusRequest != null) {
            userStatusRequest.cancel();
        }
        if (searchRequest != null) {
            searchRequest.cancel();
        }

        // Clearing the list and restoring the initial counters makes the next load start at offset
        // 0 and fetch the user status again.
        cardList.clearCards();

        loadedCount = 0;
        endReached = false;
        totalCount = Integer.MAX_VALUE;

        // Without a view only the state is reset; onCreateView then starts loading because the
        // list is empty and totalCount is Integer.MAX_VALUE again.
        if (rootView != null) {
            // The adapter is detached while its footer is switched back to loading with no limit
            // message, then attached again.
            listView.setAdapter(null);
            adapter.setLimitMessage(null);
            adapter.setLoading(true);
            listView.setAdapter(adapter);
            thumbnailLoader.reset();
            loadCards();
        }
    }

    protected abstract SyncOperation<Param> createSearchRequest();

    /**
     * May return null; then no header row is added and click positions are not shifted.
     */
    protected abstract View createHeaderView(LayoutInflater inflater);

    /**
     * Used by the adapter and by updatePinnedHeader; when getHeader returns null, the pinned
     * header stays hidden.
     */
    protected abstract SectionIndexer createIndexProvider();

    /**
     * Shows the section of the first visible card in remainIndexView and pushes it up as the next
     * section's header nears. It needs at least 2 cards, an index provider and a live list view;
     * otherwise the pinned header is hidden.
     */
    @Override
    public void updatePinnedHeader() {

        if (remainIndexView == null) {
            return;
        }

        String currentHeader = null;

        if (firstVisibleIndex < cardList.getCardCount() && indexProvider != null && listView != null
                && cardList.getCardCount() >= 2) {

            Card firstCard = cardList.getCard(firstVisibleIndex);

            // 見出しを更新
            currentHeader = indexProvider.getHeader(firstCard);

            // 現在の見出しが有効時
            if (currentHeader != null) {

                // getChildAt(1) is the second row on screen; if its section header is visible, a
                // new section starts there.
                View header = listView.getChildAt(1);

                if (header != null) {

                    int top = 0;

                    if (header.findViewById(R.id.index).getVisibility() == View.VISIBLE) {
                        // 2番目のアイテムが見出しの場合は文字を移動
                        top = header.getTop() - remainIndexView.getBottom();

                        // For example, a next header top at 30 px and a pinned bottom at 50 px
                        // give top = -20, so the pinned header moves up 20 px; at 70 px it stays
                        // at 0.
                        if (top < 0) {
                            remainIndexOffset = top;
                        } else {
                            remainIndexOffset = 0;
                        }

                        remainIndexView.setY(remainIndexOffset);
                    } else {
                        remainIndexOffset = 0;
                        remainIndexView.setY(remainIndexOffset);
                    }
                }
            }
        }

        if (currentHeader != null) {
            // 残った見出しが存在する場合は見出しを表示。
            remainIndexView.setVisibility(View.VISIBLE);
            remainIndexView.setText(currentHeader);

        } else {
            remainIndexView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text shown in the list footer when the 500-card cap is reached.
     */
    protected abstract String getMaxCardsMessage();

    /**
     * Slides the snack bar down by dp * 48 pixels over 200 ms and reports false through
     * onSnackBarShown. Waiting out a running animation keeps a hide from cutting off the show.
     */
    @Override
    public void hideSnackBar() {

        // アニメーション中は変更しない
        if (snackBarAnimator != null && snackBarAnimator.isRunning()) {
            return;
        }

        if (snackBarShown) {

            if (snackBarAnimator != null) {
                snackBarAnimator.cancel();
            }

            snackBarAnimator = ObjectAnimator.ofFloat(snackBarView, View.TRANSLATION_Y,
                    0, dp * 48);
            snackBarAnimator.setDuration(200);
            snackBarAnimator.start();
            snackBarShown = false;

            SyncCallbacks callback = (SyncCallbacks) getActivity();
            if (callback != null) {
                callback.onSnackBarShown(false);
            }
        }
    }

    /**
     * Called from loadCards with offset = loadedCount and limit = 100.
     */
    protected abstract Param createSearchParam(boolean shareEnabled, int offset, int limit);

    @Override
    public void clearSelection() {
        // Only valid while a view exists, since adapter is null between onDestroyView and
        // onCreateView.
        adapter.clearSelection();
    }

    protected SyncData getSyncDataById(String id) {
        // Returns the sync data stored with a card when onSuccess added it.
        return cardList.getSyncData(id);
    }

    protected void notifyUserStatus(UserStatus userStatus) {
        SyncCallbacks callback = (SyncCallbacks) getActivity();
        if (callback != null) {
            callback.onUserStatus(userStatus);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadCards and the thumbnail loader both use this session, so it is created before any
        // view.
        accountSession = new AppPreferences(getActivity());

        taskRunner.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle params) {

        final View header;

        rootView = inflater.inflate(R.layout.fragment_card_list, container, false);
        // Fills the @Bind fields; every view access below depends on it.
        ButterKnife.bind(this, rootView);

        ///////////////////////////////////////////////////////////////
        // 固定の見出しビューを設定
        ///////////////////////////////////////////////////////////////

        snackBarView.setVisibility(View.GONE);
        remainIndexView.setVisibility(View.INVISIBLE);
        // Reapplies the last push offset so that a recreated view starts where the old one
        // stopped.
        remainIndexView.setY(remainIndexOffset);

        ///////////////////////////////////////////////////////////////
        // 画面を初期化して読み込みを開始
        ///////////////////////////////////////////////////////////////

        header = createHeaderView(inflater);
        if (header != null) {
            // The header takes list position 0, so the click handlers and onScroll subtract it.
            listView.addHeaderView(header);
        }

        Utils.noOp(listView);

        // 見出しの提供元を生成
        indexProvider = createIndexProvider();

        adapter = new CardListAdapter(getActivity(),
                indexProvider, thumbnailLoader,
                new CardListAdapter.SelectionListener() {

                    @Override
                    public void onSelectionChanged(boolean changed, List<SyncDataCard> cards) {
                        SyncCallbacks callback = (SyncCallbacks) getActivity();
                        if (callback != null) {
                            callback.onSelectionChanged(changed, cards);
                        }
                    }

                    @Override
                    public void onRejected() {
                        CardListFragment.this.showSnackBar(messageDoNotCheck);
                    }
                });
        // The adapter shares the fragment's CardSelection, so cards kept from an earlier view show
        // at once.
        adapter.setSelection(cardList);
        listView.setAdapter(adapter);

        // The footer state is rebuilt from the counters, because this may be a view recreated
        // after cards were loaded.
        if (endReached) {
            // 制限を越えている場合
            adapter.setLimitMessage(getMaxCardsMessage());
            adapter.setLoading(false);

        } else if (loadedCount == totalCount) {
            // ロード済みで追加のロードがない
            adapter.setLimitMessage(null);
            adapter.setLoading(false);

        } else {
            adapter.setLimitMessage(null);
            adapter.setLoading(true);
        }

        listView.setFooterDividersEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int position,
                    long viewIndex) {

                // With a header, position 0 is ignored and later positions are shifted down by one
                // to card indexes.
                if (header != null) {

                    if (position == 0) {
                        return;

                    } else {
                        position--;
                    }
                }

                // Positions past the last card, such as the footer row, do nothing.
                if (position < cardList.getCardCount()) {

                    hideSnackBar();

                    Card card = cardList.getCard(position);
                    // With any card selected, a tap toggles selection; otherwise the card is
                    // passed to onCardClicked.
                    if (cardList.getSelectedCount() >= 1) {

                        adapter.toggleCard(card.getSync_id());

                    } else {

                        // isShared is true when the card's owner differs from the username stored
                        // as the list label on the first page.
                        SyncData item = getSyncDataById(card.getSync_id());
                        boolean isShared = !cardList.getLabel().equals(item.getOwner_username());

                        SyncCallbacks callback = (SyncCallbacks) getActivity();
                        if (callback != null) {
                            callback.onCardClicked(isShared, item);
                        }
                    }
                }
            }
        });
        // A long press on a card always toggles its selection and consumes the event; header and
        // footer presses are not consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {

                if (header != null) {

                    if (position == 0) {
                        return false;

                    } else {
                        position--;
                    }
                }

                if (position < cardList.getCardCount()) {

                    hideSnackBar();

                    Card item = cardList.getCard(position);
                    adapter.toggleCard(item.getSync_id());
                    return true;

                } else {
                    return false;
                }
            }
        });

        // The loader gets the session and the list view, and then the adapter whose rows it fills.
        thumbnailLoader.attach(accountSession, listView);
        thumbnailLoader.setAdapter(adapter);

        // まだ一件も読み込みしていない場合
        if (cardList.getCardCount() == 0 && totalCount == Integer.MAX_VALUE) {
            // Only starts the first load; a recreated view that has cards, or a known end, does
            // not load again.
            loadCards();
        }

        // オーバースクロールを無効化
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 末尾まで表示されたら続きを読み込む
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int first, int visible,
                    int total) {

                // For example, with first 80, visible 20 and total 100 the last row is on screen,
                // so the next page loads unless a task is running or loadedCount has reached
                // totalCount.
                if (first + visible == total && !taskRunner.isRunning()
                        && loadedCount < totalCount) {
                    loadCards();
                }

                // The header view, when there is one, comes before the first card.
                firstVisibleIndex = Math.max(0, first - listView.getHeaderViewsCount());

                updatePinnedHeader();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll or fling hides the snack bar.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideSnackBar();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The task runner is only cancelled when the fragment itself is destroyed; onDestroyView
        // cancels just the requests.
        taskRunner.cancel();

        thumbnailLoader.release();
    }
}
