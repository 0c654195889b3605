/*
 * Holds process-wide download, login, delivery and connectivity flags as a singleton that is also
 * the broadcast receiver for media-sync-start and airplane-mode intents. Most setters are
 * synchronized, while several getters read the fields without the lock. Network helpers query
 * ConnectivityManager on demand, and isLoginOk reads login status through DownloadApi using a
 * context stored statically by getInstance(Context). A media-sync start sends a cancel-all start
 * intent to SCService unless the request type is 2.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Random;

import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

public class SCStatusMonitor extends BroadcastReceiver {
	private static final String TAG = "SCStatusMonitor";

	// for generateUniqueId()
	private static final int MAX_ID_COUNT = 1000;

	/**
	 * Set only by getInstance(Context); while it is null, isLoginOk returns false.
	 */
	private static Context mContext = null;

	// for isNetworkConnected()
	private static final int FLAG_ACTIVE_NETWORK = 1;
	/**
	 * Values accepted by isNetworkConnected; any other value is logged and treated as not
	 * connected.
	 */
	private static final int FLAG_WIFI = 2;
	private static final int FLAG_MOBILE = 3;

	// for onReceive() action
	private static final String ACTION_MEDIA_SYNC_START = "android.intent.action.MEDIA_SYNC_START";

	// for singleton
	private static SCStatusMonitor INSTANCE = new SCStatusMonitor();
	
	private int mRequestType = -1;
	private boolean mAirPlaneMode;
	/**
	 * Holds every id handed out by generateUniqueId; ids are only added and resetState does not
	 * clear them, so the space of 1000 is used only once.
	 */
	private ArrayList mUsedIds = new ArrayList();

	private boolean mDownloading = false;
	private boolean mSoftwareCheck = false;
	private boolean mStorageMounted = false;
	private boolean mDeliveryPending = false;
	private boolean mErrorLogin = false;
	private boolean mNeedLogin = false;
	/**
	 * -1 at start and after resetState.
	 */
	private int mState = -1;
	private boolean mCancelAll = false;
	private boolean mRetryPending = false;

	private SCStatusMonitor() {
		/* do nothing */
	}

	public static SCStatusMonitor getInstance() {
		return INSTANCE;
	}
	
	public static SCStatusMonitor getInstance(Context context) {
		mContext = context;
		return INSTANCE;
	}

	/**
	 * Returns whether the network selected by field is connected.
	 */
	private boolean isNetworkConnected(int field, Context context) {
		boolean connected = false;

		// A missing NetworkInfo, such as when there is no active network, counts as not connected.
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;

		if (FLAG_ACTIVE_NETWORK == field) {
			info = manager.getActiveNetworkInfo();
		} else if (FLAG_WIFI == field) {
			info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} else if (FLAG_MOBILE == field) {
			info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		} else {
			ErrorReportLogger.logWarn(TAG, "NotSupport network flag");
			return false;
		}
		
		if (null == info) {
			ErrorReportLogger.logVerbose(TAG, "NetworkInfo == null.");
			connected = false;
		} else {
			connected = info.isConnected();
		}

		return connected;
	}

	/**
	 * Sends the cancel-all extra without the internal extra, so SCService.onStartCommand takes the
	 * external branch and cancels all downloads.
	 */
	public static void sendCancelAll(Context context) {
		Intent intent = new Intent(SCService.START_SERVICE);
		intent.setClass(context, SCService.class);
		intent.putExtra(SCService.EXTRA_KEY_CANCELALL, true);
		context.startService(intent);
	}

	public synchronized void setState(int state) {
		mState = state;
	}

	public synchronized void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}
	
	public void setRequestType(int requestType) {
		mRequestType = requestType;
	}

	public synchronized void setSoftwareCheck(boolean softwareCheck) {
		mSoftwareCheck = softwareCheck;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public boolean isActiveNetworkConnected(Context context) {
		return isNetworkConnected(FLAG_ACTIVE_NETWORK, context);
	}

	public synchronized void setStorageMounted(boolean isMounted) {
		mStorageMounted = isMounted;
	}

	public boolean isSoftwareCheck() {
		return mSoftwareCheck;
	}

	public boolean isWifiConnected(Context context) {
		return isNetworkConnected(FLAG_WIFI, context);
	}

	public synchronized void setDeliveryPending(boolean deliveryPending) {
		mDeliveryPending = deliveryPending;
	}

	public boolean isStorageMounted() {
		return mStorageMounted;
	}

	public boolean isMobileConnected(Context context) {
		return isNetworkConnected(FLAG_MOBILE, context);
	}

	public synchronized void setErrorLogin(boolean isErrorLogin) {
		mErrorLogin = isErrorLogin;
	}

	public boolean isDeliveryPending() {
		return mDeliveryPending;
	}

	public synchronized void setNeedLogin(boolean isNeedLogin) {
		mNeedLogin = isNeedLogin;
	}

	public boolean isErrorLogin() {
		return mErrorLogin;
	}

	/**
	 * Only true has a side effect: it also cancels all Wi-Fi state observers; false just stores
	 * the flag.
	 */
	public synchronized void  setCancelAll(boolean cancelAll) {
		mCancelAll = cancelAll;
		ErrorReportLogger.logVerbose(TAG, "setCancelAllStatus(): " + mCancelAll);
		if (true == mCancelAll) {
			ErrorReportLogger.logVerbose("SCSatusMonitor", "setCancelAllStatus()");
			WifiStateObservable.cancelAll();
		}
	}

	/**
	 * Builds a new DownloadApi on each call and reads the software item twice, once for the null
	 * check and once for the status.
	 */
	public boolean isLoginOk() {
		boolean isLoginOk = false;
		if (mContext == null) {
			ErrorReportLogger.logVerbose(TAG, "mContext == null");
		} else {
			final DownloadApi api = new DownloadApi(mContext);
			if (api.getSoftwareItem2() == null) {
				//nop
			} else {
				// status 0 or 4 counts as logged in
				final int status = api.getSoftwareItem2().getStatus();
				if (0 == status || 4 == status) {
					isLoginOk = true;
				}
			}
		}
		
		return isLoginOk;
	}

	public synchronized void setRetryPending(boolean isRetry) {
		mRetryPending = isRetry;
	}

	public boolean isNeedLogin() {
		return mNeedLogin;
	}

	public int getState() {
		return mState;
	}

	public void setAirPlaneMode(boolean isAriPlaneMode) {
		mAirPlaneMode = isAriPlaneMode;
	}

	/**
	 * The nested calls are synchronized too; Java locks are reentrant, so this does not deadlock.
	 */
	public synchronized void resetState() {
		setNeedLogin(false);
		setState(-1);
	}

	public synchronized boolean isCancelAll() {
		return mCancelAll;
	}

	public boolean isRetryPending() {
		return mRetryPending;
	}

	/**
	 * Whether external storage is mounted.
	 *
	 * @return true if mounted; otherwise false.
	 */
	public boolean checkMediaMounted() {
		final String state = ExternalStorage.getStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * @return uniqueID if it can be generated (0 to 999); -1 otherwise.
	 */
	public int generateUniqueId() {
		// Retries random values in 0..999 until an unused one is found. With 999 ids used, the
		// last one takes about 1000 draws on average; with 1000 used, it returns -1 at once. The
		// int is boxed to Integer for both contains and add, so lookups match stored ids.
		final Random rand = new Random();
		int id = -1;
		if (mUsedIds.size() >= MAX_ID_COUNT) return id;

		do {
			id = rand.nextInt(MAX_ID_COUNT);
		} while(mUsedIds.contains(id));

		mUsedIds.add(id);
		return id;
	}

	public boolean isAirPlaneMode() {
		ErrorReportLogger.logVerbose(TAG, "getAirPlaneMode = " + mAirPlaneMode);
		return mAirPlaneMode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		ErrorReportLogger.logVerbose(TAG, "intent="+action);
		if(ACTION_MEDIA_SYNC_START.equals(action)) {
			// While the request type is 2, a media-sync start is logged and ignored instead of
			// cancelling.
			if (2 == getRequestType()) {
				ErrorReportLogger.logVerbose(TAG, "SCRequest.ACTION_DL_SOFTWARE == getAction()");
				return;
			}
			
			ErrorReportLogger.logVerbose(TAG, "Download canceled by PC-sync");
			sendCancelAll(context);
		}
		// Separate from the media-sync check; the "state" extra defaults to false, so an intent
		// without it records airplane mode as off.
		if (intent.getAction().equals(SCService.ACTION_AIRPLANE_MODE)) {
			if (intent.getBooleanExtra("state", false) == true) {
				ErrorReportLogger.logVerbose(TAG, "AIRPLANE_MODE: OFF -> ON");
				setAirPlaneMode(true);
			} else {
				ErrorReportLogger.logVerbose(TAG, "AIRPLANE_MODE: ON -> OFF");
				setAirPlaneMode(false);
			}
		}
	}

	public int getRequestType() {
		return mRequestType;
	}
}
