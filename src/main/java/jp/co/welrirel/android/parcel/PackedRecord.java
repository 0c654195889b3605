/*
 * Has Parcel-style members, but describeContents returns 0, writeToParcel writes nothing, CREATOR
 * is null, and both constructors keep none of their arguments.
 */
package jp.co.welrirel.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * <b>クラス名</b> : PackedRecord
 * </pre>
 */
public class PackedRecord {

    public PackedRecord() { }

    public PackedRecord(String key, int index, String value) {
    }

    public int describeContents() { return 0;}
    public void writeToParcel(Parcel p, int flags) {
    }

    public static final Parcelable.Creator CREATOR = null;

}
