/*
 * Counts files in a directory through a native method whose CountFiles library loads when the
 * class initializes; release does nothing.
 */
package jp.co.welrirel.bsfw.serversync;

public class SCCountFiles {

    static {
        System.loadLibrary("CountFiles");
    }

    public static void release() {
        return;
    }
    
    public static int count(String dirName) {
        return countFilesJNI(dirName);
    }

    
    private static native int countFilesJNI(String dirName);
}
