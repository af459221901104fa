/*
 * Lists cards matching a keyword through SearchSync, with a header row chosen by the user's
 * maximum card count. The keyword and the UserStatus come from the activity intent on first
 * creation and from the saved state after recreation, both under "query" and "userStatus".
 * setKeyword changes the keyword for later createSearchParam calls, and getKeyword returns it. The
 * indexer returns no section headers, so the pinned header stays hidden.
 */
package jp.calvavo.thebcm.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import api.request.SearchSync;
import api.request.SyncOperation;

import app.common.Utils;

import cardlist.SectionIndexer;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.data.UserStatus;

public class KeywordCardListFragment extends CardListFragment {

    private String keyword;
    /**
     * Only read to choose the header layout in createHeaderView.
     */
    private UserStatus userStatus;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys that onCreate reads back when savedInstanceState is non-null.
        super.onSaveInstanceState(outState);

        outState.putString("query", keyword);
        outState.putParcelable("userStatus", userStatus);
    }

    @Override
    protected SyncOperation createSearchRequest() {
        return new SearchSync();
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {

        // A max count of 1000 or more gets the plain empty header; smaller counts get the free
        // variant. userStatus must already be set by onCreate.
        if (userStatus.getMax_count() >= 1000) {
            return inflater.inflate(R.layout.card_list_header_empty, null);
        } else {
            return inflater.inflate(R.layout.card_list_header_empty_free, null);
        }
    }

    @Override
    protected SectionIndexer createIndexProvider() {
        return new SectionIndexer() {

            @Override
            public String getHeader(Card card) {
                return null;
            }

            @Override
            public String getHeaderIfChanged(Card current, Card previous) {
                return null;
            }
        };
    }

    @Override
    protected String getMaxCardsMessage() {
        return getString(R.string.search_maximum_cards);
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    protected
    SearchParam createSearchParam(boolean shareEnabled, int offset, int limit) {
        // Each page sends the current keyword with the offset and limit from loadCards.
        return SearchParam.createKeywordSearch(shareEnabled, keyword, offset, limit);
    }

    /**
     * A new keyword only reaches later pages. reload resets the offset for a fresh search.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.logDebug("KeywordCardListFragment#onCreate");

        // A null bundle means first creation, so the values come from the intent; otherwise the
        // values saved by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            keyword = getActivity().getIntent().getStringExtra("query");
            userStatus = getActivity().getIntent().getParcelableExtra("userStatus");
        } else {
            keyword = savedInstanceState.getString("query");
            userStatus = savedInstanceState.getParcelable("userStatus");
        }
    }
}
