/*
 * Holds the screen's choices in mutable fields and flattens them into a Parcel so they can be
 * stored in a Bundle or an Intent; CREATOR rebuilds an object through the private Parcel
 * constructor. A new object has both rows null and page 0.
 */
package initials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kana rows chosen on the initial screen: one for the name reading, one for the company
 * reading (null = no choice), and the pager page last shown.
 */
public class InitialStatus implements Parcelable {
    private String nameInitial;
    private String companyInitial;
    private int currentPage;

    /**
     * Android needs this static field, named CREATOR, to read the object back from a Parcel.
     */
    public static final Parcelable.Creator<InitialStatus> CREATOR = new Parcelable.Creator<InitialStatus>() {
        @Override
        public InitialStatus createFromParcel(Parcel src) {
            return new InitialStatus(src);
        }

        @Override
        public InitialStatus[] newArray(int size) {
            return new InitialStatus[size];
        }
    };

    public InitialStatus() {
    }

    private InitialStatus(Parcel src) {
        // Reads in the order writeToParcel writes: name row, company row, page. A null row written
        // with writeString reads back as null, so having no choice survives the trip.
        this.nameInitial = src.readString();
        this.companyInitial = src.readString();
        this.currentPage = src.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nameInitial);
        dest.writeString(this.companyInitial);
        dest.writeInt(this.currentPage);
    }

    public String getNameInitial() {
        return nameInitial;
    }

    public void setNameInitial(String nameInitial) {
        this.nameInitial = nameInitial;
    }

    public String getCompanyInitial() {
        return companyInitial;
    }

    public void setCompanyInitial(String companyInitial) {
        this.companyInitial = companyInitial;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
