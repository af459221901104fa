/*
 * Holds one user's account figures (names, card counts and correction service counts) and passes
 * them between Android components as a Parcelable. The Parcel constructor must read three strings
 * and then six ints in the same order that writeToParcel writes them. getCorrectCount derives a
 * count as correct_service minus use_correct_service.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserStatus implements Parcelable {
	
	public static final int STANDARD = 1000;
	
    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
        public UserStatus createFromParcel(Parcel in) {
            return new UserStatus(in);
        }

        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };

    public UserStatus(){}

    /**
     * readInt cannot return null, so the int fields always hold a number, while the strings may
     * come back null.
     */
    protected UserStatus(Parcel parcel) {
    	username = parcel.readString();
    	mobile_name = parcel.readString();
    	group_name = parcel.readString();
    	max_count = parcel.readInt();
    	use_count = parcel.readInt();
    	share_count = parcel.readInt();
    	correct_service = parcel.readInt();
    	use_correct_service = parcel.readInt();
    	correct_target = parcel.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(mobile_name);
		dest.writeString(group_name);
		dest.writeInt(max_count);
    	dest.writeInt(use_count);
    	dest.writeInt(share_count);
    	dest.writeInt(correct_service);
    	dest.writeInt(use_correct_service);
    	dest.writeInt(correct_target);
	}
	
    private String username;
    private String mobile_name;
    private String group_name;
    private int max_count;
    private int use_count;
    private int share_count;
    private int correct_service;
    private int use_correct_service;
    private int correct_target;

    /**
     * Subtracts use_correct_service from correct_service, e.g. 10 and 3 give 7; it goes negative
     * if use_correct_service is larger.
     */
    public int getCorrectCount() {
    	return getCorrect_service() - getUse_correct_service();
    }

    public int getCorrect_service() {
		return correct_service;
	}
	public int getCorrect_target() {
		return correct_target;
	}
	public String getGroup_name() {
		return group_name;
	}
	public int getMax_count() {
		return max_count;
	}
	public String getMobile_name() {
		return mobile_name;
	}
	public int getShare_count() {
		return share_count;
	}
	public int getUse_correct_service() {
		return use_correct_service;
	}
	public int getUse_count() {
		return use_count;
	}
	public String getUsername() {
		return username;
	}
	
	/**
	 * Only correct_service and max_count have setters here; the other fields get their values from
	 * the Parcel constructor.
	 */
	public void setCorrect_service(int correct_service) {
		this.correct_service = correct_service;
	}
	public void setMax_count(int max_count) {
		this.max_count = max_count;
	}
}
