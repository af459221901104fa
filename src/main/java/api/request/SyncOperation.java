/*
 * Runs a search in two requests, each through its own MobileLoginExecutor: the subclass's search
 * request yields the SyncDataList, and a CardListRequest then fetches the cards for those sync
 * ids. The SyncData entries are then attached to the returned CardList in search order. Both
 * executors live for the whole object, so cancel reaches whichever step is running; execute must
 * finish the search before the list request is built.
 */
package api.request;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;
import jp.calvavo.thebcm.data.CardList;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataList;
import upload.UploadException;

/**
 * A search that returns the matching cards, each with its SyncData: the search request gives the
 * sync ids, then card_list fetches their cards (same order).
 *
 * @param <P> the search parameters
 */
public abstract class SyncOperation<P> {
	/**
	 * One executor per step, so each can be cancelled on its own.
	 */
	private MobileLoginExecutor<SyncDataList> searchExecutor = new MobileLoginExecutor<SyncDataList>();
	private MobileLoginExecutor<CardList> listExecutor = new MobileLoginExecutor<CardList>();

	/** The search request that finds the sync ids. */
	protected abstract CsrfRequest<SyncDataList> createSearch(InetSocketAddress address,
			String clientVersion, List<String> cookies, P param);

	/**
	 * Runs the search in the login session of the context (logging in again when needed).
	 */
	public CardList execute(final P param, RequestContext context) throws ApiException,
			ConflictException, ForbiddenException, BadRequestException, NotFoundException,
			CardException, LicenseException, UnauthorizedException, ParseException,
			JSONException, UploadException {

		// The executor supplies address, client version and cookies; the anonymous factory only
		// adds the captured param.
		final SyncDataList syncDataList = searchExecutor.execute(context,
				new RequestFactory<SyncDataList>() {
					@Override
					public CsrfRequest<SyncDataList> create(
							InetSocketAddress address, String clientVersion,
							List<String> cookies) {
						return createSearch(address, clientVersion, cookies, param);
					}
				});

		// Nothing found: no card list to fetch.
		if (syncDataList == null || syncDataList.getSyncdatalist().isEmpty()) {
			return new CardList();
		}

		CardList cardList = listExecutor.execute(context,
				new RequestFactory<CardList>() {
					@Override
					public CsrfRequest<CardList> create(
							InetSocketAddress address, String clientVersion,
							List<String> cookies) {
						// syncDataList is final so the factory can capture it; the ids are passed
						// in search order.
						return new CardListRequest(address, clientVersion,
								cookies, syncDataList.toSyncIdList());
					}
				});

		// A missing card list becomes an empty one, so execute never returns null and the sync
		// data below can still be attached.
		if (cardList == null) {
			cardList = new CardList();
		}

		// Attaching in search order relies on card_list returning cards in the order of the ids
		// sent.
		for (SyncData syncData : syncDataList.getSyncdatalist()) {
			cardList.addSyncData(syncData);
		}

		return cardList;
	}

	/**
	 * Cancels the search in progress; it then fails with ApiException.
	 */
	public void cancel() {
		searchExecutor.cancel();
		listExecutor.cancel();
	}
}
