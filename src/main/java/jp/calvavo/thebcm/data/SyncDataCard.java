/*
 * Pairs a Card with its SyncData so both can travel together in one Parcel, each written with its
 * own Parcelable logic.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncDataCard implements Parcelable {
	public static final Parcelable.Creator<SyncDataCard> CREATOR = new Parcelable.Creator<SyncDataCard>() {
        public SyncDataCard createFromParcel(Parcel in) {
            return new SyncDataCard(in);
        }

        public SyncDataCard[] newArray(int size) {
            return new SyncDataCard[size];
        }
    };
    
    public SyncDataCard(SyncData syncdata, Card card) {
    	this.card = card;
    	this.syncData = syncdata;
    }
    
    /**
     * Reads card before syncData, matching writeToParcel; note the constructor above takes them in
     * the opposite order.
     */
    protected SyncDataCard(Parcel in) {
		card = in.readParcelable(Card.class.getClassLoader());
		syncData = in.readParcelable(SyncData.class.getClassLoader());
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(card, flags);
		dest.writeParcelable(syncData, flags);
	}
	
	/**
	 * Set only by the constructors; there are no setters.
	 */
	private Card card;
	private SyncData syncData;
	
	public Card getCard() {
		return card;
	}
	public SyncData getSyncData() {
		return syncData;
	}
}
