/*
 * Pairs the layout settings and the display info that together build one ThumbnailMergeView
 * thumbnail.
 */
package jp.co.welrirel.appparts.thumbnaildisplayview;

public class ThumbnailDisplayItem {
    /**
     * サムネイルレイアウトデータ
     */
    public jp.co.welrirel.appparts.thumbnailmerge.ThumbnailSettings mergeParams = null;
    /**
     * サムネイル表示に関する情報
     */
    public jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem imageInfo = null;
}
