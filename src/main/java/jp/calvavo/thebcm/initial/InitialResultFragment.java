package jp.calvavo.thebcm.initial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import api.request.SearchSync;
import api.request.SyncOperation;

import cardlist.SectionIndexer;

import initials.InitialStatus;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.list.CardListFragment;

/**
 * イニシャル結果表示用のフラグメント
 */
public class InitialResultFragment extends CardListFragment<SearchParam> {

    /** イニシャルパラメータ */
    private InitialStatus     initialStatus;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back when the fragment is re-created.
        outState.putParcelable("initialStatus", initialStatus);
    }

    @Override
    public void reload() {
        // Read before the superclass handler runs, so a search started from it uses the selection
        // just returned from the edit screen.
        initialStatus = ((InitialResultActivity)getActivity()).getInitialStatus();
        super.reload();
    }

    //==================================================================
    // CardListFragmentのメソッド
    //==================================================================

    /**
     * Reqeustを作成する
     *
     * @return 作成したRequest
     */
    @Override
    protected SyncOperation<SearchParam> createSearchRequest() {

        return new SearchSync();
    }

    /**
     * HeaderViewを作成する
     *
     * @param inflater  Viewを作成するためのInflater
     *
     * @return HeaderView
     */
    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // This list has no header view.
        return null;
    }

    /**
     * セクションヘッダーを管理するIndexProviderを作成する
     *
     * @return ヘッダーを表示しないIndexProvider
     */
    @Override
    protected SectionIndexer createIndexProvider() {
        // Returning null everywhere means no section headers are shown.
        return new SectionIndexer() {
            @Override
            public String getHeaderIfChanged(Card current, Card previous) {
                return null;
            }

            @Override
            public String getHeader(Card card) {
                return null;
            }
        };
    }

    /**
     * カード数上限のメッセージを取得する
     *
     * @return カード数上限のメッセージ
     */
    @Override
    protected String getMaxCardsMessage() {
        return getString(R.string.maximum_cards);
    }

    /**
     * Requestに入力するパラメータを作成するメソッド
     *
     * @param shareEnabled 共有名刺も含めるか
     * @param offset       先頭の位置
     * @param limit        カード数
     *
     * @return Reqeustに入力するパラメータ
     */
    @Override
    protected SearchParam createSearchParam(boolean shareEnabled, int offset, int limit) {
        // initialStatus must already be set by onCreate or reload. Either initial can be null, as
        // updateTitle shows.
        return SearchParam.createVowelSearch(
                shareEnabled, initialStatus.getNameInitial(), initialStatus.getCompanyInitial(), offset, limit);
    }

    //==================================================================
    // Activityからのコールバック
    //==================================================================

    /**
     * 画面作成イベント
     *
     * @param savedInstanceState 保存されたデータ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // イニシャル設定を復元(検索時に使用)
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so a selection changed on this screen
            // survives re-creation.
            initialStatus = savedInstanceState.getParcelable("initialStatus");
        }
        else {
            initialStatus
                    = getActivity().getIntent().getParcelableExtra("initialStatus");
        }
    }
}
