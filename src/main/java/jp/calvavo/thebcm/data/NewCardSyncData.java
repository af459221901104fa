/*
 * Creates the starting sync record for a newly made card; createForNewCard fills each inherited
 * SyncData field except view_datetime and adds a userCorrect flag.
 */
package jp.calvavo.thebcm.data;

import app.common.Utils;

import java.util.Calendar;

public class NewCardSyncData extends SyncData {
	/**
	 * Lost across a Parcel, since the inherited writeToParcel skips it and the inherited CREATOR
	 * builds a plain SyncData.
	 */
	private boolean userCorrect = false;

	public boolean isUserCorrect() {
		return userCorrect;
	}
	public void setUserCorrect(boolean userCorrect) {
		this.userCorrect = userCorrect;
	}

	public static NewCardSyncData createForNewCard(String syncid, boolean requestButton) {
		NewCardSyncData ret = new NewCardSyncData();
		ret.setSync_id(syncid);
		ret.setRevision("0");
		ret.setDelete_flag(false);
		ret.setModify_datetime(Utils.formatDateTime(Calendar.getInstance()));
		ret.setShare_flag(true);
		ret.setCorrect_request(requestButton);
		ret.setCorrect_status(CORRECT_STATUS_NO);
		ret.setUserCorrect(false);
		ret.setOwner_username(null);
		return ret;
	}
}
