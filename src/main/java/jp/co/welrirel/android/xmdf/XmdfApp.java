/*
 * Starts and stops the native XMDF system process-wide through static methods, using a static flag
 * so repeated initializeAll(int, int) or destroyAll calls reach native code only when the state
 * actually changes.
 */
package jp.co.welrirel.android.xmdf;

public class XmdfApp {
    private static boolean isInitialize = false;

    static {
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    private static native void JNI_InitializeAll(int libPtr, int heapSize);

    private static native void JNI_finalizeAll();

    public static void initializeAll() {

    }

    public static void initializeAll(int libPtr, int heapSize) {

    	if( isInitialize == false ){
	        try {
	            JNI_InitializeAll(libPtr, heapSize);
	        } catch (IllegalStateException e) {
	            throw e;
	        } catch (RuntimeException e) {
	            throw e;
	        }
	        // Set only after the native call returns normally, so a failed initialization leaves
	        // the flag false and a later call retries.
	        isInitialize = true;
    	}
    }

    public static void destroyAll() {
        if( isInitialize )
        {
	        try {
	            JNI_finalizeAll();
	        } catch (IllegalStateException e) {
	            throw e;
	        } catch (RuntimeException e) {
	            throw e;
	        }
    	isInitialize = false;
    	}
    }
}
