/*
 * Plugs the card_search request into SyncOperation, whose inherited execute runs this search first
 * and then fetches the found cards through card_list.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;

import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.data.SyncDataList;

/**
 * Searches the cards (card_search), then fetches their cards (card_list).
 */
public class SearchSync extends SyncOperation<SearchParam> {

	public SearchSync() {
	}

	@Override
	protected CsrfRequest<SyncDataList> createSearch(InetSocketAddress address,
			String clientVersion, List<String> cookies, SearchParam param) {
		return new CardSearchRequest(address, clientVersion, cookies, param);
	}
}
