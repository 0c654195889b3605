/*
 * Holds the five landscape thumbnail layout measures as public final fields. Each value is stored
 * twice under two names, so callers using either name read the same value, and nothing can change
 * after construction.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

/**
 * 横画面のサムネイル配置の寸法。呼び出し元ごとの名前で同じ値を持ちます。
 */
public class LandscapeSize {
    /** サムネイルの幅 */
    public final int width;
    public final int itemWidth;
    /** サムネイルの高さ */
    public final int height;
    public final int itemHeight;
    /** サムネイルの間隔 */
    public final int spacing;
    public final int rowGap;
    /** 左の余白 (内容の始まり) */
    public final int leftMargin;
    /**
     * Set from the leftMargin argument, so it always equals leftMargin rather than any measured
     * width.
     */
    public final int contentWidth;
    /** 上の余白 */
    public final int topMargin;

    public LandscapeSize(int width, int height, int spacing, int leftMargin, int topMargin) {
        this.width = width;
        this.itemWidth = width;
        this.height = height;
        this.itemHeight = height;
        this.spacing = spacing;
        this.rowGap = spacing;
        this.leftMargin = leftMargin;
        this.contentWidth = leftMargin;
        this.topMargin = topMargin;
    }
}
