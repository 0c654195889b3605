/*
 * Logs network-related system broadcasts and acts on two of them. onReceive dispatches on the
 * intent action. Wi-Fi state changes, connectivity changes, background data setting changes and
 * airplane mode changes are logged, and mobile data state intents are parsed without further
 * effect. A connectivity change whose primary network is CONNECTED, of any type, wakes waiters
 * through WifiStateObservable.wakeWaiters(). An airplane mode change calls
 * SCStatusMonitor.sendCancelAll. The receiver keeps no state of its own between broadcasts.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * This is the same action string as ConnectivityStateReceiver.ACTION_ANY_DATA_STATE, so one
     * broadcast reaches both receivers when both are registered for it.
     */
    public static final String ACTION_ANY_DATA_CONNECTION_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
    static final String ACTION_MODEM_POWER_CHANGED = "android.intent.action.ACTION_MODEM_POWER_CHANGED";

    static final String DATA_APN_KEY = "apn";
    static final String DATA_APN_TYPES_KEY = "apnType";
    static final String DATA_IFACE_NAME_KEY = "iface";

    static final String STATE_KEY = "state";
    static final String FAILURE_REASON_KEY = "reason";
    static final String PHONE_NAME_KEY = "phoneName";
    static final String EXTRA_MODEM_ENABLED = "android.intent.extra.MODEM_ENABLED";

    /**
     * Uses the same extra key as FAILURE_REASON_KEY, so both constants read one value from an
     * intent.
     */
    static final String STATE_CHANGE_REASON_KEY = "reason";
    static final String NETWORK_UNAVAILABLE_KEY = "networkUnvailable";
    static final String PHONE_IN_ECM_STATE = "phoneinECMState";

    private static final String LogTag = "NetworkStateReceiver";

    
	/**
	 * An absent state extra maps to DISCONNECTED. Any string that is not a ConnectionState
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	private static ConnectionState getMobileDataState(Intent intent) {
		String str = intent.getStringExtra(STATE_KEY);
		return (str != null) ? ConnectionState.valueOf(str) : ConnectionState.DISCONNECTED;
    }

	/**
	 * First logs every extra, then the primary and the other NetworkInfo, then the
	 * no-connectivity, failover, reason and extra-info extras. Only the primary network changes
	 * behavior: its CONNECTED state wakes waiters whatever its type. The other network is only
	 * logged, and its type only when it is connected.
	 */
	private void handleConnectivityAction(Context context, Intent intent){

		Bundle bundle = intent.getExtras();
        // Dumps each extra key and value verbosely before any of them is interpreted.
        for( String key: bundle.keySet()){
            ErrorReportLogger.logVerbose(LogTag, key +"::"+bundle.get(key));
        }

        // Extradata - networkInfo
        NetworkInfo networkInfo = (NetworkInfo) intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            printNetworkInfo("NetworkInfo", networkInfo);

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // This is Wifi connection
                ErrorReportLogger.logVerbose(LogTag, "  type=WIFI");
                // For a Wi-Fi primary network, this also logs the SSID and BSSID that the system
                // currently reports.
                printWiFiConnection(context);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // This is Mobile data connection
                ErrorReportLogger.logVerbose(LogTag, "  type=MOBILE");
            } else {
                ErrorReportLogger.logVerbose(LogTag, "  type is unknown : " + networkInfo.getTypeName());
            }

            // This check does not depend on the type checked above, so a mobile or unknown-type
            // connection wakes waiters just as Wi-Fi does.
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {

                ErrorReportLogger.logVerbose(LogTag, "Network is connected and notifyReady()");
                WifiStateObservable.wakeWaiters();
            }

            ErrorReportLogger.logVerbose(LogTag, "DetailedState="
                    + networkInfo.getDetailedState());
        }

        // Extradata - otherNetwork
        networkInfo = (NetworkInfo) intent
                .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        if (networkInfo != null) {
            printNetworkInfo("NetworkInfo", networkInfo);
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // This is Wifi connection
                    ErrorReportLogger.logVerbose(LogTag, "  type=WIFI");
                    printWiFiConnection(context);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // This is Mobile data connection
                    ErrorReportLogger.logVerbose(LogTag, "  type=MOBILE");
                } else {
                    ErrorReportLogger.logVerbose(LogTag, "  type is unknown : " + networkInfo.getTypeName());
                }
            }
        }

        // Extra data - noConnectivity, isFailover, reason, extraInfo

        ErrorReportLogger.logVerbose(LogTag, "No Connectifity? = "+ intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // When an extra is absent, the boolean reads default to false and the string reads to
        // null, so a missing extra is logged as false or null.
        ErrorReportLogger.logVerbose(LogTag, "Fail Over? = "+ intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false));
        ErrorReportLogger.logVerbose(LogTag, "reason: "+ intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
        ErrorReportLogger.logVerbose(LogTag, "extraInfo: "+ intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
        ErrorReportLogger.logVerbose(LogTag,"=====================================================================================");

	}
    /**
     * Accepts null and logs that instead of the fields.
     */
    static void printNetworkInfo(String prefix, NetworkInfo info) {
        if (info != null) {
            NetworkInfo.State state = info.getState();
            String type = info.getTypeName();

            ErrorReportLogger.logVerbose(LogTag, prefix + ":" + info);
            ErrorReportLogger.logVerbose(LogTag, prefix + "::State: " + state);
            ErrorReportLogger.logVerbose(LogTag, prefix + "::TypeName: " + type);
        } else {
            ErrorReportLogger.logVerbose(LogTag, prefix + " is null");
        }
    }

    /**
     * Only logs the new Wi-Fi state; nothing else changes. A missing state extra defaults to
     * WIFI_STATE_UNKNOWN, which matches no case and is logged as an unexpected-status error.
     */
    void handleWifiStateChange(Intent intent) {
        int status = intent
                .getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        int oldStatus = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

        switch (status) {
            case WifiManager.WIFI_STATE_DISABLING: {
                ErrorReportLogger.logVerbose(LogTag, "Received intent: WIFI_STATE_DISABLING");
                break;
            }
            case WifiManager.WIFI_STATE_DISABLED: {
                ErrorReportLogger.logVerbose(LogTag, "Received intent: WIFI_STATE_DISABLED");
                break;
            }
            case WifiManager.WIFI_STATE_ENABLING: {
                ErrorReportLogger.logVerbose(LogTag, "Received intent: WIFI_STATE_ENABLING");
                break;
            }
            case WifiManager.WIFI_STATE_ENABLED: {
                ErrorReportLogger.logVerbose(LogTag, "Received intent: WIFI_STATE_ENABLED");
                break;
            }
            default: {
                ErrorReportLogger.logError(LogTag, "Unexpected status: " + status);
                break;
            }
        }

    }

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared with equals in this order. The first match wins, and any action
        // that matches none is logged as unknown.
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        	ErrorReportLogger.logVerbose(LogTag, "=====================================================================================");
            ErrorReportLogger.logVerbose(LogTag, "WIFI_STATE_CHANGED_ACTION received: "
                    + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            ErrorReportLogger.logVerbose(LogTag, "=====================================================================================");
            handleWifiStateChange(intent);

        } else if (action.equals(ACTION_ANY_DATA_CONNECTION_STATE_CHANGED)) {
            ErrorReportLogger.logVerbose(LogTag, "ACTION_ANY_DATA_CONNECTION_STATE_CHANGED received: "+ intent.toString());

            // Parsing still runs here, so a state value that is not a ConnectionState constant
            // name throws from this receiver.
            ConnectionState state = getMobileDataState(intent);

            // Mobile data state changes are not acted upon here.
            switch (state) {
                case DISCONNECTED:
                    break;
                case CONNECTED:
                	break;
                case FAILURE:
                	break;
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ErrorReportLogger.logVerbose(LogTag,"=====================================================================================");
            ErrorReportLogger.logVerbose(LogTag, "CONNECTIVITY_ACTION received: "+ intent.toString());
            ErrorReportLogger.logVerbose(LogTag,"=====================================================================================");

            handleConnectivityAction(context, intent);

        } else if (action.equals("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED")) {

            ErrorReportLogger.logVerbose(LogTag,"ACTION_BACKGROUND_DATA_SETTING_CHANGED received: "
                            + intent.toString());

        }else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
        	// Any airplane mode change, whether on or off, triggers SCStatusMonitor.sendCancelAll,
        	// and it does so before logging. The intent's extras are not read.
        	SCStatusMonitor.sendCancelAll(context);
        	ErrorReportLogger.logVerbose(LogTag, "ACTION_AIRPLANE_MODE_CHANGED received: "+intent.toString());
        } else {
            ErrorReportLogger.logVerbose(LogTag, "Unknown intent received: "+ intent.toString());
        }
    }

    /**
     * Queries the Wi-Fi system service at call time, so the logged SSID and BSSID reflect the
     * connection at that moment rather than any data carried in the broadcast.
     */
    void printWiFiConnection(Context context) {

        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        ErrorReportLogger.logVerbose(LogTag, "Conected SSID:"+ wifiInfo.getSSID()+ ", bssid:"+ wifiInfo.getBSSID());

    }
}
