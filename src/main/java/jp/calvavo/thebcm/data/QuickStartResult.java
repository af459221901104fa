/*
 * Pairs an integer result code with an optional mobile token string and passes both between
 * components as a Parcelable, int first and string second.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickStartResult implements Parcelable {

    public static final Parcelable.Creator<QuickStartResult> CREATOR = new Parcelable.Creator<QuickStartResult>() {
        public QuickStartResult createFromParcel(Parcel in) {
            return new QuickStartResult(in);
        }

        public QuickStartResult[] newArray(int size) {
            return new QuickStartResult[size];
        }
    };

    /**
     * The codes run from 1 to 9, one per outcome; only the last three are declared final.
     */
    public static int RESULT_NO_WARNING = 1;

    public static int RESULT_WARNING = 2;

    public static int RESULT_TERM_OF_SERVICE = 3;

    public static int RESULT_INVALID_LICENSE_KEY = 4;

    public static int RESULT_NOT_PERSONAL = 5;

    public static int RESULT_MOBILE_TOKEN_IS_FULL = 6;

    public final static int RESULT_SIGNUP_ERROR_1 = 7;

    public final static int RESULT_SIGNUP_ERROR_2 = 8;

    public final static int RESULT_NO_GROUP_MEMBER_MOBILE_TOKEN = 9;

    /**
     * Stays 0 when the no-argument constructor is used, a value that none of the RESULT_ codes
     * take.
     */
    private int resultCode;
    private String mobileToken;

    public QuickStartResult() {
    }

    /**
     * Leaves mobileToken null.
     */
    public QuickStartResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public QuickStartResult(int resultCode, String mobileToken) {
        this.resultCode = resultCode;
        this.mobileToken = mobileToken;
    }

    /**
     * Reads resultCode, then mobileToken, the order writeToParcel writes them; a null token comes
     * back as null.
     */
    protected QuickStartResult(Parcel in) {
        resultCode = in.readInt();
        mobileToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(mobileToken);
    }
}
