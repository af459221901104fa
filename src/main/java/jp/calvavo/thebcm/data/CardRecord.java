/*
 * A Parcelable history entry linked to a card through card_sync_id. It holds its own sync id, two
 * date-times, a subject, a keyword with its colour code, and a memo. Fields stay null until the
 * setters or init fill them. init takes the card link from the parent SyncData and sets the other
 * content fields to defaults, but leaves this record's own sync_id alone. The parcel constructor
 * and writeToParcel both handle the same eight strings in the same order.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.Utils;

import java.util.Calendar;

public class CardRecord implements Parcelable {

	/**
	 * No default is set, so getters return null until this is assigned. Parcel writes and reads
	 * null strings unchanged.
	 */
	private String sync_id;
	private String card_sync_id;
	private String record_datetime1;
	private String record_datetime2;
	private String record_subject;
	private String record_keyword;
	private String record_keywordcolor;
	private String record_memo;

	public static final Creator<CardRecord> CREATOR = new Creator<CardRecord>() {
		@Override
		public CardRecord createFromParcel(Parcel in) {
			return new CardRecord(in);
		}

		@Override
		public CardRecord[] newArray(int size) {
			return new CardRecord[size];
		}
	};

	public CardRecord() {

	}

	protected CardRecord(Parcel in) {
		sync_id = in.readString();
		card_sync_id = in.readString();
		record_datetime1 = in.readString();
		record_datetime2 = in.readString();
		record_subject = in.readString();
		record_keyword = in.readString();
		record_keywordcolor = in.readString();
		record_memo = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCard_sync_id() {
		return card_sync_id;
	}

	public String getRecord_datetime1() {
		return record_datetime1;
	}

	public String getRecord_datetime2() {
		return record_datetime2;
	}

	public String getRecord_keyword() {
		return record_keyword;
	}

	public String getRecord_keywordcolor() {
		return record_keywordcolor;
	}

	public String getRecord_memo() {
		return record_memo;
	}

	public String getRecord_subject() {
		return record_subject;
	}

	public String getSync_id() {
		return sync_id;
	}

	// 親Dataを元にデフォルト値で初期化。
	public void init(SyncData sd) {
		// sd must not be null, since its sync id is read first.
		card_sync_id = sd.getSync_id();

		// One Calendar reading feeds both date-times, so right after init they are identical
		// strings.
		Calendar c = Calendar.getInstance();
		record_datetime1 = Utils.formatDateTime(c);
		record_datetime2 = Utils.formatDateTime(c);
		record_subject = "";
		record_keyword = "";
		// The keyword colour is kept as the string "0", not as a number.
		record_keywordcolor = "0";
		record_memo = "";
	}

	public void setCard_sync_id(String card_sync_id) {
		this.card_sync_id = card_sync_id;
	}

	public void setRecord_datetime1(String record_datetime1) {
		this.record_datetime1 = record_datetime1;
	}

	public void setRecord_datetime2(String record_datetime2) {
		this.record_datetime2 = record_datetime2;
	}

	public void setRecord_keyword(String record_keyword) {
		this.record_keyword = record_keyword;
	}

	public void setRecord_keywordcolor(String record_keywordcolor) {
		this.record_keywordcolor = record_keywordcolor;
	}

	public void setRecord_memo(String record_memo) {
		this.record_memo = record_memo;
	}

	public void setRecord_subject(String record_subject) {
		this.record_subject = record_subject;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	/**
	 * The order must match the parcel constructor. Adding a field means adding it to both at the
	 * same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sync_id);
		dest.writeString(card_sync_id);
		dest.writeString(record_datetime1);
		dest.writeString(record_datetime2);
		dest.writeString(record_subject);
		dest.writeString(record_keyword);
		dest.writeString(record_keywordcolor);
		dest.writeString(record_memo);
	}
}
