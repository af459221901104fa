/*
 * Supplies SyncOperation with the request for the detailed search, and everything else comes from
 * SyncOperation.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;

import jp.calvavo.thebcm.data.SearchParamAdv;
import jp.calvavo.thebcm.data.SyncDataList;

/**
 * Runs the detail search (card_search_adv), then fetches the found cards (card_list).
 */
public class AdvSearchSync extends SyncOperation<SearchParamAdv> {

	public AdvSearchSync() {
	}

	@Override
	protected CsrfRequest<SyncDataList> createSearch(InetSocketAddress address,
			String clientVersion, List<String> cookies, SearchParamAdv param) {
		// A new request is built per call from the caller's cookies, so each search carries the
		// current session.
		return new AdvancedCardSearchRequest(address, clientVersion, cookies, param);
	}
}
