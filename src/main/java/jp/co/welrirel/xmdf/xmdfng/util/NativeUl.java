/*
 * Loads the native library "UL" when the class is first initialized and declares static native
 * entry points that are called directly, with no Java logic around them.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

public final class NativeUl {

    static {
        System.loadLibrary("UL");
    }

    public static native int b(String path, FileDescriptor fd);
    public static native int c(FileDescriptor fd, boolean record);
    public static native int d(FileDescriptor fd);
    public static native int e(int contentMode, boolean eRead);
    public static native int f(ParcelFileDescriptor fd, int cacheMode);
    public static native int g(FileDescriptor fd, int initialPosition, int fileSize);
}
