/*
 * Declares constants shared by code that implements or imports this interface: intent action
 * names, a permission name, extra and key names, fixed value strings, result codes and a base
 * content URI. Interface fields are implicitly public, static and final, so each value is fixed
 * once the interface is initialized.
 */
package jp.co.welrirel.bsfw.state;

import android.net.Uri;

public interface ModemConstants {
    /**
     * Android matches intent actions and permission names by exact string, so senders and
     * receivers must use these exact values.
     */
    public static final String ACTION_POWER_ACTIVATING =
    		"android.intent.action.MODEM_POWER_ACTIVATING";
    public static final String ACTION_RADIO_ACTIVATING = 
    		"android.intent.action.MODEM_RADIO_ACTIVATING";
    public static final String PERMISSION_ACTIVATING_STATE =
    		"android.permission.MODEM_ACTIVATING_STATE";
    public static final String ACTION_SETTING_CHANGED = "android.intent.action.ACTION_MODEM_SETTING_CHANGED";
    public static final String EXTRA_SETTING_ENABLED = "android.intent.extra.MODEM_SETTING_ENABLED";
    public static final String KEY_CHIP_STATE    = "chip_state";
    public static final String KEY_DATA_CONNECTION = "data_connection";
    public static final String KEY_ALL_INFO      = "all_info";
    public static final String KEY_ACTIVE_APN = "active_apn";
    public static final String KEY_WIFI_STATE    = "wifi_state";
    public static final String KEY_APN_ENTRIES   = "apn_entries";
    public static final String KEY_CHIP_SETTING  = "chip_setting";
    public static final String KEY_WIFI_ON       = "wifi_on";
    public static final String KEY_WIFI_RESTRICTED = "wifi_restricted";
    public static final String KEY_CELL_ON       = "cell_on";
    public static final String KEY_CELL_RESTRICTED = "cell_restricted";
    /**
     * The casing, as in WiFiPWR, is part of each value; String.equals does not match a different
     * casing.
     */
    public static final String VALUE_3G_POWER     = "3GPWR";
    public static final String VALUE_3G_RADIO     = "3GRADIO";
    public static final String VALUE_3G_DATA      = "3GDATA";
    public static final String VALUE_3G_APN       = "3GAPN";
    public static final String VALUE_WIFI_POWER   = "WiFiPWR";
    public static final String VALUE_WIFI_RADIO   = "WiFiRADIO";
    public static final String VALUE_APN_ALL      = "APNALL";
    public static final String VALUE_PERIODICAL   = "PERIODICAL";
    public static final String VALUE_WORKING      = "BSFW_WORKING";
    public static final String VALUE_ANY          = "ANY";
    public static final String VALUE_DATA_CONNECTION = "DCON";
    public static final String KEY_AIRPLANE_MODE = "airplane_mode";
    public static final String KEY_SUSPEND_MODEM = "suspend_modem";
    public static final String KEY_PREAD_MODEM = "pread_modem";
    /**
     * Each RESULT_CODE_n holds the value n, for n from 0 through 17.
     */
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;
    public static final int RESULT_CODE_4 = 4;
    public static final int RESULT_CODE_5 = 5;
    public static final int RESULT_CODE_6 = 6;
    public static final int RESULT_CODE_7 = 7;
    public static final int RESULT_CODE_8 = 8;
    public static final int RESULT_CODE_9 = 9;
    public static final int RESULT_CODE_10 = 10;
    public static final int RESULT_CODE_11 = 11;
    public static final int RESULT_CODE_12 = 12;
    public static final int RESULT_CODE_13 = 13;
    public static final int RESULT_CODE_14 = 14;
    public static final int RESULT_CODE_15 = 15;
    public static final int RESULT_CODE_16 = 16;
    public static final int RESULT_CODE_17 = 17;
    /**
     * Base URI of the content provider whose authority is jp.co.welrirel.bsfw.net.
     */
    public static final Uri CONTENT_URI = 
        Uri.parse("content://jp.co.welrirel.bsfw.net");

}
