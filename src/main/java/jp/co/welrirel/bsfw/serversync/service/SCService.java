/*
 * Runs the server-sync work as an Android service that exposes several binder interfaces (login,
 * download, power, delivery timer and firmware check) and runs their work on five dedicated
 * handler threads. onCreate starts the threads, then builds the sub-services around this service
 * and the two shared callback lists, then registers the SCStatusMonitor singleton as a receiver.
 * Work is tracked by a reference count: startSCServiceSelf raises it and starts the service with
 * the internal extra, and stopSCServiceSelf lowers it and stops the service at zero. The first
 * raise takes a partial wake lock and a full Wi-Fi lock, and returning to zero releases both.
 * onStartCommand turns start intents from other applications into delivery, cancel-all or
 * firmware-check requests.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.webkit.CookieSyncManager;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeliveryTimerService;
import jp.co.welrirel.bsfw.serversync.FirmwareCallbackRegistry;
import jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.ISCLoginService;
import jp.co.welrirel.bsfw.serversync.ISCPowerService;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ServiceInitializer;

public class SCService extends Service {
	
	private static final String TAG = "SCService";
	/**
	 * Marks intents sent by startSCServiceSelf, so onStartCommand skips the external-request
	 * dispatch for them and only runs the stop check.
	 */
	private static final String EXTRA_KEY_INTERNAL = "internal";
	public static final String EXTRA_KEY_DELIVERY = "delivery";
		public static final String DELIVERY_URL = "url";
	public static final String START_SOFTWARE_CHECK = "jp.co.welrirel.bsfw.serversync.START_SOFTWARE_CHECK";
	public static final String EXTRA_KEY_CANCELALL = "cancelall";
	private static final String ACTION_MEDIA_SYNC_START = "android.intent.action.MEDIA_SYNC_START";
	public static final String START_SERVICE = "jp.co.welrirel.bsfw.serversync.SCSERVICE";

    public static final String ACTION_AIRPLANE_MODE = "android.intent.action.AIRPLANE_MODE";
	
	static {
		// Runs once when the class is loaded, before any instance is created or any lifecycle
		// callback runs.
		ServiceInitializer.initServices();
	}
	
	private NotificationManager mNM;
	
	private ContentResolver mContentResolver;
	
	private LoginService mLogin;
	private SCDownloadService mDL;
	private SCDeliveryService mDS;
	public PowerController mPS;
	public DeliveryTimerManager mDTS;
	
	private SCStatusMonitor mSM;
	/**
	 * The locks are static and created lazily in setServiceCount, so they outlive a single service
	 * instance and are shared by every instance in the process.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private static WifiManager.WifiLock mWifiLock;
	
	/**
	 * The threads are built with the object but only started in onCreate; the matching handlers
	 * cannot exist until each thread has a looper.
	 */
	private HandlerThread mLoginHandlerThread = new HandlerThread("LoginThread");
	private HandlerThread mDeliveryHandlerThread = new HandlerThread("DeliveryThread");
	private HandlerThread mContentsDLHandlerThread = new HandlerThread("ContentsDLThread");
	private HandlerThread mSampleContentsDLHandlerThread = new HandlerThread("SampleContentsDLThread");
	private HandlerThread mCheckFirmwareHandlerThread = new HandlerThread("CheckFirmwareThread");

	private Handler mLoginHandler;
	private Handler mDeliveryHandler;
	private Handler mContentsDLHandler;
	private Handler mSampleContentsDLHandler;
	private Handler mCheckFirmwareHandler;

	/**
	 * Both lists are handed to mDL and mDS in onCreate, so events posted by those services and by
	 * the broadcast helpers below reach the same registered callbacks.
	 */
	private DownloadCallbackList downloadCb = new DownloadCallbackList();
	private FirmwareCallbackRegistry firmwareCb = new FirmwareCallbackRegistry();
	/**
	 * Number of internal work requests still active; read and changed only under this object's
	 * lock through the synchronized methods.
	 */
	private int refService = 0;

	private synchronized boolean canStop() {
		return (0 == refService);
	}
	
	/**
	 * Needs mSM and mNM, so it must run after both are assigned in onCreate; it clears a download
	 * table, flags and notifications that may remain from an earlier run.
	 */
	private void onCreateProcess() {
		resetDownloadTable();
		resetStatusMonitor();
		cancelDownloadingBookNotification();
		cancelDownloadingVersionUpNotification();
	}

	private void onDestroyProcess() {
		resetDownloadTable();
		resetStatusMonitor();
		cancelDownloadingBookNotification();
		cancelDownloadingVersionUpNotification();
	}
	
	private void resetDownloadTable() {
		ErrorReportLogger.logVerbose(TAG, "resetDownloadTable");
		SCDownloadService.resetDownloadTable(SCService.this);
	}
	
	/**
	 * mSM is a process-wide singleton, so its flags can survive a service restart; this clears the
	 * nine boolean flags but leaves state, request type and used ids untouched. Passing false to
	 * setCancelAll only stores the flag and does not cancel Wi-Fi observers.
	 */
	private void resetStatusMonitor() {
		mSM.setCancelAll(false);
		mSM.setRetryPending(false);
		mSM.setNeedLogin(false);
		mSM.setDownloading(false);
		mSM.setSoftwareCheck(false);
		mSM.setStorageMounted(false);
		mSM.setErrorLogin(false);
		mSM.setDeliveryPending(false);
		mSM.setAirPlaneMode(false);
	}
	
	/**
	 * Example: at 0 an add acquires both locks and the count becomes 1; a second add only gives 2;
	 * two removals bring it back to 0, which clears cancel-all, broadcasts status 9, releases the
	 * locks and lifts the wireless power restriction.
	 */
	private synchronized void setServiceCount(boolean isAdd) {
		int ref = isAdd ? 1 : -1;
		
		if (true == isAdd) {
			if (0 == refService) {
				// PowerManager
				if (null == mWakeLock) {
					final PowerManager pw = (PowerManager)getSystemService(POWER_SERVICE);
					mWakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jp.co.welrirel.bsfw.serversync.service.SCService");
				}
				// Wake and Wi-Fi locks are reference counted by default, so acquiring only when
				// not held keeps one acquire matched by the single release done at zero.
				if (false == mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
				// WifiManager
				if (null == mWifiLock) {
					final WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
					mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "jp.co.welrirel.bsfw.serversync.service.SCService");
				}
				if (false == mWifiLock.isHeld()) {
					mWifiLock.acquire();
				}
			}
		}
		refService += ref;
		
		ErrorReportLogger.logVerbose(TAG, "ref= " + ref + " refService= " + refService);
		// Reaching zero ends the active period whichever way the count moved.
		if (0 == refService) {
			// clear cancel-all state
			mSM.setCancelAll(false);
			downloadCb.broadcastDownloadStatus(9);

			if ((null != mWakeLock) && (true == mWakeLock.isHeld())) {
				mWakeLock.release();
			}
			if ((null != mWifiLock) && (true == mWifiLock.isHeld())) {
				mWifiLock.release();
			}
			// Called whenever the count returns to zero, so a power restriction set during the
			// work is lifted at that point.
			PowerController.setWirelessPowerRestricted(this, false);
		}
	}

	void broadcastAllStatusChanged(int status) {
		downloadCb.broadcastDownloadStatus(status);
	}
	
	void broadcastConfirmingServerNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifyProgress);
    }
	
	/**
	 * Shows the download-error notification only when UpdateStatusInfo reports downloading
	 * entries; broadcastErrorNotification checks pending downloads instead.
	 */
	void broadcastDeliveryErrorNotification() {
		final UpdateStatusInfo userCheckFromAuthApi = new UpdateStatusInfo(this);
		if(userCheckFromAuthApi.hasDownloadingEntries()) {
			NotificationHelper.showNotification(this, NotificationHelper.notifyDownloadError);
		}
	}

	void broadcastDownloadingBookNotification() {
        NotificationHelper.showNotification(this, NotificationHelper.notifyDownload);
    }

	void broadcastDownloadingVersionUpNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifySysUpdateDownloading);
	}
	
	void broadcastErrorDownloadVersionUpNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifySysUpdateFailed);
	}
	
	void broadcastErrorNotification() {
		final UpdateStatusInfo userCheckFromAuthApi = new UpdateStatusInfo(this);
		if(userCheckFromAuthApi.hasPendingDownloads()) {
			NotificationHelper.showNotification(this, NotificationHelper.notifyDownloadError);
		}
	}
	
	void broadcastExistVersionUpNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifySysUpdate);
	}
	
	/**
	 * The post helpers return the callback list's boolean result unchanged.
	 */
	boolean broadcastItemAdded(int sourceType) {
		return downloadCb.postItemAdded(sourceType);
	}

	boolean broadcastLaunchLoginUrl(String loginUrl) {
		return downloadCb.postLaunchLoginUrl(loginUrl);
	}
	
	void broadcastOnFinish(boolean hasUpdate) {
		firmwareCb.broadcastResult(hasUpdate);
	}

	void broadcastProgressChanged(int cur, int max) {
		downloadCb.broadcastDownloadCounts(cur, max);
	}

	boolean broadcastReceivedError(int errorCode) {
		return downloadCb.postError2(errorCode);
	}

	boolean broadcastSampleDownloadCanceled(int saleId) {
		return downloadCb.postSampleDownloadCanceled(saleId);
	}

	boolean broadcastSampleDownloadError(int saleId, int reason) {
		return downloadCb.postSampleDownloadError(saleId, reason);
	}

	boolean broadcastSampleDownloadFinished(int saleId, String bookPath) {
		return downloadCb.postSampleDownloadFinished(saleId, bookPath);
	}

	boolean broadcastSampleDownloadStarted(int saleId) {
		return downloadCb.postSampleDownloadStarted(saleId);
	}
	
	void broadcastServerSuccessNotification() {
		NotificationHelper.showNotification(this, 104);
	}
	
	void broadcastStatusChanged(int currentStatus, int nextStatus) {
		downloadCb.broadcastDownloadTotals(currentStatus, nextStatus);
	}
	
    void broadcastSuccessDownloadNotification() {
        NotificationHelper.showNotification(this, NotificationHelper.notifyRecommend);
    }

	void broadcastSuccessDownloadVersionUpNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifySysUpdateDownloaded);
	}
	
	void broadcastSuccessMessageNotification() {
		NotificationHelper.showNotification(this, NotificationHelper.notifyContent);
	}
	
	/**
	 * Uses the same id as broadcastDownloadingBookNotification, so this removes that notification.
	 */
	void cancelDownloadingBookNotification() {
		mNM.cancel(NotificationHelper.notifyDownload);
	}
	
	void cancelDownloadingVersionUpNotification() {
		mNM.cancel(NotificationHelper.notifySysUpdateDownloading);
	}

	/**
	 * The handlers are null until onCreate has started the threads.
	 */
	public Handler getCheckFirmwareHandler() {
		return mCheckFirmwareHandler;
	}

	public Handler getContentsDLHandler() {
		return mContentsDLHandler;
	}

	public Handler getDeliveryHandler() {
		return mDeliveryHandler;
	}
	
	public SCDeliveryService getDeliveryService() {
		return mDS;
	}

	public SCDownloadService getDownloadService() {
		return mDL;
	}

	public Handler getLoginHandler() {
		return mLoginHandler;
	}

	public Handler getSampleContentsDLHandler() {
		return mSampleContentsDLHandler;
	}
	
	public SCStatusMonitor getStatusMonitor() {
		return mSM;
	}

	/**
	 * When no work is counted, repeats the zero-count cleanup of setServiceCount (clear
	 * cancel-all, broadcast status 9) and returns true; otherwise it returns false and changes
	 * nothing.
	 */
	public synchronized boolean isAlreadyCanceled() {
		boolean result = false;
		if (0 == refService) {
			mSM.setCancelAll(false);
			downloadCb.broadcastDownloadStatus(9);
			result = true;
		}
		return result;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		if (ISCLoginService.class.getName().equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCLoginService bind ok");
			ret = mLogin;
		} else if (ISCDownloadService.class.getName().equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCDownloadService bind ok");
			ret = mDL;
		} else if (ISCPowerService.class.getName().equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCPowerService bind ok");
			ret = mPS;
		} else if (DeliveryTimerService.class.getName().equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCDeliveryTimerService bind ok");
			ret = mDTS;
		} else if (ISCCheckFirmwareService.class.getName().equals(intent.getAction())) {
				ErrorReportLogger.logVerbose(TAG, "ISCCheckFirmwareService bind ok");
				ret = mDS;
		} else {
			ErrorReportLogger.logVerbose(TAG, "onBind Error intent = " + intent.getAction());
		}
	
		return ret;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		ErrorReportLogger.logVerbose(TAG, "service is created");
		if (0 != refService) {
			ErrorReportLogger.logError(TAG, "refService is not 0 !");
		}

		// Threads must be started before getLooper is called; getLooper waits until the thread's
		// looper is ready.
		mLoginHandlerThread.start();
		mDeliveryHandlerThread.start();
		mContentsDLHandlerThread.start();
		mSampleContentsDLHandlerThread.start();
		mCheckFirmwareHandlerThread.start();

		mLoginHandler = new Handler(mLoginHandlerThread.getLooper());
		mDeliveryHandler = new Handler(mDeliveryHandlerThread.getLooper());
		mContentsDLHandler = new Handler(mContentsDLHandlerThread.getLooper());
		mSampleContentsDLHandler = new Handler(mSampleContentsDLHandlerThread.getLooper());
		mCheckFirmwareHandler = new Handler(mCheckFirmwareHandlerThread.getLooper());

		CookieSyncManager.createInstance(this);

		// Uses the no-argument getInstance, so this does not set the monitor's static context, and
		// isLoginOk depends on another caller supplying one.
		mSM = SCStatusMonitor.getInstance();
		mLogin = new LoginService(this);
		mDL = new SCDownloadService(this, downloadCb);
		mDS = new SCDeliveryService(this, downloadCb, firmwareCb);
		mPS = new PowerController(this);
		mDTS = new DeliveryTimerManager(this);
		
		mContentResolver = getContentResolver();
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		onCreateProcess();

		IntentFilter filter = null;
		filter = new IntentFilter(ACTION_MEDIA_SYNC_START);
		// The same receiver is registered with two filters; the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(mSM, filter, null, null);
		
        filter = new IntentFilter(ACTION_AIRPLANE_MODE);
        registerReceiver(mSM,filter, null,null);

		// Set here and cleared in onDestroy, so SecureStorage has a default context only while the
		// service exists.
		SecureStorage.setDefaultContext(this);
	}

	@Override
	public void onDestroy() {
		ErrorReportLogger.logVerbose(TAG, "onDestory()");
		// Cleanup runs before the threads quit; quit drops any messages still queued on the
		// handlers.
		PowerController.setWirelessPowerRestricted(this, false);
		onDestroyProcess();
		unregisterReceiver(mSM);
		SecureStorage.clearDefaultContext();
		mLoginHandlerThread.quit();
		mDeliveryHandlerThread.quit();
		mContentsDLHandlerThread.quit();
		mSampleContentsDLHandlerThread.quit();
		mCheckFirmwareHandlerThread.quit();
		
		ErrorReportLogger.logVerbose(TAG, "All HandlerThread quit");
		
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		ErrorReportLogger.logVerbose(TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		ErrorReportLogger.logVerbose(TAG, "onRebind()");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		ErrorReportLogger.logVerbose(TAG, "onStartCommand() startId= " + startId);
		
		// A null intent does no work and skips the stop check.
		if (null != intent) {
			if (false == intent.hasExtra(EXTRA_KEY_INTERNAL)) {
				// service start from another application
				if (intent.hasExtra(EXTRA_KEY_DELIVERY)) {
					String action = intent.getExtras().getString(EXTRA_KEY_DELIVERY);
					String url = intent.getExtras().getString(DELIVERY_URL);
					int requestType = -1;
					if ("jp.co.welrirel.bsfw.DL_LIST_CHECK_USER1".equals(action) ||
							"jp.co.welrirel.bsfw.DL_LIST_CHECK_USER2".equals(action)) {
						requestType = 2;
					} else if ("jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_AM1".equals(action) ||
							"jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_AM2".equals(action) ||
							"jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_PM".equals(action)) {
						requestType = 1;
					} else if ("jp.co.welrirel.bsfw.DL_LIST_CHECK_SERVER".equals(action)) {
						requestType = 3;
					} else if ("TIMER_TYPE_JS".equals(action)) {
						requestType = 5;
					} else if ("TIMER_TYPE_TOOL".equals(action)) {
						requestType = 6;
					}
					else {
						ErrorReportLogger.logVerbose(TAG, "Invalid timer action");
						requestType = -1;
					}

					ErrorReportLogger.logVerbose(TAG, "delivery is about to start");
					if ((mDS != null) && (requestType != -1)){
						if (requestType == 5) {
							try {
								mDS.requestDelivery(0, url);
							} catch (RemoteException e) {
								ErrorReportLogger.logWarn(TAG, "remote exception???: " + e.getMessage());
							}
						} else {
							try {
								mDS.startDelivery(requestType, null);
							} catch (RemoteException e) {
								ErrorReportLogger.logWarn(TAG, "remote exception???: " + e.getMessage());
							}
						}
					} else {
						ErrorReportLogger.logError(TAG, "Can't run startDelivery type=" + requestType);
					}
				} else if (intent.hasExtra(EXTRA_KEY_CANCELALL)) {
					ErrorReportLogger.logVerbose(TAG, "Download canceled by PC-sync");
					// Stops the Wi-Fi observers and connectivity receiver before cancelling the
					// downloads themselves.
					WifiStateObservable.cancelAll();
					ConnectivityStateReceiver.cancel();
					try {
						mDL.cancelAllDownloads();
					} catch(RemoteException e) {
						ErrorReportLogger.logWarn(TAG, "Cancel all failed.");
					}
				} else if (true == intent.hasExtra(START_SOFTWARE_CHECK)) {
					mDS.startFirmwareCheck(true, false, false);
				} else {
					ErrorReportLogger.logVerbose(TAG, "Receive unknown start intent");
				}
			}

			// check i can stop
			if (true == canStop()) {
				stopSelf();
			}
		}
		
		// START_NOT_STICKY: the system does not recreate the service after killing it unless start
		// intents are still pending.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Only logs which interface was unbound; the default super result is false, so onRebind is
		// not called on a later bind.
		String name;
		name = ISCLoginService.class.getName();
		if (name.equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCLoginService unbind ok");
		}
		name = ISCDownloadService.class.getName();
		if (name.equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCDownloadCallback unbind ok");
		}
		name = ISCPowerService.class.getName();
		if (name.equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCPowerService unbind ok");
		}
		name = DeliveryTimerService.class.getName();
		if (name.equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCDeliveryTimerService unbind ok");
		}
		name = ISCCheckFirmwareService.class.getName();
		if (name.equals(intent.getAction())) {
			ErrorReportLogger.logVerbose(TAG, "ISCCheckFirmwareService unbind ok");
		}
		ErrorReportLogger.logVerbose(TAG, "xxxx unbind ok");

		return super.onUnbind(intent);
	}
	
	/**
	 * Raising the count before startService ensures the stop check in onStartCommand finds work
	 * outstanding, and the start keeps the service running after clients unbind.
	 */
	void startSCServiceSelf() {
		ErrorReportLogger.logVerbose(TAG, "startService refService= " + refService);
		// increase the number of reference.
		setServiceCount(true);
		Intent intent = new Intent(START_SERVICE);
		intent.setClass(this, SCService.class);
		intent.putExtra(EXTRA_KEY_INTERNAL, true);
		startService(intent);
	}
	
	/**
	 * Stops only when this removal brings the count to zero; otherwise other active work keeps the
	 * service alive.
	 */
	void stopSCServiceSelf() {
		ErrorReportLogger.logVerbose(TAG, "stopService refService= " + refService);
		setServiceCount(false);
		// Check to see if it can be stopped.
		if (true == canStop()) {
			ErrorReportLogger.logVerbose(TAG, "call stopSelf()");
			stopSelf();
		}
	}

}
