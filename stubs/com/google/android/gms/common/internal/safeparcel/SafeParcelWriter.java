// Stand-in for Google Play services' com.google.android.gms.common.internal.safeparcel.SafeParcelWriter (play-services-basement).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes an object as numbered fields. Each field starts with a header int: field id in the low 16
 * bits, payload size in the high 16 bits, or 0xFFFF there and the size in the next int. The object
 * itself is one such field with id 0x4F45 around all its fields.
 */
public final class SafeParcelWriter {
    static final int OBJECT_HEADER = 0x4F45;

    private SafeParcelWriter() {
    }

    private static int beginVariableData(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    private static void finishVariableData(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    private static void writeNullField(Parcel dest, int id, boolean writeNull) {
        if (writeNull) {
            dest.writeInt(id);
        }
    }

    public static int beginObjectHeader(Parcel dest) {
        return beginVariableData(dest, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel dest, int start) {
        finishVariableData(dest, start);
    }

    public static void writeInt(Parcel dest, int id, int value) {
        dest.writeInt((4 << 16) | id);
        dest.writeInt(value);
    }

    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        if (value == null) {
            writeNullField(dest, id, writeNull);
            return;
        }
        int start = beginVariableData(dest, id);
        dest.writeString(value);
        finishVariableData(dest, start);
    }

    public static void writeStringList(Parcel dest, int id, List<String> value, boolean writeNull) {
        if (value == null) {
            writeNullField(dest, id, writeNull);
            return;
        }
        int start = beginVariableData(dest, id);
        dest.writeStringList(value);
        finishVariableData(dest, start);
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNullField(dest, id, writeNull);
            return;
        }
        int start = beginVariableData(dest, id);
        value.writeToParcel(dest, flags);
        finishVariableData(dest, start);
    }
}
