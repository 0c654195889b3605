/*
 * Keeps PowerApi.mPowerService in step with the binding: it is set on connect and set to null on
 * disconnect.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.welrirel.bsfw.serversync.SyncServiceBase;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

class PowerConnection implements ServiceConnection
{
    final PowerApi mPowerApi;
    
    PowerConnection(final PowerApi powerapi) {
        this.mPowerApi = powerapi;
    }

    /**
     * ServiceConnection onServiceConnected
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) 
    {
        ErrorReportLogger.logVerbose("SCPowerApi", "onServiceConnected");
        // asInterface gives the service object itself when it runs in this process, and a proxy
        // otherwise.
        mPowerApi.mPowerService = SyncServiceBase.asInterface(service);
    }
    
    /**
     * ServiceConnection onServiceDisconnected
     */
    @Override
    public void onServiceDisconnected(ComponentName name) 
    {
        // Clearing it makes the set methods return -1 until the next connection.
        mPowerApi.mPowerService = null;
        ErrorReportLogger.logVerbose("SCPowerApi", "onServiceDisconnected");
    }
}
