/*
 * Stores input entries in an ORMLite table, each with a generated id, a type constant, its text
 * and a last-used time in milliseconds. Outside Parcels, the create methods are the only way to
 * build one: create stamps the current time, createByServer also sets server, and createDummy sets
 * dummy. The dummy and server fields are not database fields, so they live only in memory and in
 * Parcels.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 入力オートコンプリート データクラス
 */
@DatabaseTable(tableName = "InputCardItem")
public class InputCardItem implements Parcelable {

    /**
     * Values for type; nothing here stops other ints from being stored.
     */
    public static final int TYPE_NAME = 1;
    public static final int TYPE_COMPANY = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_ADDRESS = 4;

    /**
     * The create methods leave this at 0; ORMLite assigns it on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private int type;

    @DatabaseField(canBeNull = false)
    private String text;

    @DatabaseField(canBeNull = false)
    private long lastUsed;

    private boolean dummy = false;
    private boolean server = false;

    public static final Parcelable.Creator<InputCardItem> CREATOR
            = new Parcelable.Creator<InputCardItem>() {
        public InputCardItem createFromParcel(Parcel in) {
            return new InputCardItem(in);
        }

        public InputCardItem[] newArray(int size) {
            return new InputCardItem[size];
        }
    };

    private InputCardItem() {
    }

    /**
     * Reads id, type, text and lastUsed, then dummy and server as one byte each (non-zero means
     * true), matching the order of writeToParcel.
     */
    protected InputCardItem(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        text = in.readString();
        lastUsed = in.readLong();
        dummy = in.readByte() != 0;
        server = in.readByte() != 0;
    }

    public static InputCardItem create(int type, String text) {
        InputCardItem item = new InputCardItem();
        item.type = type;
        item.text = text;
        item.lastUsed = System.currentTimeMillis();
        return item;
    }

    public static InputCardItem createByServer(int type, String text) {
        InputCardItem item = create(type, text);
        item.server = true;
        return item;
    }

    /**
     * Sets only type and dummy, leaving text null and lastUsed 0.
     */
    public static InputCardItem createDummy(int type) {
        InputCardItem item = new InputCardItem();
        item.type = type;
        item.dummy = true;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public boolean isDummy() {
        return dummy;
    }

    public boolean isServer() {
        return server;
    }

    /**
     * Resets lastUsed to the current time in milliseconds; this method does not write to the
     * database.
     */
    public void updateLastUsed() {
        lastUsed = System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeLong(lastUsed);
        dest.writeByte((byte) (dummy ? 1 : 0));
        dest.writeByte((byte) (server ? 1 : 0));
    }
}
