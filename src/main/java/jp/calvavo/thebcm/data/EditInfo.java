/*
 * Holds five independent boolean flags, editMode, front, back, frontUpdated and backUpdated, each
 * starting false and changed only by its own setter. The object crosses Android components as a
 * Parcelable, with one byte per flag.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EditInfo implements Parcelable {

    private boolean editMode = false;
    private boolean front = false;
    private boolean back = false;
    private boolean frontUpdated = false;
    private boolean backUpdated = false;

    public static final Parcelable.Creator<EditInfo> CREATOR
            = new Parcelable.Creator<EditInfo>() {
        public EditInfo createFromParcel(Parcel in) {
            return new EditInfo(in);
        }

        public EditInfo[] newArray(int size) {
            return new EditInfo[size];
        }
    };

    public EditInfo() {
    }

    /**
     * Reads each flag as one byte, where any non-zero value means true, in the order editMode,
     * front, back, frontUpdated, backUpdated; this must match writeToParcel or flags would swap.
     */
    protected EditInfo(Parcel in) {
        editMode = in.readByte() != 0;
        front = in.readByte() != 0;
        back = in.readByte() != 0;
        frontUpdated = in.readByte() != 0;
        backUpdated = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isBack() {
        return back;
    }

    public boolean isBackUpdated() {
        return backUpdated;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isFront() {
        return front;
    }

    public boolean isFrontUpdated() {
        return frontUpdated;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public void setBackUpdated(boolean backUpdated) {
        this.backUpdated = backUpdated;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public void setFrontUpdated(boolean frontUpdated) {
        this.frontUpdated = frontUpdated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, five bytes in all; a new flag must go at the same
        // position here and in the Parcel constructor.
        dest.writeByte((byte) (editMode ? 1 : 0));
        dest.writeByte((byte) (front ? 1 : 0));
        dest.writeByte((byte) (back ? 1 : 0));
        dest.writeByte((byte) (frontUpdated ? 1 : 0));
        dest.writeByte((byte) (backUpdated ? 1 : 0));
    }
}
