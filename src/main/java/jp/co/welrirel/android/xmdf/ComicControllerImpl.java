/*
 * Forwards comic page-view operations to native methods: opening the page view, and reading,
 * setting and counting its levels. BookView.getComicController creates one instance on first
 * request and passes it BookView's own heap pointer, which is kept in heapPtr. Every public method
 * calls its JNI counterpart and lets any RuntimeException propagate unchanged.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コミックコントローラの実装クラスです。<br>
 */
public class ComicControllerImpl implements ComicController {

    /**
     * ロードライブラリ
     */
    static {
        // Loading the native library in the static initializer binds the JNI_ methods below before
        // any instance can call them.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * ヒープポインタ
     */
    private int heapPtr = 0;

    /**
     * コミックコントローラを生成します。
     * @param heapPtr int
     */
    public ComicControllerImpl(int heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * ページビューモードを開きます。
     */
    @Override
    public void openPageView() {
        try {
            JNI_openPageView();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 現在表示しているページがどのレベルなのかを取得します。<br>
     * @return レベル番号
     */
    @Override
    public int getPageViewLevel() {
        try {
            return JNI_getPageViewLevel();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 現在表示しているページがどのレベルなのかを設定します。<br>
     */
    @Override
    public void setPageViewLevel(int level) {
        try {
            // The level goes to native code without a Java-side check, and an
            // IllegalArgumentException raised there reaches the caller as is.
            JNI_setPageViewLevel(level);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 現在表示しているページレベルの総数を取得します。<br>
     * @return ページレベルの総数
     */
    @Override
    public int getPageViewLevelNum() {
        try {
            return JNI_getPageViewLevelNum();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private native void JNI_openPageView();

    private native int JNI_getPageViewLevel();

    private native void JNI_setPageViewLevel(int level);

    private native int JNI_getPageViewLevelNum();

}
