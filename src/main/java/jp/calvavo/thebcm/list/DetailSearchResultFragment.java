/*
 * Runs an advanced search using AdvSearchSync over the name, company, group and address from a
 * DetailSearchQuery that the hosting activity's intent carries under "query". onCreate reads the
 * query before the base class builds any search parameter, and empty fields are sent as null. The
 * list has no header row, and the indexer returns no section headers, so the pinned header stays
 * hidden.
 */
package jp.calvavo.thebcm.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import api.request.AdvSearchSync;
import api.request.SyncOperation;

import cardlist.SectionIndexer;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.DetailSearchQuery;
import jp.calvavo.thebcm.data.SearchParamAdv;

public class DetailSearchResultFragment extends CardListFragment<SearchParamAdv> {

    private DetailSearchQuery detailQuery = null;

    @Override
    protected SyncOperation<SearchParamAdv> createSearchRequest() {
        return new AdvSearchSync();
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected SectionIndexer createIndexProvider() {
        // getHeader always returns null, so updatePinnedHeader never shows the pinned header for
        // this list.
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
        return getString(R.string.detail_search_maximum_cards);
    }

    @Override
    protected SearchParamAdv createSearchParam(boolean shareEnabled, int offset, int limit) {

        // A field with no characters becomes null, so only filled fields reach SearchParamAdv;
        // getMatchStyle is passed through as is.
        String name = detailQuery.getName().length() >= 1 ? detailQuery.getName() : null;
        String company = detailQuery.getCompany().length() >= 1 ? detailQuery.getCompany() : null;
        String group = detailQuery.getGroup().length() >= 1 ? detailQuery.getGroup() : null;
        String address = detailQuery.getAddress().length() >= 1 ? detailQuery.getAddress() : null;

        return SearchParamAdv.createSearchAdv(shareEnabled,
                detailQuery.getMatchStyle(),
                name, company, group, address, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // detailQuery must be set here, before onCreateView starts loadCards, which calls
        // createSearchParam.
        detailQuery = getActivity().getIntent().getParcelableExtra("query");
    }
}
