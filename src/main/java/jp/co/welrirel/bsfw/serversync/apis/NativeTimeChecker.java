/*
 * Forwards every call to NativeLib and returns its int code unchanged. clearVerifiedTime and
 * checkTime are static calls, and the other three use the NativeLib instance made in the
 * constructor. clearVerifiedTime, checkTime and storeTime hold the SecureStorage class lock, so
 * they never overlap each other or other code locking that class. The other two methods take no
 * lock.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import jp.co.welrirel.bsfw.jni.NativeLib;
import jp.co.welrirel.bsfw.secure.SecureStorage;

public class NativeTimeChecker extends SecureStorage {
    private static final String LOG_TAG = NativeTimeChecker.class.getSimpleName();
    private NativeLib nativeJni;

    public NativeTimeChecker() {
        nativeJni = new NativeLib();
    }

    public static int clearVerifiedTime(String folder) {
        synchronized (SecureStorage.class) {
            return NativeLib.b1(folder);
        }
    }

    public static int checkTime(String folder, String uid, long nowtime, long uptime) {
        synchronized (SecureStorage.class) {
            return NativeLib.b0(folder, uid, nowtime, uptime);
        }
    }

    public int storeTime(String folder, String uid, byte[] time_str, long nowtime, long uptime) {
        synchronized (SecureStorage.class) {
            return nativeJni.b2(folder, uid, time_str, nowtime, uptime);
        }
    }

    /**
     * Not synchronized, unlike the folder-based calls above.
     */
    public int getEncryptedUpTime(byte[] challenge, long uptime, byte[] data) {
        return nativeJni.b3(challenge, uptime, data);
    }

    @Override
    public int decryptData(byte[] srcData, byte[] destData) {
        return nativeJni.a10(srcData, destData);
    }
}
