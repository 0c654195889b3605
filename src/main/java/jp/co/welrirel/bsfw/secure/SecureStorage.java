/*
 * Stores and reads secrets and status codes through NativeLib calls, each keyed by the app's files
 * directory path and the device ID from DeviceIdHelper. The static native wrappers are
 * synchronized on the class, so calls through them run one at a time. The higher-level methods
 * resolve a Context (the argument, or else the default set by setDefaultContext) and stop early
 * without a device ID. They chain native calls so that a second call runs only when the first
 * returns 0. Loaded secrets come back in a 128-byte buffer, which bytesToString turns into a
 * String up to the first zero byte, or into null.
 */
package jp.co.welrirel.bsfw.secure;

import android.content.Context;

import jp.co.welrirel.bsfw.jni.NativeLib;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.apis.ErrorCodes;
import jp.co.welrirel.bsfw.utils.ServiceInitializer;

public class SecureStorage {

    /**
     * Fallback for the load methods and getSecretStatus when they receive a null Context. Being
     * static, it is shared by every caller until clearDefaultContext or setDefaultContext changes
     * it.
     */
    private static Context defaultContext = null;

    /*
     *  PRIVATE VARIABLES
     */
    private byte[] mKeyBytes = new byte[33];
    private byte[] outBuf = new byte[17];
    /**
     * One NativeLib per instance, used only by encryptData and decryptData; the static wrappers
     * call NativeLib's static methods instead.
     */
    private NativeLib caller = new NativeLib();

    /*
     *  ERROR CODE CONSTANT
     */
    public static final int STATUS_CODE_100 = 100;
    public static final int STATUS_CODE_200 = 200;
    public static final int STATUS_CODE_300 = 300;
    public static final int STATUS_CODE_400 = 400;

    static {
        // Runs once, when the class is first initialized, before any of its methods or
        // constructors execute.
        ServiceInitializer.initServices();
    }

    public SecureStorage() {
    }

    /**
     * Returns status code for given one
     * @param statusCode Original Code
     * @return Adjusted Code
     */
    public static int normalizeCode(final int statusCode) {
        // The Java remainder keeps the dividend's sign: 305 gives 5, 200 gives 0, and -105 gives
        // -5.
        return statusCode % 100;
    }

    /*
     * Native module interface
     */
    public static synchronized int saveEntry(String path, String deviceId) {
        // Like the other static synchronized wrappers, returns the native result unchanged while
        // holding the class lock.
        return NativeLib.a3(path, deviceId);
    }

    /**
     * Stores a secret through the native module.
     *
     * @param type Value passed to the native module before the secret
     * @param secret Secret to store
     * @param context Context
     * @return Status code, 42 when no device ID is available
     */
    public static synchronized int saveSecret(final String type, final String secret, final Context context) {
        // A null device ID returns 42 here, before any native call.
        final String deviceId = DeviceIdHelper.getDeviceId(context);

        if (deviceId == null) {
            return 42;
        }

        int resultCode = updateSecret(
                context.getFilesDir().getAbsolutePath(), deviceId, type);

        // The secret is sent only after the type step returns 0; otherwise that nonzero code is
        // returned and replaceSecret is not called.
        if (resultCode == 0) {
            resultCode = replaceSecret(
                    context.getFilesDir().getAbsolutePath(), deviceId, secret);
        } else {
            // Do nothing.
        }

        return resultCode;
    }

    /**
     * To prepare to save secret value, send intial information to the native module.
     *
     * @param path Absolute path of the files folder
     * @param supplydSeed Device ID
     * @param type Type value for the native module
     * @return Status code
     */
    public static synchronized int updateSecret(final String path, final String supplydSeed,
            final String type) {
        return NativeLib.a6(path, supplydSeed, type);
    }


