/*
 * Bound service that hands clients a binder built from CheckTimeCallback. The constructor creates
 * that binder with the service itself as its argument and keeps the service as its own context.
 * onBind returns that one binder instance for every intent.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import jp.co.welrirel.bsfw.serversync.CheckTimeServiceStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class SCCheckTimeService extends Service {
	
	final static String TAG = SCCheckTimeService.class.getSimpleName();
	
	Context serviceContext= null;
	CheckTimeServiceStub binder;
	public SCCheckTimeService() {
		binder = new CheckTimeCallback(this);
		serviceContext = this;
		ErrorReportLogger.logVerbose(TAG, "SCCheckTimeService is created");
	}

	@Override
	public IBinder onBind(Intent intent) {
		ErrorReportLogger.logVerbose(TAG, "SCCheckTimeService onBind");
		return binder; 
	}

	
}
