/*
 * Forwards every call to NativeBridge without checking arguments or translating results. The
 * static methods reach NativeBridge's static entry points directly. The package-private instance
 * methods go to a NativeBridge object created with each bridge. ContentManager creates one bridge
 * per instance and interprets the integer codes itself. The constants give names to state, result,
 * flag and mode codes.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

public class ManagerBridge {

    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;
    public static final int STATE_11 = 11;
    public static final int STATE_12 = 12;
    public static final int STATE_13 = 13;
    /**
     * Success value; ContentManager compares the results of openFile and openInContext against 0,
     * which matches this constant.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_FOUND = -1;
    public static final int RESULT_ERROR_2 = -2;
    public static final int RESULT_ERROR_3 = -3;
    public static final int RESULT_ERROR_4 = -4;
    public static final int RESULT_ERROR_5 = -5;
    public static final int RESULT_ERROR_6 = -6;
    /**
     * Stored through setError by ContentManager when allocating a read buffer throws
     * OutOfMemoryError.
     */
    public static final int RESULT_NO_MEMORY = -17;
    public static final int RESULT_ERROR_18 = -18;
    public static final int RESULT_ERROR_19 = -19;
    public static final int RESULT_ERROR_20 = -20;
    public static final int RESULT_ERROR_21 = -21;
    public static final int RESULT_ERROR_22 = -22;
    public static final int RESULT_ERROR_23 = -23;
    public static final int RESULT_ERROR_24 = -24;
    public static final int RESULT_ERROR_25 = -25;
    public static final int RESULT_ERROR_127 = -127;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ALL = -1;
    public static final int RESULT_ERROR_99 = -99;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    /**
     * Created with each ManagerBridge and used by every instance method below; the static methods
     * bypass it.
     */
    private NativeBridge provider = new NativeBridge();

    public static int getAppVersion(ContentResolver contentResolver, ApplicationInfo appInfo) {
        return NativeBridge.getAppVersion(contentResolver, appInfo);

    }

    public static int getAppVersionWithContext(Context context, ContentResolver contentResolver,
            ApplicationInfo appInfo) {
        return NativeBridge.getAppVersionWithContext(context, contentResolver, appInfo);

    }

    public static int writeFile(final String filename, final byte[] data,
            final ContextWrapper context) {
        return NativeBridge.writeFile(filename, data, context);

    }

    public static byte[] processBlocks(int cmd, byte[] inData, byte[] managerId, byte[] instanceId,
            final ContextWrapper context) {
        return NativeBridge.processBlocks(cmd, inData, managerId, instanceId, context);
    }

    public static byte[] readFile(String filename, ContextWrapper context) {
        return NativeBridge.readFile(filename, context);

    }

    public static int getStatus(final String filename, int apiType) {
        return NativeBridge.getStatus(filename, apiType);

    }

    public static int getVersionCode() {
        return NativeBridge.getVersionCode();
    }

    /**
     * ContentManager.listArray turns a null result into a null list rather than an empty one.
     */
    public static String[] listNames(final String filename) {
        return NativeBridge.listNames(filename);
    }

    /**
     * ContentManager reads this value with different tests: listItems and takeError need it
     * nonzero, getSize needs it zero or more, and getLastMessage needs it positive.
     */
    int getHeap() {
        return provider.getHeap();
    }

    /**
     * ContentManager stores a failed open code here, and -1 after takeError, and ignores the
     * returned int.
     */
    int setHeap(final int index) {
        return provider.setHeap(index);
    }

    int openFile(final String file, int index) {
        return provider.openFile(file, index);
    }

    int readBytes(String filePath, int offset, int size, byte[] buff) {
        return provider.readBytes(filePath, offset, size, buff);
    }

    int openInContext(String path, int index, ContextWrapper context) {
        return provider.openInContext(path, index, context);
    }

    int readAll(String filePath, byte[] buff) {
        return provider.readAll(filePath, buff);
    }

    String[] listEntries(String path) {
        return provider.listEntries(path);
    }

    /**
     * Serves two roles for ContentManager: the handle index after a successful open, and the value
     * getErrorCode reports.
     */
    int getError() {
        return provider.getError();
    }

    int getFileSize(String filePath) {
        return provider.getFileSize(filePath);
    }

    void setError(int err) {
        provider.setError(err);
    }

    int getPending() {
        return provider.getPending();
    }

    String getMessage() {
        return provider.getMessage();
    }
}
