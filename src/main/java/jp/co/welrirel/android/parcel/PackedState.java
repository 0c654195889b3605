/*
 * describeContents returns 0, writeToParcel writes nothing to the parcel, and CREATOR is null.
 */
package jp.co.welrirel.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * <b>クラス名</b> : PackedState
 * </pre>
 */
public class PackedState {
    public int describeContents() { return 0;}
    public void writeToParcel(Parcel p, int flags) {
    }

    public static final Parcelable.Creator CREATOR = null;

}
