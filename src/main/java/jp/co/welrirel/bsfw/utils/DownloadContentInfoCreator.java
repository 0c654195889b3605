/*
 * Builds DownloadContentInfo objects from a Parcel, so that lists of them can be carried in Intent
 * extras. createFromParcel and newArray implement the raw Parcelable.Creator interface by handing
 * off to the typed helpers.
 */
package jp.co.welrirel.bsfw.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelからDownloadContentInfoオブジェクトを生成するヘルパークラス.<br>
 *
 *
 */
final class DownloadContentInfoCreator implements Parcelable.Creator {

    /**
     * Parcelからインスタンスを生成.<br>
     *
     * @param in パーセル.<br>
     * @return 作成したDownloadContentInfo.<br>
     */
    public DownloadContentInfo createInfo(Parcel in) {
        // Relies on DownloadContentInfo's Parcel constructor to read its fields in the order they
        // were written.
        return new DownloadContentInfo(in);
    }

    /**.
     * DownloadContentInfo配列を生成
     *
     * @param size value.<br>
     * @return DownloadContentInfo配列.<br>
     */
    public DownloadContentInfo[] newInfoArray(int size) {
        return new DownloadContentInfo[size];
    }

    @Override
    /** {@inheritDoc} */
    public Object createFromParcel(Parcel in) {
        return createInfo(in);
    }

    @Override
    /** {@inheritDoc} */
    public Object[] newArray(int size) {
        // Returns a typed DownloadContentInfo array of the requested size with all slots null,
        // ready for Parcel to fill.
        return newInfoArray(size);
    }

}
