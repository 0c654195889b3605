/*
 * Receiver that drives the sync files by intent action. A mass-storage connection, a package
 * replacement or the activation action each call runSync. A mount under the external storage path
 * first reads and resets the flags through checkSyncState, then runs runSync. In between, the
 * version-up steps run if the max level is 2 and the mount matches the version-up base directory.
 * The elapsed time of each call is logged.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.AppInfo;

public class SyncReceiver extends BroadcastReceiver {
	private static final String TAG = SyncReceiver.class.getSimpleName();
	private static final String ACTIVATE_ACTION = "jp.co.welrirel.bsfw.ACTIVATE_COMPLETED";
	private static final String FINISH_ACTION = "jp.co.welrirel.bsfw.pcsync.SYNC_ALERT_FINISH";
	@Override
	public void onReceive(Context context, Intent intent) {
		long timeStart = System.currentTimeMillis();
		ErrorReportLogger.logVerbose(TAG, "intent: " + intent.toString());
		ErrorReportLogger.logVerbose(TAG, "file: " + intent.getScheme());
		ErrorReportLogger.logVerbose(TAG, "dat:" + intent.getDataString());
		ErrorReportLogger.logVerbose(TAG, "dat-uri:" + intent.getData());
		ErrorReportLogger.logVerbose(TAG, "extra: " + intent.getExtras());
		ErrorReportLogger.logVerbose(TAG, "category: " + intent.getCategories());
		if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
			//	USBケーブルが接続されている時の処理
			SyncFileManager.runSync(context);


		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			//	SDカードがマウントされた時の処理

			if (intent.getDataString().contains(ExternalStorage.getStorageDirectory().getAbsolutePath())) {

				int r = SyncFileManager.checkSyncState();
				// 0 means both flag files were missing or empty. The notification is cancelled and
				// the finish action broadcast, so an open SyncAlert closes; a result of 1 takes no
				// action.
				if ( r == 0) {
					ErrorReportLogger.logVerbose(TAG,"PCSync Success");
					SyncFileManager.updateNotification(context, false);

					// This string must equal SyncAlert's separately defined FINISH_ACTION, or the
					// alert never receives the broadcast.
					Intent finishAlert = new Intent(FINISH_ACTION);
																context.sendBroadcast(finishAlert);
				} else if ( r < 0 ) {
					ErrorReportLogger.logVerbose(TAG,"PCSync Failure");
					SyncFileManager.launchSyncAlert(context);
					SyncFileManager.updateNotification(context, true);
				}

			}
			if (AppInfo.getMaxLevel() == 2 &&
				VersionUpHelper.getBaseDirWithoutSeparator() != null &&
				intent.getDataString().contains(VersionUpHelper.getBaseDirWithoutSeparator())) {
				ErrorReportLogger.logVerbose(TAG, "process updateArea");

				// The version-up app is launched only when an update is pending, but the notify
				// file is written on every matching mount.
				if (VersionUpHelper.hasPendingUpdate()) {
					VersionUpHelper.launchVerupApp(context);
				}
								VersionUpHelper.writeNotifyFile(context);

			}

						// Same test as the state check above, so a matching mount is rated first
						// and its descriptor files are rewritten last.
						if (intent.getDataString().contains(ExternalStorage.getStorageDirectory().getAbsolutePath())) {
				SyncFileManager.runSync(context);
			}
		} else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) ||
				ACTIVATE_ACTION.equals(intent.getAction())) {
			SyncFileManager.runSync(context);
		}
		long timeEnd = System.currentTimeMillis();
		ErrorReportLogger.logVerbose(TAG, "elapsed=" + (timeEnd-timeStart));
	}
}
