/*
 * Holds the portrait cell layout measures. Each constructor argument fills two fields under
 * different names, so callers using either name read the same value at first.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

/**
 * 縦画面のサムネイル配置の寸法。呼び出し元ごとの名前で同じ値を持ちます。
 */
public class PortraitSize {
    /** セルの幅 */
    public final int width;
    public final int cellWidth;
    /** セルの高さ */
    public final int height;
    public final int cellHeight;
    /** 左の余白 */
    public int leftMargin;
    /**
     * Not final, like leftMargin: after construction these are two separate fields, and assigning
     * one does not update the other.
     */
    public int marginLeft;
    /** セルの横の間隔 */
    public final int horizontalGap;
    public final int columnSpacing;
    /** セルの縦の間隔 */
    public final int verticalGap;
    public final int rowSpacing;

    /**
     * The argument order is width, height, horizontal gap, vertical gap, then left margin, which
     * differs from the field order.
     */
    public PortraitSize(int width, int height, int horizontalGap, int verticalGap, int leftMargin) {
        this.width = width;
        this.cellWidth = width;
        this.height = height;
        this.cellHeight = height;
        this.leftMargin = leftMargin;
        this.marginLeft = leftMargin;
        this.horizontalGap = horizontalGap;
        this.columnSpacing = horizontalGap;
        this.verticalGap = verticalGap;
        this.rowSpacing = verticalGap;
    }
}
