package jp.co.welrirel.exapps.bookshelfapp;

/**
 * Viewのサイズ変更通知用リスナー.
 * <p>
 */
public interface ViewSizeListener {

    /**
     * サイズ変更通知のメソッド.
     *
     * @param w 変更後width
     * @param h 変更後height
     * @param oldw 変更前width
     * @param oldh 変更前height
     */
    public void onViewSizeChanged2(int w, int h, int oldw, int oldh);
}
