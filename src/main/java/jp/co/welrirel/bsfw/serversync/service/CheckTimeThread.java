/*
 * Runs one server time check on a background thread with the delivery service's context and logs
 * the result. A static flag guarded by SCDeliveryService.LOCK lets only one such thread check at a
 * time; any thread that finds the flag set returns at once.
 */
package jp.co.welrirel.bsfw.serversync.service;

import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

class CheckTimeThread extends Thread {

	final SCDeliveryService deliveryService;

	CheckTimeThread(final SCDeliveryService deliveryService) {
		this.deliveryService = deliveryService;
	}

	@Override
	public void run() {
		if (deliveryService.context == null) {
			ErrorReportLogger.logVerbose("SCDeliveryService", "mContext is null in CheckTimeThread");
			return;
		}

		ErrorReportLogger.logVerbose("SCDeliveryService", "checkTimeThread is ready");
		// The test and the set happen under one lock, so two threads starting together cannot both
		// see the flag clear.
		synchronized(SCDeliveryService.LOCK) {
			if (SCDeliveryService.isCheckTimeRunning) {
				ErrorReportLogger.logVerbose("SCDeliveryService", "checkTimeThread canceled! (Another thread is running).");
				return;
			}
			SCDeliveryService.isCheckTimeRunning = true;
		}

		try {
			ErrorReportLogger.logVerbose("SCDeliveryService", "checkTimeThread start");

			final ServerTimeChecker checker = new ServerTimeChecker(deliveryService.context);
			final int result = checker.checkWithAuthFallback();
			ErrorReportLogger.logVerbose("SCDeliveryService", "CheckTime result:" + result);

			ErrorReportLogger.logVerbose("SCDeliveryService", "checkTimeThread end");
		} finally {
			// Cleared in finally so that a check which throws does not keep every later thread
			// from running.
			SCDeliveryService.isCheckTimeRunning = false;
		}
	}
}
