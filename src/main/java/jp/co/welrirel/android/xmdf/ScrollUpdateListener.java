package jp.co.welrirel.android.xmdf;

/**
 * 表示位置とスクロールの通知リスナー.
 */
public interface ScrollUpdateListener {

    /**
     * 表示中の先頭と末尾の位置の通知.
     *
     * @param startMark 先頭位置
     * @param endMark 末尾位置
     */
    void updateDraw(BookMark startMark, BookMark endMark);

    /**
     * スクロール状態の通知.
     *
     * @param vh 横スクロール位置
     * @param vv 縦スクロール位置
     * @param isXmmFlag XMMフラグ
     * @param isXmbFlag XMBフラグ
     * @param isXmmRscFlag XMMリソースフラグ
     * @param bh 横方向の値
     * @param bv 縦方向の値
     */
    void updateScroll(int vh, int vv, boolean isXmmFlag, boolean isXmbFlag,
            boolean isXmmRscFlag, int bh, int bv);
}
