package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

/**
 * JNIクラス
 *
 */
public class NativeBridge {

    /** エラーコード保持変数 */
    private int mError = 0;

    /** Heap最大サイズ */
    private int mHeap = 0;

    /** 静的にネイティブライブラリを読み込む */
    static {
        // The native library is loaded when the class initializes. If it is missing, the first use
        // of NativeBridge fails.
        System.loadLibrary("BVA");
    }

    /**
     * コンストラクタ
     */
    public NativeBridge() {
        mError = 0;
    }

    public static void init() {

    }

    public int getError() {
        return this.mError;
    }

    public int getHeap() {
        return this.mHeap;
    }

    public void setError(int error) {
        this.mError = error;
    }

    /**
     * Returns the value just stored.
     */
    public int setHeap(int heap) {
        this.mHeap = heap;
        return this.mHeap;
    }

    /** ネイティブメソッド */

    public static native int k(ContentResolver resolver, ApplicationInfo info);

    public static native int l(Context ctxt, ContentResolver resolver,
            ApplicationInfo info);

    native int c(String path, int flags);

    native int n(String path, int flags, ContextWrapper wrapper);

    native int g(String path, byte[] buf);

    native int h(String path, int start, int len, byte[] buf);

    native String[] e(String path);

    native int f(String path);

    native int d();

    public static native int b();

    native String i();

    public static native int m(String path, int flags);

    public static native String[] j(String path);

    public static native byte[] q(String path, ContextWrapper ctx);

    public static native byte[] o(int size, byte[] path, byte[] name, byte[] buf,
            ContextWrapper ctxt);

    public static native int p(String path, byte[] buf, ContextWrapper ctx);
}
