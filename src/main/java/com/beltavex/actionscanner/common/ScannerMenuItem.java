/*
 * Immutable pair of a name and a priority that crosses process boundaries as a Parcelable, written
 * as a string followed by an int.
 */
package com.beltavex.actionscanner.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描服务菜单中的一项及其优先级（经 ContentProvider 以 Parcelable 列表传递）
 */
public class ScannerMenuItem implements Parcelable {

    private final String name;
    private final int priority;

    public ScannerMenuItem(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, name then priority, must match the read order in createFromParcel.
        dest.writeString(name);
        dest.writeInt(priority);
    }

    public static final Creator<ScannerMenuItem> CREATOR = new Creator<ScannerMenuItem>() {
        @Override
        public ScannerMenuItem createFromParcel(Parcel in) {
            // Arguments are evaluated from left to right, so readString takes the name before
            // readInt takes the priority; a null name survives the round trip.
            return new ScannerMenuItem(in.readString(), in.readInt());
        }

        @Override
        public ScannerMenuItem[] newArray(int size) {
            return new ScannerMenuItem[size];
        }
    };
}
