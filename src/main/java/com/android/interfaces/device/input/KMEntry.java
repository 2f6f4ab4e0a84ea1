/*
 * Immutable pair of a code and a meta code that serves as a map key and can be sent through a
 * Parcel as two ints.
 */
package com.android.interfaces.device.input;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key-map entry of the "keboard_remap" service: a code and its meta state. It is the key (scan code)
 * and the value (key code) of the maps that IKeyRemapManager returns.
 */
public class KMEntry implements Parcelable {

    private final int code;
    private final int metaCode;

    public KMEntry(int code, int metaCode) {
        this.code = code;
        this.metaCode = metaCode;
    }

    public int getCode() {
        return code;
    }

    public int getMetaCode() {
        return metaCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KMEntry)) {
            return false;
        }
        KMEntry other = (KMEntry) obj;
        return code == other.code && metaCode == other.metaCode;
    }

    @Override
    public int hashCode() {
        // For example, code 3 with meta 1 hashes to 31*3+1 = 94, and equal entries always hash the
        // same, as map keys require.
        return 31 * code + metaCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, code then metaCode, must match the read order in createFromParcel.
        dest.writeInt(code);
        dest.writeInt(metaCode);
    }

    public static final Creator<KMEntry> CREATOR = new Creator<KMEntry>() {
        @Override
        public KMEntry createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first readInt gives code and the
            // second gives metaCode.
            return new KMEntry(in.readInt(), in.readInt());
        }

        @Override
        public KMEntry[] newArray(int size) {
            return new KMEntry[size];
        }
    };
}
