/*
 * Carries the sync metadata of one card (id, revision, flags, timestamps, correction status,
 * owner) and lets it cross Android component boundaries as a Parcelable. The Parcel constructor
 * reads the nine fields in exactly the order writeToParcel writes them, so adding or moving a
 * field means changing both together. Flag and status fields are boxed and go through
 * writeValue/readValue, which keeps null distinct from false or 0.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncData implements Parcelable {
	/**
	 * Stored in correct_status; nothing in this class checks that a value lies between -1 and 4.
	 */
	public static final int CORRECT_STATUS_NOT = -1;  //非有効化アカウント
	public static final int CORRECT_STATUS_NO = 0;    //未校正
	public static final int CORRECT_STATUS_REQUEST = 1; //校正中(受付)
	public static final int CORRECT_STATUS_WORK = 2;    //校正中
	public static final int CORRECT_STATUS_SUCCESS = 3; //校正完了
	public static final int CORRECT_STATUS_FAILED = 4;  //校正失敗

    /**
     * Always builds a SyncData, so a subclass instance comes back from a Parcel as the base type.
     */
    public static final Parcelable.Creator<SyncData> CREATOR = new Parcelable.Creator<SyncData>() {
        public SyncData createFromParcel(Parcel in) {
            return new SyncData(in);
        }

        public SyncData[] newArray(int size) {
            return new SyncData[size];
        }
    };

    /**
     * Leaves every field null; callers fill them through setters or a factory such as
     * NewCardSyncData.createForNewCard.
     */
    public SyncData() {}

    protected SyncData(Parcel parcel) {
    	sync_id = parcel.readString();
    	revision = parcel.readString();
    	// The cast matches the Boolean written by writeValue; a null written there reads back as
    	// null.
    	delete_flag = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    	modify_datetime = parcel.readString();
    	view_datetime = parcel.readString();
    	share_flag = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    	correct_request = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    	correct_status = (Integer) parcel.readValue(Integer.class.getClassLoader());
    	owner_username = parcel.readString();
    }

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sync_id);
		dest.writeString(revision);
		dest.writeValue(delete_flag);
		dest.writeString(modify_datetime);
		dest.writeString(view_datetime);
		dest.writeValue(share_flag);
		dest.writeValue(correct_request);
		dest.writeValue(correct_status);
		dest.writeString(owner_username);
	}

	/**
	 * All fields start null and have plain getters and setters with no validation.
	 */
	private String sync_id = null;
    private String revision = null;
    private Boolean delete_flag = null;
    private String modify_datetime = null;
    private String view_datetime = null;
    private Boolean share_flag = null;
    private Boolean correct_request = null;
    private Integer correct_status = null;
    private String owner_username = null;
	public Boolean getCorrect_request() {
		return correct_request;
	}
	public Integer getCorrect_status() {
		return correct_status;
	}
	public Boolean getDelete_flag() {
		return delete_flag;
	}
	public String getModify_datetime() {
		return modify_datetime;
	}
	public String getOwner_username() {
		return owner_username;
	}
	public String getRevision() {
		return revision;
	}
	public Boolean getShare_flag() {
		return share_flag;
	}
	public String getSync_id() {
		return sync_id;
	}
	public String getView_datetime() {
		return view_datetime;
	}
	public void setCorrect_request(Boolean correct_request) {
		this.correct_request = correct_request;
	}
	public void setCorrect_status(Integer correct_status) {
		this.correct_status = correct_status;
	}
	public void setDelete_flag(Boolean delete_flag) {
		this.delete_flag = delete_flag;
	}
	public void setModify_datetime(String modify_datetime) {
		this.modify_datetime = modify_datetime;
	}
	public void setOwner_username(String owner_username) {
		this.owner_username = owner_username;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public void setShare_flag(Boolean share_flag) {
		this.share_flag = share_flag;
	}
	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	public void setView_datetime(String view_datetime) {
		this.view_datetime = view_datetime;
	}
}
