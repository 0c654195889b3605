/*
 * Builds device identifiers from several sources: the telephony IMEI, the Settings ANDROID_ID,
 * Build.SERIAL read by reflection, the Wi-Fi MAC address, and a byte buffer filled by C.c0.
 * getDeviceId and getDeviceIdOrSerial combine these readers, each falling back through them in a
 * fixed order. When a required piece is missing they return null rather than a partial value. The
 * helpers share no state, and every reader logs what it got through ErrorReportLogger, so
 * identifiers appear in the verbose logs.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import jp.co.welrirel.bsfw.jni.C;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.ResourceIdsB;

public class DeviceIdHelper {

    static final String TAG = DeviceIdHelper.class.getSimpleName();
    static final int MAX_SERIAL_LENGTH = 91;
    static final String ALNUM_PATTERN = "^[0-9a-zA-Z]+$";
    static final String NON_HEX_PATTERN = "[^0-9a-fA-F]";
    static final String HEX_PATTERN = "^[0-9a-fA-z]+$";
    static final int MAC_ADDRESS_LENGTH = 17;
    static final int MAC_HEX_LENGTH = 12;

    /**
     * Formats the zero-terminated text in the buffer as colon-separated pairs, so "a1b2c3" becomes
     * "a1:b2:c3"; no colon follows the last pair. Returns null when C.c0 reports a non-zero
     * status.
     */
    public static String getNativeMacAddress() {
        String result = null;
        byte[] buf = new byte[128];
        clearBytes(buf);
        int status = C.c0(buf);
        if (status == 0) {
            String tmp = bytesToCString(buf);
            result = "";
            for (int i = 0; i < tmp.length(); i+=2) {
                result += tmp.substring(i, i + 2);
                if (i < (tmp.length() - 2)) {
                    result += ":";
                }
            }
        }
        return result;
    }

    /**
     * Uses the IMEI when there is one. Otherwise it returns the serial followed by ANDROID_ID, so
     * serial "X1" and id "ab" give "X1ab". If either of those two is missing or empty, the result
     * is null and no partial value is returned.
     */
    public static String getDeviceId(Context context) {
        String deviceId = HardwareIdReader.getImei(context);

        if (deviceId != null) {
            ErrorReportLogger.logVerbose(TAG, "imei:" + deviceId);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || (androidId != null && androidId.length() == 0)) {
                ErrorReportLogger.logVerbose(TAG, "fail to get android_id");
                deviceId = null;
            }
            else {
                String serial = getSerial();
                if (serial == null || (serial != null && serial.length() == 0)) {
                    ErrorReportLogger.logVerbose(TAG, "fail to get serial");
                    deviceId = null;
                } else {
                    deviceId = serial + androidId;
                    ErrorReportLogger.logVerbose(TAG, "device_id:" + serial+ ":" + androidId);
                }
            }
        }
        return deviceId;
    }

    private static void clearBytes(byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
    }
    /**
     *  Returns device serial number  using reflective API <code>Build</code>
     */
    public static String getSerial() {
        // Stays null on any reflection failure: each caught exception is only printed, so callers
        // get null, never an exception.
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.Build");
            Field field = c.getField("SERIAL");
            Object o = field.get(null);

            serial = (String)o;

            // An empty SERIAL becomes null, so callers only need to test for null.
            if (serial != null && serial.length() == 0) {
                serial = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (serial == null) {
            ErrorReportLogger.logVerbose(TAG, "Build.SERIAL does not support.");
        }
        ErrorReportLogger.logVerbose(TAG, "Getting serial = " + serial);

        return serial;
    }

    /**
     * When AppInfo.getMaxLevel() is 2, the result is the serial alone, which may be null.
     * Otherwise, listed models get the 12-hex-digit Wi-Fi MAC, and the serial is appended only if
     * it is alphanumeric and at most MAX_SERIAL_LENGTH characters; no usable MAC means null. Other
     * models get the serial, or null when it is missing.
     */
    public static String getDeviceIdOrSerial(Context context) {
        String deviceId = null;

        if (AppInfo.getMaxLevel() == 2) {
            deviceId = getSerial();
            ErrorReportLogger.logVerbose(TAG, "device_id(serial) =" + deviceId);
        } else {
            if (isModelInList(context)) {
                String macaddress = getWifiMacAddress(context);
                String serial = null;

                if (macaddress != null) {
                    serial = getSerial();
                    if (serial != null && serial.length() <= MAX_SERIAL_LENGTH && serial.matches(ALNUM_PATTERN)) {
                        deviceId = macaddress + serial;
                    } else {
                        deviceId = macaddress;
                    }
                }
                // Logs the raw concatenation, which can differ from deviceId when the serial was
                // rejected or the MAC was null.
                ErrorReportLogger.logVerbose(TAG, "device_id = wifi_macaddress + serial = " + macaddress + serial);
            } else {
                String serial = getSerial();
                if (serial == null || (serial != null && serial.length() == 0)) {
                    ErrorReportLogger.logVerbose(TAG, "fail to get serial");
                } else {
                    deviceId = serial;
                }
            }
        }
        return deviceId;
    }

    /**
     * Copies bytes up to the first zero byte, casting each byte to a char on its own, so only
     * single-byte text comes through intact. An empty result, including a buffer that starts with
     * a zero byte, becomes null.
     */
    private static String bytesToCString(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == 0) {
                break;
            }
            result += (char) buf[i];
        }

        if (result.length() == 0)
            result = null;
        return result;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Accepts only a 17-character address such as "01:23:45:67:89:ab". It then strips every
     * non-hex character and requires exactly 12 to remain, giving "0123456789ab"; any other shape
     * returns null.
     */
    public static String getWifiMacAddress(Context context) {
        String macaddress = null;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            ErrorReportLogger.logVerbose(TAG, "Wifimanager is null");
        } else {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            macaddress = connectionInfo.getMacAddress();
            ErrorReportLogger.logVerbose(TAG, "Getting MacAddress = " + macaddress);

            if (macaddress == null || (macaddress != null && macaddress.length() != MAC_ADDRESS_LENGTH)) {
                ErrorReportLogger.logVerbose(TAG, "MacAddress is null or length is worng");
                macaddress = null;
            } else {
                macaddress = macaddress.replaceAll(NON_HEX_PATTERN, "");
                if (macaddress.length() != MAC_HEX_LENGTH) {
                    ErrorReportLogger.logVerbose(TAG, "MacAddress length is worng");
                    macaddress = null;
                } else {
                    ErrorReportLogger.logVerbose(TAG, "Getting MacAddress modified = " + macaddress);
                }
            }
        }
        return macaddress;
    }

    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        if (telephonyManager != null) {
            imsi = telephonyManager.getSubscriberId();
        }
        return imsi;
    }

    /**
     * Matches Build.MODEL exactly, case-sensitive, against the string-array resource
     * ResourceIdsB.modelList. If reading MODEL throws SecurityException, the empty string is
     * compared instead.
     */
    private static boolean isModelInList(Context context) {
        boolean ret =false;
        String model = "";
        try {
            model = Build.MODEL;
            ErrorReportLogger.logVerbose(TAG, "model:" + model);
        } catch (SecurityException e) {
            ErrorReportLogger.logError(TAG, "fail to get the mobile phone model");
        }

        String ml[] = context.getResources().getStringArray(ResourceIdsB.modelList);
        if (ml != null) {
            for (int i = 0; i < ml.length; i++) {
                ErrorReportLogger.logDebug(TAG, "model list:" + ml[i]);
                if (model.equals(ml[i])) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
