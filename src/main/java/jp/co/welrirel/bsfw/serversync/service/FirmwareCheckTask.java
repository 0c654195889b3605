/*
 * Runnable that checks for firmware on the firmware handler's thread and then stops the service
 * that SCDeliveryService.startFirmwareCheck started. It first waits through WifiStateObservable
 * and skips the check while the status monitor reports login OK. Otherwise it may show a
 * system-update notification. When notifyOnFinish is set, it broadcasts success or failure to
 * listeners.
 */
package jp.co.welrirel.bsfw.serversync.service;

import jp.co.welrirel.bsfw.serversync.FirmwareChecker;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

class FirmwareCheckTask implements Runnable {

	final SCDeliveryService deliveryService;
	public FirmwareCheckTask(SCDeliveryService deliveryService, boolean showErrorNotification, boolean notifyOnFinish) {
		this.deliveryService = deliveryService;
		this.showErrorNotification = showErrorNotification;
		this.notifyOnFinish = notifyOnFinish;
	}

	private boolean showErrorNotification;
	private boolean notifyOnFinish;
	
	void broadcastFinish(boolean result) {
		ErrorReportLogger.logVerbose("SCDeliveryService", "broadcastOnFinish: result = " + result);
		this.deliveryService.service.broadcastOnFinish(result);
	}

	@Override
	public void run() {

		// Waits through WifiStateObservable before any network work; WirelessStateReceiver wakes
		// these waiters when the network it watches connects.
		WifiStateObservable.waitForMobile(this.deliveryService.service, false);

    	final SCStatusMonitor statusMonitor = SCStatusMonitor.getInstance(deliveryService.context);

		if ( statusMonitor.isLoginOk() ) {
			ErrorReportLogger.logVerbose( "SCDeliveryService","Now Firmware Image downloading..." );
    		ErrorReportLogger.logVerbose( "SCDeliveryService","mSCStatusMonitor.getFirmwareDLStatus() == true" );
			if (notifyOnFinish) {
				this.broadcastFinish(false);
			}
    		this.deliveryService.service.stopSCServiceSelf();
    		return;
		}

		final FirmwareChecker checker = new FirmwareChecker();
		final SyncState result = checker.checkFirmware(this.deliveryService.context);
		if (result.primaryCode == 0) {
			final UpdateStatusInfo updateStatus = new UpdateStatusInfo(this.deliveryService.context);
			final int status = updateStatus.getUpdateStatus();
			// An update status of 0 or 1 counts as a forced update; the notification also needs
			// showErrorNotification.
			final boolean forcedUpdate = (status == 0) || (status == 1);

			if (forcedUpdate && this.showErrorNotification) {
				NotificationHelper.showNotification(this.deliveryService.context, NotificationHelper.notifySysUpdate);
			}
			if (notifyOnFinish) {
				this.broadcastFinish(true);
			}
		} else {
			if (notifyOnFinish) {
				this.broadcastFinish(false);
			}
		}
		// Both paths end by stopping the service, which balances the start made before this task
		// was posted.
		this.deliveryService.service.stopSCServiceSelf();
	}
}
