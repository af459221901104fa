/*
 * Carries a name count and a company count, both KanaRowCounts, across Android Parcels. The public
 * constructor leaves both null and there are no setters, so only the Parcel constructor fills
 * them.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of two KanaRowCounts values. KanaRowCounts must itself be Parcelable.
 */
public class CountData implements Parcelable {
    private KanaRowCounts name;
    private KanaRowCounts company;

    public static final Parcelable.Creator<CountData> CREATOR = new Parcelable.Creator<CountData>() {
        @Override
        public CountData createFromParcel(Parcel src) {
            return new CountData(src);
        }

        @Override
        public CountData[] newArray(int size) {
            return new CountData[size];
        }
    };

    public CountData() {
    }

    /**
     * Reads name, then company, the same order writeToParcel writes them; swapping either side
     * would cross the two values.
     */
    private CountData(Parcel src) {
        this.name = src.readParcelable(KanaRowCounts.class.getClassLoader());
        this.company = src.readParcelable(KanaRowCounts.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public KanaRowCounts getCompany() {
        return company;
    }

    public KanaRowCounts getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes 0 as the flags rather than the caller's flags.
        dest.writeParcelable(this.name, 0);
        dest.writeParcelable(this.company, 0);
    }
}