    /**
     * Read secret stored in the native module secure storage.
     *
     * @param absolutePath Absolute path of the files folder
     * @param deviceId Device ID
     * @param secret Return value.
     * @return Status code
     */
    public static synchronized int loadSecretBytes(
            final String absolutePath, final String deviceId, final byte[] secret) {
        return NativeLib.a0(absolutePath, deviceId, secret);
    }

    public static String loadSecret(final Context context) {
        String secret = null;
        Context localContext = null;

        // Prefers the given context. With both it and defaultContext null, the method returns null
        // without calling native code.
        if (context != null || defaultContext != null) {
            localContext = (context != null) ? context : defaultContext;
        }

        if (localContext != null) {
            // 1024/8 = 128 bytes. The buffer is zeroed first so any bytes the native call leaves
            // untouched act as terminators in bytesToString.
            final byte[] secretValue = new byte[1024/8];
            wipeBuffer(secretValue);

            final String deviceId = DeviceIdHelper.getDeviceId(localContext);

            if (deviceId != null) {
                final int resultCode = loadSecretBytes(
                        localContext.getFilesDir().getAbsolutePath(), deviceId, secretValue);
                // A nonzero code yields null, the same result as a missing context or device ID.
                if (resultCode == 0) {
                    secret = bytesToString(secretValue);
                }
            } else {
                // Do nothing.
            }
        }
        return secret;
    }

    public static void clearDefaultContext() {
        defaultContext = null;
    }

    /**
     * Clears the buffer by 0
     * @param buffer buffer to clear
     */
    public static void wipeBuffer(final byte[] buffer) {
        // Sets each byte to zero in place, so the same array can be reused.
        for (int i=0; i<buffer.length; i++) {
            buffer[i] = '\0';
        }
    }

    public static synchronized int removeEntry(String absolutePath, String deviceId) {
        return NativeLib.a4(absolutePath, deviceId);
    }

    public static synchronized int replaceSecret(
            String absolutePath, String deviceId, String secret) {
        return NativeLib.a7(absolutePath, deviceId, secret);
    }

    public static synchronized int readSecretRaw(
            String absolutePath, String deviceId, byte[] secret) {
        return NativeLib.a1(absolutePath, deviceId, secret);
    }


    /**
     * Same flow as loadSecret, but reads through readSecretRaw.
     */
    public static String loadBackupSecret(final Context context) {
        String secret = null;
        Context localContext = null;

        if (context != null || defaultContext != null) {
            localContext = (context != null) ? context : defaultContext;
        }

        if (localContext != null) {
            final byte[] secretValue = new byte[1024/8];
            wipeBuffer(secretValue);
            final String deviceId = DeviceIdHelper.getDeviceId(localContext);

            if (deviceId != null) {
                final int resultCode = readSecretRaw(
                        localContext.getFilesDir().getAbsolutePath(), deviceId, secretValue);
                if (resultCode == 0) {
                    secret = bytesToString(secretValue);
                }
            } else {
                // Do nothing.
            }
        }
        return secret;
    }


    public static String bytesToString(byte[] bytes) {
        final StringBuffer sb = new StringBuffer("");
        final int length = bytes.length;
        // Copies bytes up to the first zero byte, or all of them if there is none. Each byte is
        // cast to char with sign extension, so 0x41 gives 'A' but 0x80 gives U+FF80.
        for (int i=0; i<length; i++) {
            if (bytes[i] != '\0') {
                sb.append((char)bytes[i]);
            } else {
                break;
            }
        }

        String string = sb.toString();

        // A buffer whose first byte is zero yields null rather than an empty String.
        if (string.length() == 0) {
            string = null;
        } else {
            // String is already set.
        }

        return string;
    }

    public static synchronized int verifyEntry(String absolutePath, String deviceId) {
        return NativeLib.a5(absolutePath, deviceId);
    }

    public static synchronized int readEntryBytes(
            String absolutePath, String deviceId, byte[] secretValue) {
        return NativeLib.a2(absolutePath, deviceId, secretValue);
    }

