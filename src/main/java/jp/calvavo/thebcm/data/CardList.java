/*
 * Keeps a list of cards and an index of SyncData by sync id. getCardlist returns the live list, so
 * callers change it directly.
 */
package jp.calvavo.thebcm.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardList {
	private List<Card> cardlist = new ArrayList<Card>();
	private Map<String, SyncData> syncDataHash = new HashMap<String, SyncData>();

	public CardList() {

	}

	public void addSyncData(SyncData sync) {
		// Adding a second entry with the same sync id replaces the first.
		syncDataHash.put(sync.getSync_id(), sync);
	}

	public List<Card> getCardlist() {
		return cardlist;
	}

	public SyncData getSyncData(String sync_id) {
		// Returns null for an id that was never added.
		return syncDataHash.get(sync_id);
	}

}
