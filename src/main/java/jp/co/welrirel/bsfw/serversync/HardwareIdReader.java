/*
 * Reads hardware identity and presence facts from sysfs files, the telephony service and device
 * nodes. Short file reads go through readSysFile, which returns at most a fixed byte count from a
 * single read. It returns null when the file is missing, unreadable or empty, and callers then
 * check the text against a pattern. resolveDeviceId combines these sources and keeps the last
 * framework IMEI in a file, so the value can be reused when the framework later returns none.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;

public class HardwareIdReader {
    /**
     * Each byte limit below is also the most that a single readSysFile call returns for that file.
     */
    private static final int SERIAL_LENGTH = 8;
    private static final String SERIAL_PATH = "/sys/bus/i2c/drivers/epm240-hw/0-0028/serial";

    private static final String IMEI_PATH = "/sys/bus/i2c/drivers/epm240-hw/0-0028/imei";
    private static final int IMEI_LENGTH = 15;
    private static final String SAVED_DEVICE_ID_PATH = "/data/local/idstore/deviceid";

    private static final String MODEM_3G_PATH = "/sys/bus/i2c/drivers/epm240-hw/0-0028/3G_existence";
    private static final int MODEM_3G_LENGTH = 2;

    private static final String CMDLINE_PATH = "/proc/cmdline";
    private static final int BUFFER_SIZE = 200;

    private static final String SPI_DRIVER_PATH = "/sys/bus/spi/drivers/gr2_spi";

    private static final String TOUCH_EVENT_PATH = "/dev/input/event4";

    private static final String TAG = HardwareIdReader.class.getSimpleName();

    /**
     * True only when AppInfo.getMaxLevel() returns 2 or 3.
     */
    public static boolean isModelSupported() {
        boolean ret = false;
        int maxLevel = AppInfo.getMaxLevel();

        if (maxLevel == 2 || maxLevel == 3) {
            ret = true;
        }

        return ret;
    }

    /**
     * A SecurityException, a null result and an all-zero value all come back as null, so callers
     * only need to test for null.
     */
    public static String getImei(Context context) {
        String imei;
        try {
            imei =  ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // API 29+ no longer lets apps read the IMEI: treated as no IMEI.
            imei = null;
        }

        if(imei == null){
            ErrorReportLogger.logVerbose(TAG, "can't get imei!");
            imei = null;
        }else if(imei.equals("000000000000000")){
            ErrorReportLogger.logVerbose(TAG, "set imei null:" + imei);
            imei = null;
        }
        ErrorReportLogger.logVerbose(TAG, "Getting imei = " + imei);

        return imei;
    }
    //read value from system file
    private static String readSysFile(String path, int length){
        // Does a single read of up to length bytes, so longer content is cut: length 8 on
        // "ABCDEFGHIJ" yields "ABCDEFGH". A null or empty path, a non-positive length, an
        // unreadable file, an I/O error or zero bytes read all give null, plus a warning in the
        // readable-path cases.
        String ret_value = null;
        if(path != null && !"".equals(path) && length > 0){
            FileInputStream in;
            File file = new File(path);
            if(file.canRead()){
                try {
                    in = new FileInputStream(file);
                    byte[] buffer = new byte[length];
                    int position = in.read(buffer);

                    if(position > 0){
                        ErrorReportLogger.logVerbose(TAG, "value=" + new String(buffer,0,position));
                        ret_value = new String(buffer,0,position);
                        in.close();

                        return ret_value;
                    }
                }catch(FileNotFoundException e){
                }catch(IOException e){
                }
            }
            ErrorReportLogger.logWarn(TAG, "can't read the value");
        }
        return ret_value;
    }

    /**
     * Creates the file when it is missing and overwrites its content, since FileWriter is opened
     * without append. The method is synchronized on the class so two saves do not interleave.
     * Failures are logged and the value is dropped.
     */
    private static synchronized void saveDeviceId(String imei){
        File saveIdFile = new File(SAVED_DEVICE_ID_PATH);
        if (!saveIdFile.exists()) {
            try {
                saveIdFile.createNewFile();
            } catch (IOException e) {
                ErrorReportLogger.logWarn(TAG, "can't create new file");
                return;
            } catch (SecurityException e) {
                ErrorReportLogger.logWarn(TAG, "can't create new file. (SecurityException)");
                return;
            }
        }

        if (saveIdFile.canWrite()) {
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(saveIdFile));
                ErrorReportLogger.logVerbose(TAG, "Write Data " + imei);
                bw.write(imei, 0, imei.length());
                bw.close();
            } catch (IOException ioe) {
                ErrorReportLogger.logError(TAG, "write ioexception");
            }
        } else {
            ErrorReportLogger.logVerbose(TAG, "Can't write data");
        }
    }

    /**
     * Fails only when /dev/input/event4 is absent and readSerial finds no valid serial; the
     * outcome is logged as OK or NG.
     */
    public static boolean runHardwareTest() {
        boolean ret = true;

        // the serial is only read when the touch panel is missing
        if (!isTouchPanelPresent() && readSerial() == null) {
            ret = false;
        }

        if (ret == true) {
            ErrorReportLogger.logVerbose(TAG, "HardwareTest: OK");
        } else {
            ErrorReportLogger.logVerbose(TAG, "HardwareTest: NG");
        }

        return ret;
    }

    /**
     * Tries the framework IMEI first, then the saved file, then the EEPROM file; the last two must
     * be exactly 15 digits. A framework IMEI is returned as is, without the digit check, and it is
     * written to the saved file whenever it differs from what the file held, so a later call
     * without framework access can still find it.
     */
    public static String resolveDeviceId(Context context){
        String deviceId = null;
        Pattern imeiPattern = Pattern.compile("^[0-9]{15}$");
        // Reads only the first 15 bytes, so anything after the fifteenth character, such as a
        // trailing newline, is dropped before the comparison.
        String savedDeviceId = readSysFile(SAVED_DEVICE_ID_PATH, IMEI_LENGTH);

        String imei;
        try {
            imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // API 29+ no longer lets apps read the IMEI: treated as no IMEI.
            imei = null;
        }
        if (imei != null) {
            ErrorReportLogger.logVerbose(TAG, "deviceId(framework)="+ imei);
            deviceId = imei;
            if (savedDeviceId == null || (savedDeviceId != null && !imei.equals(savedDeviceId))) {
                saveDeviceId(imei);
            }
        } else {
            ErrorReportLogger.logVerbose(TAG, "can't get imei!");

            if (savedDeviceId != null && imeiPattern.matcher(savedDeviceId).matches()) {
                ErrorReportLogger.logVerbose(TAG, "deviceId(SAVED)="+ savedDeviceId);
                deviceId = savedDeviceId;
            } else {
                String imei_eeprom = readSysFile(IMEI_PATH, IMEI_LENGTH);
                if(imei_eeprom != null && imeiPattern.matcher(imei_eeprom).matches()){
                    ErrorReportLogger.logVerbose(TAG, "deviceId(EEPROM)="+ imei_eeprom);
                    deviceId = imei_eeprom;
                }
            }
        }
        return deviceId;
    }

    /**
     * Presence is judged only by whether /dev/input/event4 exists, not by opening it.
     */
    public static boolean isTouchPanelPresent() {
        boolean ret = true;

        File file = new File(TOUCH_EVENT_PATH);

        if (!file.exists()) {
            ret = false;

            ErrorReportLogger.logVerbose(TAG, "TouchPanel: NG");
        }

        return ret;
    }

    /**
     * Reads at most 8 bytes and accepts 1 to 8 letters or digits. For example, "AB12" followed by
     * a newline fails because the newline falls inside the bytes read, while a longer file is cut
     * to 8 characters and may pass.
     */
    public static String readSerial() {
        String serialText = readSysFile(SERIAL_PATH, SERIAL_LENGTH);

        if (serialText != null) {
            Pattern serialPattern = Pattern.compile("^[a-zA-Z0-9]{1,8}$");
            Matcher m = serialPattern.matcher(serialText);
            boolean isMatch = m.matches();

            if (!isMatch) {
                serialText = null;
            }
        }

        return serialText;
    }

    /**
     * Reads 2 bytes: "01" means present and "00" absent. Any other text or an unreadable file
     * gives false, and only the unreadable case is logged as a warning.
     */
    public static boolean has3GModem() {
        boolean hasModem = false;
        String has3GModem = readSysFile(MODEM_3G_PATH, MODEM_3G_LENGTH);

        if (has3GModem == null) {
            ErrorReportLogger.logWarn(TAG, "can't determine model");
        } else if ("01".equals(has3GModem)) {
            hasModem = true;
            ErrorReportLogger.logVerbose(TAG, "3G modem exist");
        } else if ("00".equals(has3GModem)) {
            hasModem = false;
            ErrorReportLogger.logVerbose(TAG, "3G modem don't exist");
        }
        return hasModem;
    }
}
