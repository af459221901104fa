/*
 * Wraps a mutable list of SyncData and projects it to sync ids.
 */
package jp.calvavo.thebcm.data;

import java.util.ArrayList;
import java.util.List;

public class SyncDataList {
	private List<SyncData> syncdatalist = new ArrayList<SyncData>();

	public List<SyncData> getSyncdatalist() {
		return syncdatalist;
	}
	
	/**
	 * Copies ids in list order, nulls and duplicates included; an empty list gives an empty
	 * SyncIDList.
	 */
	public SyncIDList toSyncIdList() {
		SyncIDList ret = new SyncIDList();
		for (SyncData sd : syncdatalist) {
			ret.getSyncidlist().add(sd.getSync_id());
		}
		return ret;
	}
}
