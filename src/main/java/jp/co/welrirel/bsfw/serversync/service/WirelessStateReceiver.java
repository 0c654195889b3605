/*
 * Receives connectivity broadcasts, logs their extras and network details, and wakes threads
 * waiting in WifiStateObservable when the network type this receiver was built for becomes
 * connected. The type is fixed at construction: 0 watches Wi-Fi and 1 watches mobile. Any other
 * value leaves the receiver watching neither, though it still logs.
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

public class WirelessStateReceiver extends BroadcastReceiver{

    static final int WIFI_TYPE = 0;
    static final int MOBILE_TYPE = 1;

    
    private static final String TAG = "WirelessStateReceiver";

    /**
     * Stays -1 when the constructor rejects the type, and -1 matches neither WIFI_TYPE nor
     * MOBILE_TYPE in handleConnectivity.
     */
    private int connectionType = -1;

    public WirelessStateReceiver(int type) {
        if(!(type == WIFI_TYPE || type == MOBILE_TYPE)) {
            ErrorReportLogger.logError(TAG, "set illegal type value");
            return;
        }
        
        connectionType = type;
    }

    private void handleConnectivity(final Context context, final Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Every extra of the broadcast is dumped to the debug log before the network info is
        // examined.
        for (final String key : bundle.keySet()) {
        	ErrorReportLogger.logDebug(TAG, key + "::" + bundle.get(key));
        }
        
        // Without an EXTRA_NETWORK_INFO extra, nothing is woken and nothing beyond the extras is
        // logged.
        final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            logNetworkInfo("NetworkInfo", info);
            
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            	ErrorReportLogger.logDebug(TAG, "  type=WIFI");
                logWifiConnection(context);
                // Waiters wake only when the broadcast's network type matches this receiver's type
                // and the state is CONNECTED; for example, a mobile receiver ignores a connected
                // Wi-Fi broadcast.
                if ((connectionType == WIFI_TYPE) && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                	ErrorReportLogger.logDebug(TAG, "Network is connected and notifyReady()");
                    WifiStateObservable.wakeWaiters();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            	ErrorReportLogger.logDebug(TAG, "  type=MOBILE");
                if ((connectionType == MOBILE_TYPE) && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                	ErrorReportLogger.logDebug(TAG, "Network is connected and notifyReady()");
                    WifiStateObservable.wakeWaiters();
                }
            } else {
            	ErrorReportLogger.logDebug(TAG, "  type is unknown : " + info.getTypeName());
            }
            ErrorReportLogger.logDebug(TAG, "DetailedState=" + info.getDetailedState());
        }
    }
    
    /**
     * Logs the whole NetworkInfo, its state and its type name under the given prefix, or a single
     * line when it is null.
     */
    static void logNetworkInfo(final String msg, final NetworkInfo info) {
        if (info != null) {
            final NetworkInfo.State wifiState = info.getState();
            final String typeName = info.getTypeName();
            
            ErrorReportLogger.logDebug(TAG, msg + ":" + info);
            ErrorReportLogger.logDebug(TAG, msg + "::State: " + wifiState);
            ErrorReportLogger.logDebug(TAG, msg + "::TypeName: " + typeName);
        } else {
            ErrorReportLogger.logDebug(TAG, msg + " is null");
        }
    }

    void logWifiConnection(final Context context) {

        // Queries the Wi-Fi system service for the current connection and logs its SSID and BSSID;
        // it is called only for Wi-Fi broadcasts.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();

        ErrorReportLogger.logDebug(TAG, "Conected SSID:" + wInfo.getSSID() + ", bssid:" + wInfo.getBSSID());
    }
    

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        
        // Only CONNECTIVITY_ACTION is handled; any other action delivered here is dropped without
        // logging.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

        	ErrorReportLogger.logDebug(TAG, "=====================================================================================");
        	ErrorReportLogger.logDebug(TAG, "CONNECTIVITY_ACTION received: " + intent.toString());
        	ErrorReportLogger.logDebug(TAG, "=====================================================================================");

        	handleConnectivity(context, intent);
            
        }
    }

}
