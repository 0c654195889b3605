/*
 * Returns the int from NativeLib.d0 for key; no Java lock is taken.
 */
package jp.co.welrirel.bsfw.jni;

public class NativeHelper {

    public static int getStatus(String key) {
        return NativeLib.d0(key);
    }
}
