/*
 * Handles delivery and firmware-check requests from the service stub. It posts DeliveryRunnable
 * and FirmwareCheckTask objects to the SCService handlers, starts the service before each post and
 * stops it again when a post is rejected. updateDownloadStatus writes delivery progress into the
 * provider's downloads table and may pass failures to handleDeliveryResult, which broadcasts
 * errors or a login URL. The static LOCK and isCheckTimeRunning are shared with CheckTimeThread so
 * that time checks do not overlap, and isFirstAppSettings reads an XML settings file.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.welrirel.bsfw.serversync.CheckFirmwareServiceStub;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.DeliveryServiceImpl;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.ExceptionLogHandler;
import jp.co.welrirel.bsfw.serversync.FirmwareCallbackRegistry;
import jp.co.welrirel.bsfw.serversync.FirmwareCheckCallback;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SCDeliveryService extends CheckFirmwareServiceStub {
	
	/**
	 * Status codes stored in the STATUS column of the downloads table and passed to
	 * updateDownloadStatus; STATUS_RUNNING is also the value written to and matched in the ACTION
	 * column.
	 */
	public static final int STATUS_QUEUED = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_RUNNING = 4;
	public static final int STATUS_FINISHED = 5;
	public static final int STATUS_CANCELED = 6;
	
	private static final String LOG_TAG = "SCDeliveryService";

    private static final String SETTINGS_PATH = "/contents/exsettings.xml";	
  	private static final String XML_INT_TAG = "int";
    private static final String FIRST_APP_VALUE = "FirstApp";
    private static final String DEFAULT_VALUE = "0";
    /**
     * CheckTimeThread tests and sets isCheckTimeRunning while holding this lock.
     */
    static Object LOCK = new Object();
    static boolean isCheckTimeRunning = false;
    static final ExceptionLogHandler LOGGER = new ExceptionLogHandler(LOG_TAG);
    private ContentResolver contentResolver;
    private Handler deliveryHandler;
    private Handler checkFirmwareHandler;
	Context context;
	DeliveryServiceImpl requestManager;
	SCService service;
	SCStatusMonitor statusMonitor;
	/**
	 * Read by handleDeliveryResult; when it is null or not connected, that method broadcasts error
	 * 30001 instead of acting on the result codes.
	 */
	NetworkInfo networkInfo;
	private FirmwareCallbackRegistry callbacks;

	/**
	 * Every collaborator comes from the SCService passed in, which also serves as the Context; the
	 * handlers, resolver and status monitor are fetched once and kept.
	 */
	public SCDeliveryService( final SCService service, final DownloadCallbackList callbackList, final FirmwareCallbackRegistry callbacks) {
		this.service = service;
		this.context = service;
		this.callbacks = callbacks;
		this.requestManager = new DeliveryServiceImpl(service, callbackList);
		this.statusMonitor = service.getStatusMonitor();
		this.deliveryHandler = service.getDeliveryHandler();
		this.contentResolver = service.getContentResolver();
		this.checkFirmwareHandler = service.getCheckFirmwareHandler();
	}
	
	/**
	 * Returns the STATUS of the cursor's first row, or -1 when the cursor is empty.
	 */
	private int readStatus(final Cursor cur) {
		int status = -1;
		if (true == cur.moveToFirst()) {
			int columnIndex = cur.getColumnIndex(DownloadsTable.STATUS);
			status = cur.getInt(columnIndex);
		} else {
			ErrorReportLogger.logDebug(LOG_TAG, "false == cur.moveToFirst()");
		}
		return status;
	}
	
	/**
	 * Reconciles the one downloads row whose ACTION equals STATUS_RUNNING with a new status from a
	 * delivery of the given type. With no such row, only a failure of type 2 or 6 inserts a row
	 * and broadcasts it as added. With one row, the type and status decide whether it is deleted,
	 * updated or left alone. With more than one row, only a warning is logged. Every status
	 * broadcast needs an id above 0.
	 */
	final void updateDownloadStatus(final int type, final String alt, int status, final SyncState result) {

		ErrorReportLogger.logVerbose(LOG_TAG, "updateDLM: type = " + type);
		
		Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
															  
		String[] projection = new String[] { DownloadsTable.ID , DownloadsTable.STATUS};
		// Rows are matched by ACTION, not STATUS; rows this method writes carry ACTION =
		// STATUS_RUNNING, so a later call finds the row an earlier call inserted.
		String where  = DownloadsTable.ACTION + "='" + STATUS_RUNNING + "'";
		Cursor cur = null;
		try {
		    cur = contentResolver.query( uri, projection, where, null, null);
		} catch (Exception e) {
			ErrorReportLogger.logError(LOG_TAG, "Exception = " + e); 
			return;
		}
		
		if (null == cur) {
			ErrorReportLogger.logDebug(LOG_TAG, "cur == null");
			return;
		}

		// The same values serve the insert and every update; REASON takes the secondary code of
		// the result.
		ContentValues values = new ContentValues();
		DbValueUtils.putEscapedString(values, DownloadsTable.ALT, alt);
		DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
		DbValueUtils.putIntValue(values, DownloadsTable.ACTION, STATUS_RUNNING);
		DbValueUtils.putIntValue(values, DownloadsTable.NETWORK, 0);
		DbValueUtils.putIntValue(values, DownloadsTable.REASON, result.secondaryCode);
		
		int id = -1;
		int count = cur.getCount();
		if (0 == count) {
			// The empty cursor is closed at once because nothing more is read from it.
			cur.close();
			if (( STATUS_FAILED == status ) 
				&&  ( ( type == 2 ) || ( type == 6 ) ) ) {
				Uri insertUri = null;
				try {
					insertUri = contentResolver.insert( uri, values );
				} catch ( Exception e ) {
					ErrorReportLogger.logError(LOG_TAG, "Exception = " + e); 
					return;
				}
				
				// insert can return null, and then only a warning is logged. A last path segment that is
				// not numeric only logs a warning, and no broadcast is sent.
				if ( null == insertUri ) {
					ErrorReportLogger.logWarn(LOG_TAG, "insertUri == null");
					return;
				}
				String strId = insertUri.getLastPathSegment();
				if ( null == strId ) {
					ErrorReportLogger.logWarn(LOG_TAG, "id == null");
				} else {
					try {
						id = Integer.parseInt( strId );
						
						service.broadcastItemAdded(id);
					} catch ( NumberFormatException e ) {
						ErrorReportLogger.logWarn(LOG_TAG, "NumberFormatException: " + e.getMessage() );
					}
				}
			} else if (type == 5) {
				// do nothing to DB.
			} else {
				ErrorReportLogger.logWarn(LOG_TAG, "updateDLM: unknown status. status = " + status + ": type = " + type );
			}
		} else if ( 1 == count ) {
			where = DownloadsTable.ACTION + "='" + STATUS_RUNNING + "'";
			if (( STATUS_FINISHED == status ) 
				&& ( ( type == 2 ) 
						|| ( type == 6 ) 
						|| ( type == 1 ) 
						|| ( type == 3 ) ) ) {
				// A finished delivery removes the running row only if that row is recorded as
				// failed; a row in any other state is left as it is and nothing is broadcast.
				if ( STATUS_FAILED == readStatus(cur) ) {
					try {
						contentResolver.delete( uri, where, null);
					} catch ( Exception e ) {
						ErrorReportLogger.logWarn(LOG_TAG, "Exception = " + e);
					}
					
					id = readId(cur);
					
					ErrorReportLogger.logVerbose(LOG_TAG, "delete id = " + id);
					
					if ( id > 0 ) {
						service.broadcastStatusChanged(id, status);
					}
					
				}
			} else if ( ( STATUS_FAILED == status ) 
				&&  ( ( type == 2 ) 
						|| ( type == 6 ) ) )		 {
				
				try {
					contentResolver.update( uri, values, where, null);
				} catch ( Exception e ) {
					ErrorReportLogger.logWarn(LOG_TAG, "Exception = " + e);
				}
				
				id = readId(cur);
				
				ErrorReportLogger.logVerbose(LOG_TAG, "update:error id = " + id);
				
				if ( id > 0 ) {
					service.broadcastStatusChanged(id, status);
				}
				
			} else if ( ( STATUS_FINISHED == status )
					&& ( type == 4 ) ) {
				
				try {
					contentResolver.update( uri, values, where, null);
				} catch ( Exception e ) {
					ErrorReportLogger.logWarn(LOG_TAG, "Exception = " + e);
				}
				
				id = readId(cur);

				ErrorReportLogger.logVerbose(LOG_TAG, "update:finish id = " + id);
				
				if ( id > 0 ) {
					service.broadcastStatusChanged(id, status);
				}
				
			} else if ( ( STATUS_FAILED == status )
					&& ( type == 4 ) ) {

				try {
					contentResolver.update( uri, values, where, null);
				} catch ( Exception e ) {
					ErrorReportLogger.logWarn(LOG_TAG, "Exception = " + e);
				}

				// Only a type 4 failure goes on to error handling, which may rewrite the result
				// codes after the row has already been updated with the old secondary code.
				handleDeliveryResult(result);

				id = readId(cur);
				
				ErrorReportLogger.logVerbose(LOG_TAG, "update:error id = " + id);
				
				if ( id > 0 ) {
					service.broadcastStatusChanged(id, status);
				}

			} else if (type == 5) {
				// do nothing
			} else {
				ErrorReportLogger.logWarn(LOG_TAG, "updateDLM: unknown status. status = " + status + ": type = " + type );
			}
			cur.close();
		} else {
			// More than one running row leaves the table unchanged; the cursor is still closed.
			ErrorReportLogger.logWarn(LOG_TAG, "count != 1, count != 0");
			cur.close();
		}

	}

	/**
	 * Turns a failed result into broadcasts. When the cancel-all flag is set, the codes are
	 * replaced first: 130/30001 in airplane mode, otherwise 180/80001. Airplane mode therefore
	 * reaches the 30001 error broadcast, and cancel-all returns quietly. The finally block sends
	 * the delivery error notification on every exit, the no-network return included, except when
	 * the primary code is 111.
	 */
	private void handleDeliveryResult(final SyncState result) {
		try {
			if (this.statusMonitor != null && this.statusMonitor.isCancelAll()) {
				if (this.statusMonitor.isAirPlaneMode()) {
					ErrorReportLogger.logVerbose(LOG_TAG, "getAirPlaneMode: ON: result=" + result.primaryCode + " detail=" + result.secondaryCode);
					result.primaryCode = 130;
					result.secondaryCode = 30001;
				} else {
					ErrorReportLogger.logVerbose(LOG_TAG, "CancelAll flag is ON result=" + result.primaryCode + " detail=" + result.secondaryCode);
					result.primaryCode = 180;
					result.secondaryCode = 80001;
				}
			}
	
			// This check comes after the rewrite but before the switch, so without a connected
			// network every code ends as error 30001, and the notification follows unless the code
			// is 111.
			if (this.networkInfo == null || !this.networkInfo.isConnected()) {
				// no connected network
				ErrorReportLogger.logDebug(LOG_TAG, "network unavailable.");
	
				service.broadcastReceivedError(30001);
				return;
			}
			ErrorReportLogger.logVerbose(LOG_TAG, "mNetInfo: getType = " + this.networkInfo.getType());
	
			ErrorReportLogger.logVerbose(LOG_TAG, "Result = " + result.primaryCode + "ErrorCode= " + result.secondaryCode);
			switch (result.primaryCode) {
			case 110:
			case 120:
			case 130:
			case 170:
				service.broadcastReceivedError(result.secondaryCode);
				return;
			case 111:
					// open the login page for the returned parameter
					String errorUrl = new ServerConfig(this.context).getErrorUrl() + result.tertiaryCode;
					service.broadcastLaunchLoginUrl(errorUrl);
					break;
			case 180:
			case 220:
			case 230:
			case 240:
			case 250:
			case 260:
			case 270:
			case 280:
				// These codes, including the 180 set by the cancel-all rewrite, broadcast nothing
				// here but still get the notification from finally.
				return;
				default:
					ErrorReportLogger.logWarn(LOG_TAG, "Unknown error code code=" + result.primaryCode + " errCode=" + result.secondaryCode);
					return;
			}
		} finally {
			if (result.primaryCode != 111) {
				service.broadcastDeliveryErrorNotification();
			}
		}
	}

	// false when one int element carries both the FirstApp and the 0 value
	private static boolean checkFirstAppSettings(String path) throws IOException, XmlPullParserException {
		
		// Attribute values, not names, are compared, and both remembered values start over for
		// each int element. For example, <int name="FirstApp" value="0"/> makes the result false,
		// while FirstApp and 0 on separate elements do not.
		File xmlFile = new File(path);
		FileInputStream is = new FileInputStream(xmlFile);
		
	    XmlPullParser parser = Xml.newPullParser();
	    parser.setInput(is, null);
		
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT){
			if (eventType == XmlPullParser.END_TAG) {
				// do nothing
			} else if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals(XML_INT_TAG)) {
					int attrCount = parser.getAttributeCount();
			        String firstAppVal = null;
			        String zeroVal = null;
					// check attr
					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						ErrorReportLogger.logVerbose(LOG_TAG, "attrName = " + attrName + ": attrValue = " + attrValue);
						if (FIRST_APP_VALUE.equals(attrValue)) {
							if (( null != attrValue ) && ( null != zeroVal )) {
								return false;
							}
							firstAppVal = attrValue;
						}
						if (DEFAULT_VALUE.equals(attrValue)) {
							if (( null != firstAppVal ) && ( null != attrValue )) {
								return false;
							}
							zeroVal = attrValue;
						}
					}
				}
			}
			// Elements other than int are skipped; reaching the end of the document without a
			// match yields true.
			eventType = parser.next();
		}		
		return true;
	}
	/**
	 * Returns the ID of the cursor's first row, or -1 when the cursor is empty, so callers
	 * broadcast only when the id is above 0.
	 */
	private int readId(final Cursor cur) {
		int id = -1;
		if (true == cur.moveToFirst()) {
			id = cur.getInt(cur.getColumnIndex(DownloadsTable.ID));
		} else {
			ErrorReportLogger.logDebug(LOG_TAG, "false == cur.moveToFirst()");
		}
		return id;
	}

    /**
     * Asks the download service to start with argument 0 and returns its answer; returns false
     * when the service is absent or the remote call throws.
     */
    final boolean startDownload2() {
    	boolean result = false;
    	if (null == service.getDownloadService()) {
    		ErrorReportLogger.logError(LOG_TAG, "mService.getDownloadService() == null");
		} else {
		    try {
				result = service.getDownloadService().startDownload(0);
			} catch (RemoteException e) {
				ErrorReportLogger.logError(LOG_TAG, "Error: RemoteException: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Defaults to true, so a missing or unparseable settings file counts the same as a file
	 * without a FirstApp/0 pair.
	 */
	static boolean isFirstAppSettings() {
		boolean ret = true;
		try {
			ret = checkFirstAppSettings(SETTINGS_PATH);
		} catch (XmlPullParserException e) {
			ErrorReportLogger.logVerbose(LOG_TAG, "XmlPullParserException: " + e.getMessage());
		} catch (IOException e) {
			ErrorReportLogger.logVerbose(LOG_TAG, "IOException: " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Returns the id generated by the status monitor rather than reading any delivery status.
	 */
	public int getDeliveryStatus() {
		return this.statusMonitor.generateUniqueId();
	}

	/**
	 * The service is started before posting so it stays alive while the runnable waits in the
	 * queue; if the handler rejects the post, the start is undone at once.
	 */
	public void startDelivery(final int type, final String url) throws RemoteException {
    	this.service.startSCServiceSelf();
    	final DeliveryRunnable task = new DeliveryRunnable(this, url, type );
    	if ( false == this.deliveryHandler.post(task) ) {
    		this.service.stopSCServiceSelf();
    	}
	}

	/**
	 * postAtFront lets a check jump ahead of tasks already queued on the firmware handler; the
	 * task stops the service itself when it finishes, and a rejected post stops it here.
	 */
	public void startFirmwareCheck(final boolean isShowNotification, final boolean notify, final boolean postAtFront) {
		this.service.startSCServiceSelf();
		FirmwareCheckTask command = new FirmwareCheckTask(this, isShowNotification, notify);
    	boolean success;
    	if (postAtFront) {
    		success = this.checkFirmwareHandler.postAtFrontOfQueue(command);
    	} else {
    		success = this.checkFirmwareHandler.post(command);
    	}
    	if ( ! success) {
    		this.service.stopSCServiceSelf();
    	}
	}

	public void abortDelivery() {
    	ErrorReportLogger.logVerbose(LOG_TAG, "current connection is going to abort");
    	this.requestManager.abortActiveConnection();		
	}

	public void requestDelivery(final int type, final String url) throws RemoteException {
   		if ( false == DbValueUtils.isValidUrl(url)) {
   			ErrorReportLogger.logError(LOG_TAG, "false == SCUtil.isValidUrl(url)");
   			return;
		}
   		// Every request is sent with type 5, which updateDownloadStatus answers by leaving the
   		// table unchanged.
   		final int enforceType = 5;
   		startDelivery(enforceType, url);
	}

	@Override
	public void checkFirmware(boolean showNotification) {
   		// The active connection is aborted first, then the check is queued at the front with
   		// finish broadcasts turned on.
   		abortDelivery();
		startFirmwareCheck(showNotification, true, true);
	}

	@Override
	public void registerCallback(FirmwareCheckCallback callback) {
		ErrorReportLogger.logVerbose(LOG_TAG, "registerCallback");
		this.callbacks.register(callback);
	}

	@Override
	public void unregisterCallback(FirmwareCheckCallback callback) {
		this.callbacks.unregister(callback);
	}
};
