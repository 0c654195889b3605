/*
 * Loads the native library bsfw once, when the class is first initialised and before any native
 * call.
 */
package jp.co.welrirel.bsfw.jni;

public class C {

    static
    {
        System.loadLibrary("bsfw");
    }

    public static native int c0(byte[] buffer);
}
