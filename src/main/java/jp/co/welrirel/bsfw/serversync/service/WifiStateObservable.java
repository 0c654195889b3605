/*
 * Blocks a caller until a Wi-Fi or mobile data connection is active, a deadline passes, or another
 * thread cancels. The single shared instance is the monitor. waitForNetwork holds its lock,
 * registers a connectivity receiver for the chosen mode, and rechecks ConnectivityManager's active
 * network between waits on the instance. wakeWaiters and cancelAll take the same lock and call
 * notifyAll. checkAndWaitForWifi first has PowerController apply the Wi-Fi restriction, then picks
 * Wi-Fi or mobile mode; a Wi-Fi wait that times out can continue as a mobile wait.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class WifiStateObservable {

    /**
     * Wait modes for waitForNetwork; any other value makes it log an error and return false.
     */
    private final static  int modeWifi         = 0;
    private final static  int modeWifiOrMobile = 1;
    private final static  int modeMobile       = 2;

    /**
     * Eager singleton whose monitor is the lock and wait object for every waiter, for wakeWaiters
     * and for cancelAll.
     */
    private static WifiStateObservable instance = new WifiStateObservable();

    public static WifiStateObservable getInstance() {
        return instance;
    }

    private static String tag = "WifiStateObservable";

    /**
     * Set by cancelAll and cleared at the start of each waitForNetwork call, so a cancel issued
     * before a wait begins has no effect on it. It is read only while holding the instance lock.
     */
    private boolean cancelled;

    private WifiStateObservable() {
        cancelled = false;
    }

    /**
     * True only when the active network is Wi-Fi and CONNECTED. With no active network,
     * getActiveNetworkInfo returns null, which gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        if (info != null && 
                info.getType() == ConnectivityManager.TYPE_WIFI) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same check as isWifiConnected, for the mobile type.
     */
    public static boolean isMobileConnected(Context context) {
        boolean result = false;

        ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        if (info != null && 
                info.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true once the mode's network is connected, and false on cancel, timeout or a bad
     * mode. wait() releases the instance lock while sleeping, so wakeWaiters and cancelAll can get
     * in.
     */
    private synchronized boolean waitForNetwork(Context context, int mode, boolean immediate) {
        cancelled = false;
        //modeXXXXXはmodeは0か1か2しかありえない。
        if (mode != modeWifiOrMobile &&
            mode != modeWifi &&
            mode != modeMobile ) {
            ErrorReportLogger.logError(tag, "type is wrong! type:" + mode);
            return false;
        }
        boolean result = false;
        long timeout;
        // Wi-Fi mode waits the chip-ready timeout from ServerConfig; mobile and either-network
        // modes wait the mobile timeout.
        if (mode == modeWifi) {
            timeout = ServerConfig.getWaitChipReadyTimeout();
        } else if (mode == modeMobile) {
            timeout = ServerConfig.getMobileWaitChipReadyTimeout();
        } else {
            timeout = ServerConfig.getMobileWaitChipReadyTimeout();
        }
        long start = System.currentTimeMillis();
        long end = start + timeout;
        // forceEnd marks a fixed 5000 ms settle period from entry, used only in mobile mode when
        // immediate is false.
        long forceEnd = start + 5000;

        // Mobile mode waits a fixed 5 seconds first unless asked to start immediately
        while (!immediate && mode == modeMobile) {
            try {
                ErrorReportLogger.logVerbose(tag, "Forced Waiting " + (forceEnd - System.currentTimeMillis()) + " millisec");
                getInstance().wait(forceEnd - System.currentTimeMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The loop ends when the 5 s have passed or a cancel arrives. A notifyAll without a
            // cancel wakes it early, and it then waits for the remainder: woken at 2 s, it waits
            // about 3 s more.
            boolean c = cancelled;
            if ((forceEnd <= System.currentTimeMillis()) | c) { 
                break;
            }
        }
        // A cancel during the settle period returns false before any receiver is registered, so
        // nothing needs unregistering.
        if (cancelled) {
            ErrorReportLogger.logDebug(tag, "timedWait() returns for cancelation");
            return result;
        }

        // All three receivers are created, but only the one for the current mode is registered
        // here; mRecv may also be registered later in the Wi-Fi fallback.
        NetworkStateReceiver recv = new NetworkStateReceiver();
        WirelessStateReceiver oldRecv = new WirelessStateReceiver(0);
        WirelessStateReceiver mRecv = new WirelessStateReceiver(1);
        if (mode == modeWifiOrMobile) {
            IntentFilter filter = new IntentFilter(
                    WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
            context.registerReceiver(recv, filter);
        }
        else if (mode == modeWifi) {
            context.registerReceiver(oldRecv, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        else if (mode == modeMobile){
            context.registerReceiver(mRecv, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The connection is checked before each wait, so an already connected network returns true
        // at once. Each wait lasts up to the full timeout and can be cut short by notifyAll; after
        // waking, cancel is checked before the deadline end.
        while (true) {
            if(mode == modeWifiOrMobile){
                if(isDataConnectionReady2(context)){
                    ErrorReportLogger.logVerbose(tag,"Wifi or/and Mobile is connected");
                    result = true;
                    break;
                }
            }
            else if(mode == modeWifi){
                if(isWifiConnected(context)){
                    ErrorReportLogger.logVerbose(tag,"Wifi is connected");
                    result = true;
                    break;
                }
            }
            else if(mode == modeMobile){
                if(isMobileConnected(context)){
                    ErrorReportLogger.logVerbose(tag,"Mobile is connected");
                    result = true;
                    break;
                }
            }
            try {
                ErrorReportLogger.logVerbose(tag, "now waiting the chip");
                getInstance().wait(timeout);
            }
            catch (InterruptedException e) {
                // ignore
            }
            if (cancelled) {
                ErrorReportLogger.logVerbose(tag, "timedWait() returns for cancelation");
                result = false;
                break;
            }
            // Example: with a 20000 ms timeout and a wake-up at 5000 ms, end is not yet reached,
            // so the loop checks the connection again and waits again.
            if (end <= System.currentTimeMillis()) {
                ErrorReportLogger.logVerbose(tag, "CheckAndWaitForWifiReady() time out: " + timeout);
                result = false;
                break;
            }
        }
        // Unregisters the same receiver the matching branch registered, since mode has not
        // changed.
        if(mode==modeWifiOrMobile){
            context.unregisterReceiver(recv);
        }
        else if(mode ==modeWifi){
            context.unregisterReceiver(oldRecv);
        }
        else if(mode == modeMobile){
            context.unregisterReceiver(mRecv);
        }
        ErrorReportLogger.logVerbose(tag, "returning from timedWait(millis=" + timeout + "): from " + start + ": " + 
                (System.currentTimeMillis() - start) + "elapsed.");

        //Wifi_timeoutを過ぎても、なお接続されていない場合。
        if(!cancelled&&!result&&mode==modeWifi){
            //かつ、じぶんがWifiの状態をチェックしているとき

            if(PowerController.getMobileDataState(
                    context.getContentResolver())>0&&
                    !isMobileConnected(context)){
                // Mobile data is allowed but not connected yet: keep waiting for mobile
                context.registerReceiver(mRecv, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                long mStart = System.currentTimeMillis();
                // The fallback deadline is the mobile timeout minus the Wi-Fi timeout, counted
                // from now, so the whole call waits about the mobile timeout: Wi-Fi 20000 ms and
                // mobile 60000 ms give 40000 ms more.
                long end2 = mStart+ServerConfig.getMobileWaitChipReadyTimeout()-ServerConfig.getWaitChipReadyTimeout();
                if(end2<mStart){
                    ErrorReportLogger.logError(tag,"Wifi time-out period is longer than Mobile time-out period");
                }
                while (true) {
                    if(isMobileConnected(context)){
                        ErrorReportLogger.logVerbose(tag,"Mobile is connected");
                        result = true;
                        break;
                    }
                    try {
                        ErrorReportLogger.logDebug(tag, "now waiting the chip");
                        // Math.max keeps the wait at least 1 ms, since wait(0) would block until
                        // notified. When the Wi-Fi timeout is the longer one, end2 is already
                        // past, so the loop checks once, waits 1 ms and returns false.
                        getInstance().wait(Math.max(1, ServerConfig.getMobileWaitChipReadyTimeout()-ServerConfig.getWaitChipReadyTimeout()));
                    }
                    catch (InterruptedException e) {
                        // ignore
                    }
                    if (cancelled) {
                        ErrorReportLogger.logDebug(tag, "timedWait() returns for cancelation");
                        result = false;
                        break;
                    }
                    if (end2 <= System.currentTimeMillis()) {
                        ErrorReportLogger.logDebug(tag, "CheckAndWaitForWifiReady() time out: " + timeout);
                        result = false;
                        break;
                    }
                }
                context.unregisterReceiver(mRecv);
                ErrorReportLogger.logDebug(tag, "returning from timedWait(millis=" + timeout + "): from " + mStart + ": " + 
                        (System.currentTimeMillis() - mStart) + "elapsed.");
            }
        }
        return result;
    }

    /**
     * Wakes every waiter without touching cancelled, so each rechecks its connection and, unless
     * connected, waits on until its deadline.
     */
    static void wakeWaiters() {
        getInstance().notifyWaiters();
    }

    private synchronized void notifyWaiters() {
        notifyAll();
    }

    /**
     * Sets cancelled and wakes every waiter; each returns false at its next cancel check.
     */
    static void cancelAll() {
        getInstance().notifyCancelAll();
    }

    private synchronized void notifyCancelAll() {
        ErrorReportLogger.logVerbose(tag, "notifyCancellAll()");
        cancelled = true;
        notifyAll();
    }

    /**
     * Reports the WifiManager's enabled flag, or false when the service is unavailable.
     */
    private static boolean isWifiEnabled(Context context)
    {
        boolean result = false;
        WifiManager wmgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wmgr != null) {
            result = wmgr.isWifiEnabled();
        }

        return result;
    }

    /**
     * True when the active network of any type is CONNECTED; the type only changes what is logged.
     */
    public static boolean isDataConnectionReady2(Context context) {
        boolean result          = false;
        ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cmgr.getActiveNetworkInfo();
        if (info != null) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                ErrorReportLogger.logVerbose(tag, "isDataConnectionReady(): active network is WIFI");
            }
            else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                ErrorReportLogger.logVerbose(tag, "isDataConnectionReady(): active network is WIFI");
            }
            else{
                ErrorReportLogger.logVerbose(tag, "isDataConnectionReady(): type is unknown : " + info.getTypeName());
            }
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                ErrorReportLogger.logVerbose(tag, "  CONNECTED ");
                result =  true;
            }
        }
        if (!result) {
            ErrorReportLogger.logVerbose(tag, "isDataConnectionReady():  NOT CONNECTED ");
        }
        return result;
    }

    /**
     * Returns false for a null context or a negative restriction result. Otherwise, a restricted
     * or powered Wi-Fi leads to a Wi-Fi wait and enabled mobile data leads to a mobile wait. With
     * both off, it returns true at once without any connection.
     */
    static boolean checkAndWaitForWifi(Context context, boolean immediate)
    {
        boolean result = false;

        if (context == null) {
            ErrorReportLogger.logError(tag, "context is null");
        } else {
            // Applies the Wi-Fi restriction first, so Wi-Fi may already be switching on when the
            // wait begins; -1 means restricted with airplane mode on.
            int ret = checkPowerState(context, true);
            if (ret >= 0) {
                if (PowerController.isWirelessActive(context)) {
                    ErrorReportLogger.logVerbose(tag, "Wifi is restricted or on.");
                    result = getInstance().waitForNetwork(context, modeWifi, immediate);
                }
                else if(PowerController.getMobileDataState(context.getContentResolver())>0){
                    ErrorReportLogger.logVerbose(tag, "Wifi is off and 3g is on");
                    result = getInstance().waitForNetwork(context, modeMobile, immediate);
                }
                else {
                    ErrorReportLogger.logVerbose(tag, "Wifi and 3g are off");
                    result = true;
                }
            }
        }  
        return result;
    }

    /**
     * A missing airplane-mode setting counts as off here. Waits in Wi-Fi mode, with its mobile
     * fallback, only when Wi-Fi is on and airplane mode is off; otherwise returns true at once.
     */
    static boolean waitForMobile(Context context, boolean immediate)
    {
        boolean result = false;
        if (context == null) {
            ErrorReportLogger.logError(tag, "context is null");
        } else {
            boolean isAirOn=false;
            int airPlaneMode;

            try {
                airPlaneMode = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON);
                if(airPlaneMode!=0){
                    isAirOn=true;
                }
            } catch (Settings.SettingNotFoundException e){
                ErrorReportLogger.logError(tag, "Setting Not Found Exception!!");
                isAirOn=false;
            }
            if (PowerController.isWifiOn(context)&&!isAirOn) {
                ErrorReportLogger.logVerbose(tag, "Wifi is on.");
                result = getInstance().waitForNetwork(context, modeWifi, immediate);
            } else {
                ErrorReportLogger.logVerbose(tag, "Wifi is off");
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 without calling PowerController when the content resolver is null. Otherwise
     * returns the result of setWirelessPowerRestricted, with isWifi passed as its enabling flag.
     */
    private static int checkPowerState(Context context, boolean isWifi)
    {
        int ret = 0;
        if (context.getContentResolver() != null) {
            ret = PowerController.setWirelessPowerRestricted(context, isWifi);
        }
        return ret;
    }
}
