/*
 * Receives page-load results, with or without a captured bitmap, and keeps an int load state
 * through getLoadState and setLoadState. The LOAD_ constants sit beside those two methods. The
 * defaults only forward to the abstract members.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;

/**
 * ページ読み込み完了を通知するリスナー
 */
public interface PageLoadListener {
    static final public int LOAD_NONE = 0;
    static final public int LOAD_PARTIAL = 1000;
    static final public int LOAD_FULL = 2000;
    static final public int LOAD_FULL_ALT = 2001;

    public void onLoaded(boolean result);
    public void onLoadedWithBitmap(boolean result,Bitmap view);
    public int getLoadState();
    public void setLoadState(int state);

    /** 読み込み状態(getLoadState と同じ). */
    default int getStatus() { return getLoadState(); }

    /** 読み込み完了(onLoaded と同じ). */
    default void onLoadComplete(boolean result) { onLoaded(result); }

    /** キャプチャ完了(onLoadedWithBitmap と同じ). */
    default void onCaptured(boolean result, Bitmap view) { onLoadedWithBitmap(result, view); }
}
