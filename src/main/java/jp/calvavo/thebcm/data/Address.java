/*
 * A plain Parcelable holder of one address block. A new object starts with empty strings and order
 * 0; the Parcel constructor, used by CREATOR, reads the fields back in the order writeToParcel
 * writes them, strings first and the order number last.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One address block of a card (side A or B): place, zip, four address lines, phones, fax, mail,
 * URL and Skype id. Field names are the JSON names sent to the server. addressorder 0 is the
 * Japanese order, 1 the western order. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
public class Address implements Parcelable {
	/**
	 * Empty-string defaults mean a fresh Address returns "" rather than null from every getter; a
	 * null passed to a setter stays null and also survives a trip through a Parcel.
	 */
	private String place = "";
	private String zip = "";
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String address4 = "";
	private String tel1 = "";
	private String tel2 = "";
	private String tel3 = "";
	private String fax = "";
	private String email = "";
	private String url = "";
	private String skype = "";
	/**
	 * Kept as an int; setAddressOrder stores the value as given.
	 */
	private int addressorder = 0;

	/**
	 * Android needs this static field, named CREATOR, to rebuild an Address from a Parcel.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	public Address() {

	}

	/**
	 * Protected, so a subclass constructor can call it first and then read its own fields; a read
	 * out of step would shift every later field by one.
	 */
	protected Address(Parcel in) {
		place = in.readString();
		zip = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		address3 = in.readString();
		address4 = in.readString();
		tel1 = in.readString();
		tel2 = in.readString();
		tel3 = in.readString();
		fax = in.readString();
		email = in.readString();
		url = in.readString();
		skype = in.readString();
		// The int is read last because it is written last.
		addressorder = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(place);
		dest.writeString(zip);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(address3);
		dest.writeString(address4);
		dest.writeString(tel1);
		dest.writeString(tel2);
		dest.writeString(tel3);
		dest.writeString(fax);
		dest.writeString(email);
		dest.writeString(url);
		dest.writeString(skype);
		dest.writeInt(addressorder);
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getAddress4() {
		return address4;
	}

	public void setAddress4(String address4) {
		this.address4 = address4;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getTel3() {
		return tel3;
	}

	public void setTel3(String tel3) {
		this.tel3 = tel3;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSkype() {
		return skype;
	}

	public void setSkype(String skype) {
		this.skype = skype;
	}

	/**
	 * @param addressOrder 0 for the Japanese order, 1 for the western order
	 */
	public void setAddressOrder(int addressOrder) {
		this.addressorder = addressOrder;
	}
}
