/*
 * Holds the settings ThumbnailDisplayView reads whenever it builds its layout and thumbnails.
 */
package jp.co.welrirel.appparts.thumbnaildisplayview;

import android.view.ViewGroup;

/**
 * itemsPerLine divides the width or height into slots even when scrolling. A padding above zero
 * with a nonzero borderColor and a zero fillColor switches the view to a painted border bitmap.
 */
public class ThumbnailDisplayOptions {
    /**
     * コンテンツをスクロールするかしないか
     */
    public boolean scrollable = true;
    /**
     * 水平方向または垂直方向を指定
     * <br><b>value</b>:{@link ThumbnailDisplayView#ORIENTATION_HORIZONTAL}|{@link ThumbnailDisplayView#ORIENTATION_VERTICAL}
     */
    public byte orientation = ThumbnailDisplayView.ORIENTATION_HORIZONTAL;
    /**
     * 幅(Pixel)
     */
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * 高さ(Pixel)
     */
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * スクロールしない場合にorientation毎に縦方向/横方向に配置するアイテムの個数
     */
    public byte itemsPerLine = 1;
    /**
     * 背景色
     */
    public int fillColor = 0;
    /**
     * 枠線の太さ(pixel)
     */
    public byte padding = 0;
    /**
     * 枠線の色
     */
    public int borderColor = 0;
    /** サムネイルレイアウトデータ */
    public ThumbnailDisplayItem[] items = null;
}
