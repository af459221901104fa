/*
 * A Parcelable business-card record with name, reading, company, title, group, language, creator,
 * two Address objects and two image flags. Each string starts non-null, and create_datetime is
 * stamped when the object is built. The parcel constructor and writeToParcel must handle the
 * fields in exactly the same order: thirteen strings and two ints interleaved, then two Addresses,
 * then two flag bytes.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.Utils;

import java.util.Calendar;

public class Card implements Parcelable {
	private String sync_id = "";
	private String fname = "";
	private String lname = "";
	private String fnamer = "";
	private String lnamer = "";
	private String cname = "";
	private String cnamer = "";
	private int nameorder = 0;
	private String prefix = "";
	private String assign = "";
	private String title = "'";
	/**
	 * The group defaults to a fixed unset-group label rather than an empty string.
	 */
	private String group = "グループ未設定";

	/**
	 * Formatted from the current time at construction. A card rebuilt from a parcel overwrites
	 * this with the sent value.
	 */
	private String create_datetime = Utils.formatDateTime(Calendar
			.getInstance());

	private int language = 0;
	private String creator = "";

	private Address address1 = new Address();
	private Address address2 = new Address();

	private boolean have_image1 = false;
	private boolean have_image2 = false;

	/**
	 * Android uses this to rebuild cards and card arrays that were passed between components.
	 */
	public static final Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};

	public Card() {

	}

	/**
	 * Reads back in the order writeToParcel writes. Any field added to one must go at the same
	 * position in the other, or every later field gets shifted.
	 */
	protected Card(Parcel in) {
		sync_id = in.readString();
		fname = in.readString();
		lname = in.readString();
		fnamer = in.readString();
		lnamer = in.readString();
		cname = in.readString();
		cnamer = in.readString();
		nameorder = in.readInt();
		prefix = in.readString();
		assign = in.readString();
		title = in.readString();
		group = in.readString();
		create_datetime = in.readString();
		language = in.readInt();
		creator = in.readString();
		// The Address class loader is passed so that the nested Parcelable can be found when it is
		// read.
		address1 = in.readParcelable(Address.class.getClassLoader());
		address2 = in.readParcelable(Address.class.getClassLoader());
		// Any nonzero byte reads as true; the writer only sends 1 or 0.
		have_image1 = in.readByte() != 0;
		have_image2 = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Address getAddress1() {
		return address1;
	}

	public Address getAddress2() {
		return address2;
	}

	public String getAssign() {
		return assign;
	}

	public String getCname() {
		return cname;
	}

	public String getCnamer() {
		return cnamer;
	}

	public String getCreate_datetime() {
		return create_datetime;
	}

	public String getCreator() {
		return creator;
	}

	public String getFname() {
		return fname;
	}

	public String getFnamer() {
		return fnamer;
	}

	public String getGroup() {
		return group;
	}

	public int getLanguage() {
		return language;
	}

	public String getLname() {
		return lname;
	}

	public String getLnamer() {
		return lnamer;
	}

	public int getNameorder() {
		return nameorder;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSync_id() {
		return sync_id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHave_image1() {
		return have_image1;
	}

	public boolean isHave_image2() {
		return have_image2;
	}

	public void setAddress1(Address address1) {
		this.address1 = address1;
	}

	public void setAddress2(Address address2) {
		this.address2 = address2;
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCnamer(String cnamer) {
		this.cnamer = cnamer;
	}

	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFnamer(String fnamer) {
		this.fnamer = fnamer;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setHave_image1(boolean have_image1) {
		this.have_image1 = have_image1;
	}

	public void setHave_image2(boolean have_image2) {
		this.have_image2 = have_image2;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setLnamer(String lnamer) {
		this.lnamer = lnamer;
	}

	public void setNameorder(int nameorder) {
		this.nameorder = nameorder;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Writes each field in the same sequence the parcel constructor reads. Booleans go out as
	 * single bytes, 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sync_id);
		dest.writeString(fname);
		dest.writeString(lname);
		dest.writeString(fnamer);
		dest.writeString(lnamer);
		dest.writeString(cname);
		dest.writeString(cnamer);
		dest.writeInt(nameorder);
		dest.writeString(prefix);
		dest.writeString(assign);
		dest.writeString(title);
		dest.writeString(group);
		dest.writeString(create_datetime);
		dest.writeInt(language);
		dest.writeString(creator);
		dest.writeParcelable(address1, flags);
		dest.writeParcelable(address2, flags);
		dest.writeByte((byte) (have_image1 ? 1 : 0));
		dest.writeByte((byte) (have_image2 ? 1 : 0));
	}
}
