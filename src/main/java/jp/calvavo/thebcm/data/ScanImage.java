/*
 * Stores one scanned image side in an ORMLite table: the source bytes, an edited copy, a sequence
 * number, the side (front or back), an angle and a rotated flag. createNew builds a fresh row
 * whose edited bytes start equal to src; the setters change only edited, angle and rotated.
 */
package jp.calvavo.thebcm.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * ScanImage Entity
 */
@DatabaseTable(tableName = "ScanImage")
public class ScanImage {
    public static final int SIDE_FRONT = 0;
    public static final int SIDE_BACK = 1;

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * These defaults hold for rows built through the no-argument constructor; createNew overwrites
     * sequence and side.
     */
    @DatabaseField(canBeNull = false)
    private long sequence = 1;

    @DatabaseField(canBeNull = false)
    private int side = SIDE_FRONT;

    @DatabaseField(canBeNull = false)
    private int angle = 0;

    /**
     * Stored in the table as an int, 1 or 0; isRotated and setRotated present it as a boolean.
     */
    @DatabaseField(canBeNull = false)
    private int rotated = 0;

    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] src;

    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] edited;

    private ScanImage() {
        // ORMLite
    }

    public static ScanImage createNew(int sequence, int side, byte[] src) {
        ScanImage si = new ScanImage();
        si.sequence = sequence;
        si.side = side;
        si.src = src;
        // Gives edited its own copy, so changes to either array leave the other alone; src itself
        // is kept as passed, and a null src throws NullPointerException here.
        si.edited = Arrays.copyOf(src, src.length);
        si.rotated = 0;
        return si;
    }

    public int getAngle() {
        return angle;
    }

    public byte[] getEdited() {
        return edited;
    }

    public long getId() {
        return id;
    }

    public long getSequence() {
        return sequence;
    }

    public int getSide() {
        return side;
    }

    public byte[] getSrc() {
        return src;
    }

    public boolean isRotated() {
        return rotated != 0;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setEdited(byte[] edited) {
        this.edited = edited;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated ? 1 : 0;
    }
}
