package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * ブックマークの結果を受けるリスナー。
 */
public interface BookMarkListener {

    /**
     * ブックマーク実行結果を通知
     * @param result  true  = ブックマーク済
     *                false = ブックマークしていない
     */
    public void onBookMarkChanged(boolean result);

    /** 動画表示中はしおりアイコンの操作を止める(onBookMarkChanged と同じ). */
    default void setMovieShowing(boolean showing) { onBookMarkChanged(showing); }

    /** しおりアイコンの操作の可否(無効の間は onBookMarkChanged(true) と同じ). */
    default void setBookmarkEnabled(boolean enabled) { onBookMarkChanged(!enabled); }
}
