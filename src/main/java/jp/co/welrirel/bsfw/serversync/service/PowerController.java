/*
 * Switches Wi-Fi on for a restricted mode and answers radio and power queries for the sync
 * service. The restriction is a boolean in a private SharedPreferences file.
 * setWirelessPowerRestricted(true) turns Wi-Fi on when restricted, airplane mode is off and Wi-Fi
 * is off, recording that in a static flag. setWirelessPowerRestricted(false) turns Wi-Fi back off
 * only when that flag is set and the restriction still holds. isWifiOn reads the secure Wi-Fi
 * setting, isWirelessActive combines it with the restriction, and WifiStateObservable calls these
 * before it waits for a network.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.provider.Settings;

import jp.co.welrirel.bsfw.serversync.SyncServiceBase;
import jp.co.welrirel.bsfw.state.ModemConstants;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class PowerController extends SyncServiceBase {
    public static final boolean debug = false;
    private static final String tag = "SCPowerService";
    private static final int timeoutMillis = 15000;

    static final String powerPrefName = "PowerPrefSetting";
    static final String powerFlagKey = "power_flag";

    private Context serviceContext;
    private Context appContext;
    private ContentResolver resolver;
    private ContentValues values;
    private static final Uri chipSettingUri = Uri.withAppendedPath(
            ModemConstants.CONTENT_URI, "chip_setting");

    private static final String restrictedPrefName = "RestrictedSetting";

    static private final ConnectivityStateReceiver connectivityReceiver = new ConnectivityStateReceiver();

    // Set when Wi-Fi was switched on here, so that it is switched off again when the restriction ends
    private static boolean wifiEnabledByUs = false;

    private static final String restrictedKey = "Restricted";

    /**
     * Both constructors use the one given context as both app and service context, and take its
     * ContentResolver.
     */
    public PowerController(Context context) {
        appContext = context;
        serviceContext = context;
        resolver = appContext.getContentResolver();
        values = new ContentValues();
    }

    public PowerController(SCService scservice) {
        appContext = scservice;
        serviceContext = scservice;
        resolver = appContext.getContentResolver();
        values = new ContentValues();
    }

    public int getPowerMode()
    {
        return 1;
    }

    public int getNetworkMode()
    {
        return 1;
    }

    private int applyPower(Context context, long waitTimeoutMilis,
            boolean turnOn, ServiceStateHolder stateHolder)
    {
        return 2;
    }

    @Override
    public int set3GData(boolean on) throws RemoteException
    {
        return 1;
    }

    public static boolean isDataEnabled(ContentResolver resolver)
    {
        return false;
    }

    @Override
    public int setWifiPower(boolean on)
    {
        return 1;
    }

    @Override
    public int set3GPower(boolean on)
    {
        return 0;
    }

    /**
     * Reads the secure WIFI_ON setting, where non-zero means on. A null context or a missing
     * setting gives false.
     */
    public static boolean isWifiOn(Context context)
    {
        boolean var = false;
        if (context != null) {
            try {
                int ret = android.provider.Settings.Secure.getInt(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.WIFI_ON);
                if (ret != 0) {
                    var = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                var = false;
            }
        }
        return var;
    }

    public static int getWirelessPowerState(android.content.ContentResolver resolver) 
    {
        return 0;
    }
    
    public static int setWirelessPowerState(android.content.ContentResolver resolver, boolean powerState) 
    {
        return 1;
    }

    public static int getMobileDataState(ContentResolver resolver)
    {
        return 1;
    }

    public static int setMobileDataState(ContentResolver resolver, boolean enabled)
    {
        return 1;
    }
    
    public static void applyRestriction(Context context, boolean set) 
    {

    }
    
    /**
     * Returns 1 except when enabling under an active restriction with airplane mode on, which
     * gives -1 and leaves Wi-Fi untouched. Example: restricted, airplane mode off, Wi-Fi off: the
     * flag is set, Wi-Fi is switched on and 1 is returned before the radio has connected, so
     * callers still wait for the network.
     */
    public static int setWirelessPowerRestricted(Context context, boolean enabling) 
    {
        ErrorReportLogger.logVerbose(tag, "setWirelessPowerRestricted:enabling "
                + enabling);
        int result = 1;
        if (enabling) {
            if (isRestricted(context) == true) {
                if (isAirplaneModeOn(context) == true) {
                    ErrorReportLogger.logVerbose(tag, "Airplane Mode On");
                    result = -1;
                } else {
                    WifiManager wmgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (isWifiOn(context)) {
                        ErrorReportLogger.logVerbose(tag, "Wifi is enabled");
                    } else {
                    	ErrorReportLogger.logVerbose(tag, "Wifi isn't enabled ,and start handling and trun on wifi");
                    	// Set before switching on, so the disabling path knows Wi-Fi was switched
                    	// on here rather than already being on.
                    	wifiEnabledByUs = true;
                        wmgr.setWifiEnabled(true);
                    }
                }
            }
        } else {
            // Switches Wi-Fi off only if this class switched it on and the restriction is still
            // set. The flag is cleared either way, so a second disabling call turns nothing off.
            // The flag is static and unguarded, shared by every caller.
            if(wifiEnabledByUs && isRestricted(context)){
            	ErrorReportLogger.logVerbose(tag, "stop handling and turn off wifi");
                WifiManager wmgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);            	
                wmgr.setWifiEnabled(false);
            }
        	wifiEnabledByUs = false;
        }
        return result;
    }
    
    /**
     * Reads the Restricted key of the private RestrictedSetting preferences; an absent key, a null
     * context or null preferences all give false.
     */
    private static boolean isRestricted(Context context)
    {
        boolean result = false;
        SharedPreferences settings = null;
        if (context == null) {
            ErrorReportLogger.logError(tag, "context is null");
        } else {
            settings = context.getSharedPreferences(restrictedPrefName, Context.MODE_PRIVATE);
            if (settings == null) {
                ErrorReportLogger.logError(tag, "settings is null");
            } else {
                result = settings.getBoolean(restrictedKey, false);
            }
        }
        return result;
    }

    /**
     * Starts at true, so a missing airplane-mode setting counts as airplane mode on and makes
     * enabling return -1. waitForMobile in WifiStateObservable treats the same case as off.
     */
    private static boolean isAirplaneModeOn(Context context)
    {
        boolean result = true;
        try {
            int ret = android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.System.AIRPLANE_MODE_ON);
            if (ret != 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            ErrorReportLogger.logError(tag, "Setting Not Found Exception!!");
        }
        return result;
    }

    static public int getPowerFlag(ContentResolver resolver)
    {
        return 0;
    }

    static public synchronized boolean isPowerEnabled(Context context)
    {
        return false;
    }

    private static SharedPreferences getRestrictedPrefs(Context context)
    {
        return null;
    }

    /**
     * A restricted device counts as wirelessly active even with Wi-Fi off, because enabling the
     * restriction switches Wi-Fi on.
     */
    public static boolean isWirelessActive(Context context) {
        return PowerController.isWifiOn(context) || isRestricted(context);
    }
}
