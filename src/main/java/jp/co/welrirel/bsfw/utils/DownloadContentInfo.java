/*
 * Parcelable holder of eleven string fields for one download reservation. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because the Parcel carries no
 * field names.
 */
package jp.co.welrirel.bsfw.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ダウンロード予約1件分のコンテンツ情報.<br>
 * SchemeReceiverActivityからSchemeHandleServiceへIntentで渡す.<br>
 */
public class DownloadContentInfo implements Parcelable {

    /** Intentに格納するときのキー */
    public static final String EXTRA_DOWNLOAD_INFOS = "downloadInfos";

    /** EXTRA_DOWNLOAD_INFOSと同じ */
    public static final String EXTRA_KEY = EXTRA_DOWNLOAD_INFOS;

    /** Parcelからの生成 */
    public static final Parcelable.Creator CREATOR = new DownloadContentInfoCreator();

    public String contentId;
    public String subscriptionId;
    public String category;
    public String contentUrl;
    public String ticketUrl;
    public String thumbnailUrl;
    public String bookInfoUrl;
    public String alt;
    public String checksum;
    public String network;
    public String ackUrl;

    /**
     * Leaves every field null. Parcel strings may be null, so unset fields come back as null after
     * a round trip.
     */
    public DownloadContentInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same place
     * in both methods.
     */
    DownloadContentInfo(Parcel in) {
        contentId = in.readString();
        subscriptionId = in.readString();
        category = in.readString();
        contentUrl = in.readString();
        ticketUrl = in.readString();
        thumbnailUrl = in.readString();
        bookInfoUrl = in.readString();
        alt = in.readString();
        checksum = in.readString();
        network = in.readString();
        ackUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(subscriptionId);
        dest.writeString(category);
        dest.writeString(contentUrl);
        dest.writeString(ticketUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(bookInfoUrl);
        dest.writeString(alt);
        dest.writeString(checksum);
        dest.writeString(network);
        dest.writeString(ackUrl);
    }
}
