/*
 * Loads the native library BVA and exposes its entry points through Java wrappers. The wrappers
 * pass their arguments through unchanged and return the native result. Besides the natives, the
 * class holds two ints, an error value and a heap value, which the Java code here reads and writes
 * only through its getters and setters.
 */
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
        // Runs once, when the class is initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("BVA");
    }

    /**
     * コンストラクタ
     */
    public NativeBridge() {
        // Only the error value is reset; the heap value keeps its default of 0 until setHeap is
        // called.
        mError = 0;
    }

    /**
     * The body is empty, but calling it initializes the class and so loads the library before the
     * first native call.
     */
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
     * Returns the stored value, so a caller can set it and read it back in one step.
     */
    public int setHeap(int heap) {
        this.mHeap = heap;
        return this.mHeap;
    }

    /** ネイティブメソッド */

    public static native int k(ContentResolver resolver, ApplicationInfo info);

    public static native int l(Context ctxt, ContentResolver resolver,
            ApplicationInfo info);

    /**
     * The instance natives are package-private, while the static natives are public.
     */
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

    /**
     * The wrappers below add no checks: nulls, sizes and native return codes pass straight
     * through.
     */
    public static int getAppVersion(ContentResolver resolver, ApplicationInfo info) {
        return k(resolver, info);
    }

    public static int getAppVersionWithContext(Context ctxt, ContentResolver resolver,
            ApplicationInfo info) {
        return l(ctxt, resolver, info);
    }

    /**
     * The instance wrappers are package-private, so only this package can call them, and each call
     * needs a NativeBridge object.
     */
    int openFile(String path, int flags) {
        return c(path, flags);
    }

    int openInContext(String path, int flags, ContextWrapper wrapper) {
        return n(path, flags, wrapper);
    }

    int readAll(String path, byte[] buf) {
        return g(path, buf);
    }

    int readBytes(String path, int start, int len, byte[] buf) {
        return h(path, start, len, buf);
    }

    String[] listEntries(String path) {
        return e(path);
    }

    int getFileSize(String path) {
        return f(path);
    }

    int getPending() {
        return d();
    }

    public static int getVersionCode() {
        return b();
    }

    String getMessage() {
        return i();
    }

    public static int getStatus(String path, int flags) {
        return m(path, flags);
    }

    public static String[] listNames(String path) {
        return j(path);
    }

    public static byte[] readFile(String path, ContextWrapper ctx) {
        return q(path, ctx);
    }

    public static byte[] processBlocks(int size, byte[] path, byte[] name, byte[] buf,
            ContextWrapper ctxt) {
        return o(size, path, name, buf, ctxt);
    }

    public static int writeFile(String path, byte[] buf, ContextWrapper ctx) {
        return p(path, buf, ctx);
    }
}
