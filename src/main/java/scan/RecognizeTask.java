/*
 * Tracks progress through a run of scanned cards and can be passed between screens as a
 * Parcelable. index counts up from 1 as each card is registered, count goes down as cards leave
 * the run, and setFirstImageId starts a card by clearing its back page id. writeToParcel and the
 * Parcel constructor must handle the fields in the same order and types, or a restored task mixes
 * up its values.
 */
package scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a run over scanned cards stands: the card being recognized (1-based), how many cards are
 * left in the run, the database ids of the card's pages and whether its back page follows the
 * front's rotation.
 */
public class RecognizeTask implements Parcelable {

    /**
     * Id meaning no page; a real image id must differ from -1 for hasBackPage to answer correctly.
     */
    private static final long NO_IMAGE = -1;

    private int index = 1;
    /**
     * 0 until setTotalCount is called; markRemoved never takes it below 0.
     */
    private int count = 0;
    private long firstImageId = NO_IMAGE;
    private long secondImageId = NO_IMAGE;
    private boolean pairable = false;

    public RecognizeTask() {
    }

    protected RecognizeTask(Parcel in) {
        index = in.readInt();
        count = in.readInt();
        firstImageId = in.readLong();
        secondImageId = in.readLong();
        // The boolean travels as an int: 1 for true, 0 for false.
        pairable = in.readInt() != 0;
    }

    /** The number of the current card, from 1. */
    public int getIndex() {
        return index;
    }

    /** The number of cards in the run. */
    public int getCount() {
        return count;
    }

    public void setTotalCount(int count) {
        this.count = count;
    }

    /** Starts a new card: it has no back page until one is set. */
    public void setFirstImageId(long id) {
        firstImageId = id;
        // Clearing the back id here keeps the previous card's back page from being paired with the
        // new front.
        secondImageId = NO_IMAGE;
    }

    public void setSecondImageId(long id) {
        secondImageId = id;
    }

    /** True when the current card has a back page. */
    public boolean hasBackPage() {
        return secondImageId != NO_IMAGE;
    }

    public void setPairable(boolean pairable) {
        this.pairable = pairable;
    }

    /** True when the back page is turned by the rotation found for the front. */
    public boolean needsPreviousRotate() {
        return pairable;
    }

    /** The current card was registered: the next card gets the next number. */
    public void markRegistered() {
        // For example, with index 3, registering the card makes the next one number 4; count is
        // left unchanged.
        index++;
    }

    /** The current card left the run unregistered: one card fewer is counted. */
    public void markRemoved() {
        if (count > 0) {
            count--;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(count);
        dest.writeLong(firstImageId);
        dest.writeLong(secondImageId);
        dest.writeInt(pairable ? 1 : 0);
    }

    public static final Creator<RecognizeTask> CREATOR = new Creator<RecognizeTask>() {
        @Override
        public RecognizeTask createFromParcel(Parcel in) {
            return new RecognizeTask(in);
        }

        @Override
        public RecognizeTask[] newArray(int size) {
            return new RecognizeTask[size];
        }
    };
}