    /**
     * Same flow as loadSecret, but reads through readEntryBytes.
     */
    public static String loadLegacySecret(final Context context) {
        String secret = null;
        Context localContext = null;

        if (context != null || defaultContext != null) {
            localContext = (context != null) ? context : defaultContext;
        }

        if (localContext != null) {
            final byte[] secretValue = new byte[1024/8];
            wipeBuffer(secretValue);
            final String deviceId = DeviceIdHelper.getDeviceId(localContext);

            if (deviceId != null) {
                final int resultCode = readEntryBytes(
                        localContext.getFilesDir().getAbsolutePath(), deviceId, secretValue);
                if (resultCode == 0) {
                    secret = bytesToString(secretValue);
                }
            } else {
                // Do nothing.
            }
        }
        return secret;
    }

    public static void setDefaultContext(final Context context) {
        defaultContext = context;
    }

    public static synchronized int checkSecrets(Context context) {

        String deviceId = DeviceIdHelper.getDeviceId(context);
        if (deviceId == null) {
            return 42;
        }
        // removeEntry runs on the same path and device ID only when saveEntry returns 0; otherwise
        // saveEntry's code is returned.
        int resultCode = saveEntry(context.getFilesDir().getAbsolutePath(), deviceId);
        if (resultCode == 0) {
            resultCode = removeEntry(context.getFilesDir().getAbsolutePath(), deviceId);
        }
        return resultCode;
    }

    public static synchronized int verifyStoredSecret(Context context) {
        String deviceId = DeviceIdHelper.getDeviceId(context);
        if (deviceId == null) {
            return 42;
        }

        int resultCode = verifyEntry(context.getFilesDir().getAbsolutePath(), deviceId);
        return resultCode;
    }



    /**
     * Returns -1 only when both the argument and defaultContext are null.
     */
    public static synchronized int getSecretStatus(final Context context) {

        Context localContext = null;
        int resultCode = 0;

        if (context != null || defaultContext != null) {
            localContext = (context != null) ? context : defaultContext;
        } else {
            return -1;
        }

        if (localContext != null) {
            final byte[] secretValue = new byte[1024/8];
            wipeBuffer(secretValue);
            final String deviceId = DeviceIdHelper.getDeviceId(localContext);

            if (deviceId != null) {
                // Reads with loadSecretBytes first; only if that returns 0 is the buffer wiped and
                // filled again by readEntryBytes. A nonzero code from either step goes through
                // ErrorCodes.adjustCode with 0, 0 means both reads returned 0, and the buffer
                // contents are never returned.
                resultCode = loadSecretBytes(
                        localContext.getFilesDir().getAbsolutePath(), deviceId, secretValue);
                if (resultCode != 0) {
                    resultCode = ErrorCodes.adjustCode(resultCode, 0);
                } else {
                    // Clear buffer
                    wipeBuffer(secretValue);
                    // Get code
                    resultCode = readEntryBytes(
                            localContext.getFilesDir().getAbsolutePath(), deviceId, secretValue);
                    if (resultCode != 0) {
                        resultCode = ErrorCodes.adjustCode(resultCode, 0);
                    } else {
                        // Do nothing.
                    }
                }
            } else {
                // A missing device ID reports ErrorCodes.adjustCode(42, 0), not 42 itself.
                resultCode = ErrorCodes.adjustCode(42, 0);
            }
        }

        return resultCode;
    }

    public int encryptData(String salt, String keySpec, byte[] secret, byte[] buffer1,
            byte[] buffer2) {

        // Takes the class monitor, the same lock the static synchronized methods hold, so this
        // call never overlaps them; decryptData takes no lock.
        synchronized (SecureStorage.class) {
            int result = -1;
            result = caller.a9(salt, keySpec, secret, buffer1, buffer2);
            return result;
        }
    }

    public int decryptData(byte[] buffer1, byte[] buffer2) {
        int result = -1;
        result = caller.a10(buffer1, buffer2);
        return result;
    }


}
