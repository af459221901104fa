/*
 * Holds the fields of a detailed search, which are name, company, group and address text plus an
 * integer match style, and passes them between Android components as a Parcelable. Instances come
 * only from create or from the CREATOR reading a Parcel, because the no-argument constructor is
 * private.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailSearchQuery implements Parcelable {
    private int matchStyle = 0;
    private String name;
    private String company;
    private String group;
    private String address;

    public static final Parcelable.Creator<DetailSearchQuery> CREATOR
            = new Parcelable.Creator<DetailSearchQuery>() {
        public DetailSearchQuery createFromParcel(Parcel in) {
            return new DetailSearchQuery(in);
        }

        public DetailSearchQuery[] newArray(int size) {
            return new DetailSearchQuery[size];
        }
    };

    private DetailSearchQuery() {
    }

    /**
     * Reads the int, then the four strings, in the exact order writeToParcel writes them; any
     * mismatch would shift every later field.
     */
    protected DetailSearchQuery(Parcel in) {
        matchStyle = in.readInt();
        name = in.readString();
        company = in.readString();
        group = in.readString();
        address = in.readString();
    }

    /**
     * Copies each argument straight into the new query; any of the strings may be null, which
     * Parcel.writeString and readString carry through as null.
     */
    public static DetailSearchQuery create(int matchStyle, String name, String company, String group, String address) {
        DetailSearchQuery query = new DetailSearchQuery();
        query.matchStyle = matchStyle;
        query.name = name;
        query.company = company;
        query.group = group;
        query.address = address;
        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getGroup() {
        return group;
    }

    public int getMatchStyle() {
        return matchStyle;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matchStyle);
        dest.writeString(name);
        dest.writeString(company);
        dest.writeString(group);
        dest.writeString(address);
    }
}
