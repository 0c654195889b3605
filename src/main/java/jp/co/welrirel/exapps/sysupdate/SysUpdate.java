/*
 * Runs a software update flow in a single activity. On creation it clears three update
 * notifications, builds the firmware-check and download APIs with listeners, and, unless the
 * activity is being restored, branches on the stored update status. Status 1 starts a
 * device-specific version-up activity. Status 0 goes to the download manager path. Any other
 * status checks the update area and the network, then asks whether to check for new firmware.
 * Listener callbacks are forwarded as messages to mHandler, which shows or dismisses dialogs. Each
 * request posts a delayed timeout message, and the matching callback removes it. onStart binds
 * both services, and onStop unbinds them and clears pending messages.
 */
package jp.co.welrirel.exapps.sysupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.File;

import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;
import jp.co.welrirel.bsfw.serversync.apis.FirmwareApi;
import jp.co.welrirel.bsfw.serversync.apis.FirmwareListener;
import jp.co.welrirel.bsfw.serversync.apis.SoftwareItem;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerVupApp;
import jp.co.welrirel.uiparts.dialog.AlertDialogBuilder;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ソフトウェアアップデートアプリ 本体Activityクラス
 */
public class SysUpdate extends Activity {

	/**
	 * ログ出力用のタグ
	 */
	private static final String TAG = "sysupdateApp";;

	/**
	 * 更新領域のパス
	 */
	private static final String BASE_UPDATE = "/mnt/udisk/";

	/**
	 * 更新領域のパス(2)
	 */
	private static final String BASE_UPDATE2 = "/mnt/sdcard2/";

	/**
	 * 確認ダイアログID(更新確認)
	 */
	private static final int UPDATE_CONFIRM_DIALOG_ID = 0;

	/**
	 * 確認ダイアログID(ネットワーク接続確認)
	 */
	private static final int NETWORK_CONFIRM_DIALOG_ID = 1;

	/**
	 * 確認ダイアログID(更新なし)
	 */
	private static final int NOT_UPDATE_DIALOG_ID = 2;

	/**
	 * 確認ダイアログID(ダウンロードマネージャ起動確認)
	 */
	private static final int DLM_RUN_CONFIRM_DIALOG_ID = 3;

	/**
	 * 確認ダイアログID(ダウンロードマネージャ起動不可アラート)
	 */
	private static final int DLM_ERROR_DIALOG_ID = 4;

	/**
	 * 進捗ダイアログID(ファームアップ有無確認時)
	 */
	private static final int UPDATE_PROGRESS_DIALOG_ID = 5;

	/**
	 * 確認ダイアログID(ダウンロードマネージャ起動時確認)
	 */
	private static final int UPDATE_RESTART_DIALOG_ID = 6;

	/**
	 * 確認ダイアログID(ネットワークエラー確認)
	 */
	private static final int NETWORK_ERROR_DIALOG_ID = 7;

	/**
	 * タイムアウト確認ダイアログID
	 */
	private static final int TIME_OUT_DIALOG_ID = 8;

	/**
	 * 通信エラー通知確認表示ダイアログID
	 */
	private static final int RECEIVE_ERROR_DIALOG_ID = 9;

	/**
	 * バージョンアップあり通知ID
	 */
	static final int NOTIFY_VERSION_UP_EXISTS = 401;

	/**
	 * VUPダウンロード完了
	 */
	static final int VUP_DOWNLOAD_SUCCESS_NOTIFICATION_ID = 403;

	/**
	 * VUPダウンロード失敗
	 */
	static final int VUP_DOWNLOAD_ERROR_NOTIFICATION_ID = 404;

	/**
	 * 10秒(10,000ミリ秒)
	 */
	private static final int BIND_TIMEOUT_TIME = 10000;

	/*
	 * 30秒(30,000ミリ秒)
	 */
	private static final int RESPONSE_TIMEOUT_TIME = 30000;

	/* ハンドラメッセージ用 */
	/**
	 * バージョンアップ有無チェック時のタイムアウトメッセージ
	 */
	private static final int ON_CHECK_TIME_OUT = -987;
	/**
	 * 一括状態変更を受け取ったメッセージ
	 */
	private static final int ON_MULTIPLE_STATUS_CHANGED = -986;
	/**
	 * 一括中止時のタイムアウトメッセージ
	 */
	private static final int CANCEL_ALL_TIME_OUT = -985;
	/**
	 * バージョンアップ有無チェック完了後のメッセージ
	 */
	private static final int ON_CHECK_FIRMWARE_FINISHED = -984;
	/**
	 * 通信エラー通知受信後のメッセージ
	 */
	private static final int ON_RECEIVED_ERROR = -988;
	/**
	 * ダウンロードサービス切断中にタイムアウトした場合のメッセージ.
	 */
	private static final int UNBIND_DOWNLOAD_SERVICE_TIME_OUT = -992;
	/**
	 * ファームウェアサービス切断中にタイムアウトした場合のメッセージ.
	 */
	private static final int UNBIND_CHECK_SERVICE_TIME_OUT = -989;
	/**
	 * ファームウェアサービスへの接続中にタイムアウトした場合のメッセージ.
	 */
	private static final int BIND_CHECK_SERVICE_TIME_OUT = -990;
	/**
	 * ダウンロードサーバーへの接続中にタイムアウトした場合のメッセージ.
	 */
	private static final int BIND_DOWNLOAD_SERVICE_TIME_OUT = -993;

	/**
	 * 更新領域書き込み不可時のダイアログID
	 */
	private static final int USB_MOUNTED_DIALOG_ID = 10;

	/**
	 * 一括中止要求中フラグ
	 */
	boolean hasCancelAll = false;
	/**
	 * ファーム有無確認用API
	 */
	FirmwareApi mSCCheckFirmwareApi = null;
	/**
	 * ダウンロードサーバへのAPI
	 */
	DownloadApi mSCDownloadApi = null;

	/**
	 * バージョンアップ対象のアイテム情報
	 */
	SoftwareItem versionUpItem = null;

	/**
	 * メッセージハンドラ
	 */
	Handler mHandler = new Handler() {

		// Every branch reacts by showing a dialog by ID or by moving to the download manager.
		// showDialog builds a dialog through onCreateDialog the first time an ID is used and
		// reuses it after that.
		@Override
		public void handleMessage(final Message msg) {

			// There is no default branch, so a message whose what is not listed here is ignored.
			switch (msg.what) {
			// These four timeouts are posted by bindService and unbindService, 10000 ms after each
			// call. The matching connected or disconnected callback removes them, so reaching this
			// branch means that callback did not arrive in time.
			case BIND_DOWNLOAD_SERVICE_TIME_OUT:
			case UNBIND_DOWNLOAD_SERVICE_TIME_OUT:
			case BIND_CHECK_SERVICE_TIME_OUT:
			case UNBIND_CHECK_SERVICE_TIME_OUT:
				LogUtil.trace(TAG, "handleMessage: BIND/UNBIND_SERVICE_TIME_OUT");
				showDialog(TIME_OUT_DIALOG_ID);
				return;

			// onReceivedError fills mDialogTitle and mDialogMessage before posting this message,
			// and the RECEIVE_ERROR dialog reads those fields when it is built.
			case ON_RECEIVED_ERROR: // 通信エラー受信
				LogUtil.trace(TAG, "handleMessage:ON_RECEIVED_ERROR");
				showDialog(RECEIVE_ERROR_DIALOG_ID);
				return;

			// The update-confirm positive button posts this message 30000 ms after calling
			// checkFirmware; the ON_CHECK_FIRMWARE_FINISHED branch removes it when the result
			// arrives first.
			case ON_CHECK_TIME_OUT: // ON_CHECK_FIRMWAREのタイムアウト
				LogUtil.trace(TAG, "handleMessage:ON_CHECK_TIME_OUT");
				showDialog(NETWORK_ERROR_DIALOG_ID);
				return;

			// The DLM-run positive button posts this message 30000 ms after cancelAll, so reaching
			// this branch means the batch-cancel status callback did not arrive in time.
			case CANCEL_ALL_TIME_OUT: // 一括中止成功時のコールバックがこなかった
				LogUtil.trace(TAG, "handleMessage:CANCEL_ALL_TIME_OUT");
				showDialog(TIME_OUT_DIALOG_ID);
				return;

			case ON_MULTIPLE_STATUS_CHANGED: // 一括中止成功時のコールバックを受け取った
				// arg1 carries the batch status, and the listener only forwards status 9. A
				// pending CANCEL_ALL_TIME_OUT means the reply came in time, so removing it is
				// enough. If no timeout is pending, it has already fired and shown the timeout
				// dialog, which is dismissed here.
				if (msg.arg1 == 9) {
					// 一括中止成功時のコールバックを受け取ったのでタイムアウトしてるかも判定
					// タイムアウトしてたらタイムアウトダイアログを消す
					// タイムアウトしてなかったら一括中止成功時のタイムアウトがくるのでタイムアウトが来ないようにする

					if (mHandler.hasMessages(CANCEL_ALL_TIME_OUT))
						mHandler.removeMessages(CANCEL_ALL_TIME_OUT);
					else {

						// dismissDialog throws IllegalArgumentException for an ID that was never
						// shown through showDialog, and that case is deliberately ignored.
						try {
							dismissDialog(TIME_OUT_DIALOG_ID);
						} catch (IllegalArgumentException e) {
							// ダイアログ未表示の場合は何もしない
						}
					}

					// versionUpItem is set by checkDLM. When an item was read, it is restarted by
					// its itemId before handing over to the download manager.
					if (versionUpItem != null) {
						mSCDownloadApi.restart(versionUpItem.itemId);
					}
					// runDLM starts the download manager activity and finishes this one, so the
					// flow ends here.
					runDLM();

				}
				// Using break instead of return makes no difference, because nothing follows the
				// switch.
				break;

			case ON_CHECK_FIRMWARE_FINISHED:

				// FirmwareListener.onFinished stores the check outcome under the key "result" in
				// the message bundle.
				boolean result = msg.getData().getBoolean("result");
				
	            // Follows the same rule as the batch-cancel reply. A pending ON_CHECK_TIME_OUT is
	            // simply removed. If none is pending, the network error dialog it showed is
	            // dismissed, and its absence is ignored.
	            if(mHandler.hasMessages(ON_CHECK_TIME_OUT))
	                mHandler.removeMessages(ON_CHECK_TIME_OUT);
	            else{
    	            // After this block, removeDialog discards the progress dialog rather than only
    	            // hiding it, so a later showDialog builds it again.
    	            try {
    	                dismissDialog(NETWORK_ERROR_DIALOG_ID);
    	            } catch (IllegalArgumentException e) {
    	                // ダイアログ未表示の場合は何もしない
    	            }
	            }

	            // 確認中ダイアログを破棄
	            removeDialog(UPDATE_PROGRESS_DIALOG_ID);

				// On success the status is read again: 0 leads to checkDLM, and any other value,
				// including 1 after a read failure, shows the no-update dialog. On failure the
				// network error dialog is shown.
				if (result) {
					int status = getSoftwareUpdateStatus();
					if (status == 0) {
						checkDLM();
					} else {
						showDialog(NOT_UPDATE_DIALOG_ID);
					}
				} else {
					showDialog(NETWORK_ERROR_DIALOG_ID);
				}

				return;

			}
		}
	};

	/**
	 * ダイアログに表示するタイトルを格納する変数
	 */
	private String mDialogTitle = "";
	/**
	 * ダイアログに表示するメッセージを格納する変数
	 */
	private String mDialogMessage = "";
	/**
	 * 何れかのボタンが押下されたかを制御する変数
	 */
	boolean mDialogButtonClickFlag = false;
	/**
	 * サービスの接続状態を示すフラグ
	 */
	boolean mIsDownloadServiceConnected = false;
	/**
	 * サービスの接続状態を示すフラグ
	 */
	boolean mIsCheckServiceConnected = false;

	/**
	 * サービス接続
	 */
	private void bindService() {
		// Both binds share one try block, so if bindFirmwareService throws, the download bind and
		// both timeouts are skipped and the exception is only logged.
		try {
			mSCCheckFirmwareApi.bindFirmwareService();
			// The timeout is posted after the bind call. onFirmwareServiceConnected removes it;
			// otherwise the handler shows the timeout dialog after 10000 ms.
			mHandler.sendEmptyMessageDelayed(BIND_CHECK_SERVICE_TIME_OUT, BIND_TIMEOUT_TIME); // タイムアウト寿命を設定

			// onDownloadServiceConnected removes the timeout posted below and sets
			// mIsDownloadServiceConnected, which unbindService checks.
			mSCDownloadApi.bind();
			mHandler.sendEmptyMessageDelayed(BIND_DOWNLOAD_SERVICE_TIME_OUT, BIND_TIMEOUT_TIME); // タイムアウト寿命を設定
		} catch (Exception e) {
			LogUtil.error(TAG, e, "bindService exception");
		}
	}

	/**
	 * ダウンロードマネージャを起動
	 */
	final void checkDLM() {

		// ダウンロード先fsチェック
		if (!checkFsWritable()) {
			// fsの状態がおかしい場合、処理を中断
			showDialog(USB_MOUNTED_DIALOG_ID);
		} else {

			// If the item lookup throws, the outcome is the same as finding no item: versionUpItem
			// ends up null and the confirm or error dialog path is taken.
			try {
				versionUpItem = mSCDownloadApi.getSoftwareItem2();
			} catch (Exception e) {
				LogUtil.error(TAG, e, "SCDownloadApi.getSoftwareItem exception");
				versionUpItem = null;
			}

			// An item with status 0 goes straight to the download manager. A null item or any
			// other status requires confirmation, and only with an active network.
			if (versionUpItem != null && versionUpItem.getStatus() == 0) {

				// ダウンロードマネージャを起動する
				runDLM();

			} else {

				// ダウンロードマネージャ起動確認を表示する
				if (isNetworkActive()) {
					// Confirming this dialog starts a batch cancel, and the download manager is
					// started only after the status 9 callback arrives.
					showDialog(DLM_RUN_CONFIRM_DIALOG_ID);
				} else {
					// Without a network the flow cannot continue, and this dialog's only button
					// finishes the activity.
					showDialog(DLM_ERROR_DIALOG_ID);
				}
			}
		}
	}

	/**
	 * 更新領域が書き込み可能かチェックする。
	 * @return チェック結果。書き込み可能:<code>true</code>書き込み不能:<code>false</code>
	 */
	private boolean checkFsWritable() {
		// The result starts as true, and any failed condition below sets it to false.
		boolean result = true;
		// A null update-area path is treated as not writable, and the null is logged as an error.
		String ret = ServerConfig.getUpdateAreaPath();
		if (ret != null) {
			LogUtil.trace(TAG, "SCConfig.getPATH_UpdateArea(): ", ret);

			File targetPath = new File(ret);
			// The path must exist, be a directory and be writable. For example, a path that exists
			// but is a plain file gives false.
			if (!targetPath.exists() || !targetPath.isDirectory() || !targetPath.canWrite())
				result = false;
		} else {
			LogUtil.error(TAG, "SCConfig.getPATH_UpdateArea() returns null.");
			result = false;
		}
		return result;
	}

	/**
	 * バージョンアップ状態の確認
	 */
	private void checkSoftwareUpdateStatus() {

		// getSoftwareUpdateStatus returns 1 if reading the status throws, so a failed read takes
		// the runVersionUp branch below.
		int status = getSoftwareUpdateStatus();

		if (1 == status) {
			runVersionUp();
		} else if (status == 0) {

			// For status 0, checkDLM repeats the update-area check before touching the download
			// API.
			checkDLM();

		} else {

			// This branch handles any status other than 0 or 1, such as 2 or -1. It requires a
			// writable update area before offering the firmware check.
			if (!checkFsWritable()) {
				// fsの状態がおかしい場合、処理を中断
				showDialog(USB_MOUNTED_DIALOG_ID);
			} else {
				// 最新のファームウェア有無を確認する
				if (isNetworkActive()) {
					// The positive button of this dialog calls checkFirmware, starts the 30000 ms
					// check timeout and shows the progress dialog.
					showDialog(UPDATE_CONFIRM_DIALOG_ID);
				} else {
					// Without an active network, only the network-confirm dialog is shown, and its
					// button finishes the activity.
					showDialog(NETWORK_CONFIRM_DIALOG_ID);
				}
			}
		}

	}

	/**
	 * タイムアウト時にダイアログに表示する文字列をリソースから取得する.
	 * @return ダイアログに表示されるタイトルとメッセージの配列
	 */
	private String[] getMessageForTimeOut() {
		// Index 0 holds the title and index 1 the message. The empty strings are overwritten below
		// from string resources.
		String[] params = new String[2];
		params[0] = "";
		params[1] = "";

		// エラー発生時のダイアログに表示するメッセージを取得
		String title = getResources().getString(ResourceIds.timeOutTitle);
		params[0] = title;

		String message = getResources().getString(ResourceIds.timeOutMessage);
		params[1] = message;

		return params;
	}

	/**
	 * ソフトウェア更新状態を取得する
	 * @return ソフトウェア更新状態
	 */
	final int getSoftwareUpdateStatus() {
		// A new UpdateStatusInfo is built on each call with this activity as its context.
		UpdateStatusInfo sInfo = new UpdateStatusInfo(this);
		// The default of 1 is kept when getUpdateStatus throws, and callers treat that the same as
		// a status of 1.
		int ret = 1;

		try {
			ret = sInfo.getUpdateStatus();
			LogUtil.debug(TAG, "Call SCInfo.getSoftwareUpdateStatus()," + "Return:", String.valueOf(ret));
		} catch (Exception e) {
			LogUtil.error(TAG, e, "Call SCInfo.getSoftwareUpdateStatus()," + "Exception");
		}

		return ret;
	}

	/**
	 * エラー番号からエラータイトルとメッセージを取得
	 * @param errorNum エラー番号
	 */
	final void getTitleAndMessageByErrorNum(final int errorNum) {

		// The error text comes from a content provider under this authority, queried at the
		// authority's root URI.
		final String CONTENT_AUTHORITY = "jp.co.welrirel.messagemanager.MessageManager";
		Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/");

		// The error number, as a decimal string, is passed as the selection argument, with no
		// projection, selection arguments or sort order.
		Cursor cur = getContentResolver().query(CONTENT_URI, null,
				Integer.toString(errorNum), null, null);

		// Only the first row is used: column 0 becomes the title and column 1 the message. With no
		// cursor or no row, both fields keep their previous values, which start as empty strings.
		if (cur != null && cur.moveToNext()) {
			mDialogTitle = cur.getString(0);
			mDialogMessage = cur.getString(1);
		} else {
			LogUtil.trace(TAG, "not title and message when the errorNum is ", errorNum);
		}
	}

	/**
	 * ネットワーク接続状態の確認 ConnectivityManagerPublicAPIで実装
	 * @return ネットワーク接続状態が有効 => true <br>
	 *         ネットワーク接続状態が無効 => false
	 */
	private boolean isNetworkActive() {

		ConnectivityManager cm;
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as false below.
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// アクティブ(データ接続中)のNetworkInfoを取得
		NetworkInfo ai = cm.getActiveNetworkInfo();

		// The network counts as active only when active network info exists and reports itself
		// available.
		if (ai != null && ai.isAvailable()) {
			LogUtil.trace(TAG, "isNetworkActive", "true");
			return true;
		} else {
			// どこにも接続していなければfalse
			LogUtil.trace(TAG, "isNetworkActive", "false");
			return false;
		}
	}

	/**
	 * Handlerからメッセージを削除
	 */
	private void rmMsgFromHandler() {

		// Every message code that this activity posts is removed, so no timeout or late callback
		// shows a dialog after onStop has run.
		mHandler.removeMessages(BIND_DOWNLOAD_SERVICE_TIME_OUT);
		mHandler.removeMessages(UNBIND_DOWNLOAD_SERVICE_TIME_OUT);
		mHandler.removeMessages(BIND_CHECK_SERVICE_TIME_OUT);
		mHandler.removeMessages(UNBIND_CHECK_SERVICE_TIME_OUT);
		mHandler.removeMessages(ON_RECEIVED_ERROR);
		mHandler.removeMessages(ON_CHECK_TIME_OUT);
		mHandler.removeMessages(CANCEL_ALL_TIME_OUT);
		mHandler.removeMessages(ON_MULTIPLE_STATUS_CHANGED);
		mHandler.removeMessages(ON_CHECK_FIRMWARE_FINISHED);
	}

	/**
	 * ダウンロードマネージャーを起動
	 */
	final void runDLM() {

		// An explicit intent to DownloadManagerVupApp in this package.
		Intent intent = new Intent();
		intent.setClass(SysUpdate.this, DownloadManagerVupApp.class);
		startActivity(intent);
		// Finishing right after startActivity leaves only the download manager on screen.
		finish();
	}

	/**
	 * ソフトウェアアップデートを識別しアクティビティを実行
	 */
	private void runVersionUp() {

		Intent intent = new Intent();
		// The value returned by AppInfo.getMaxLevel selects the target: 2 starts VerupStart in the
		// first package, 3 in the second. Any other value starts nothing, but the activity still
		// finishes.
		int targetDevice = AppInfo.getMaxLevel();

		LogUtil.trace(TAG, "TargetDevice:", targetDevice);
		if (targetDevice == 2) {
			intent.setClassName("jp.co.welrirel.apps.verupapp", "jp.co.welrirel.apps.verupapp.VerupStart");
			startActivity(intent);
		} else if (targetDevice == 3) {
			intent.setClassName("jp.co.welrirel.apps.verupapp2", "jp.co.welrirel.apps.verupapp2.VerupStart");
			startActivity(intent);
		}
		finish();
	}

	/**
	 * サービス接続解除
	 */
	private void unbindService() {

		try {
			// Only services that reported a connection are unbound. The disconnected callbacks
			// remove the unbind timeouts posted here.
			if (mSCCheckFirmwareApi != null && mIsCheckServiceConnected) {
				mSCCheckFirmwareApi.unbindFirmwareService();
				mHandler.sendEmptyMessageDelayed(UNBIND_CHECK_SERVICE_TIME_OUT, BIND_TIMEOUT_TIME); // タイムアウト寿命を設定
			}

			if (mSCDownloadApi != null && mIsDownloadServiceConnected) {
				mSCDownloadApi.unbind();
				mHandler.sendEmptyMessageDelayed(UNBIND_DOWNLOAD_SERVICE_TIME_OUT, BIND_TIMEOUT_TIME); // タイムアウト寿命を設定
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e, "unbindService exception");
		}
	}

	/**
	 * Activity生成時呼び出し メイン画面の表示と起動処理
	 */
	@Override
    public void onCreate(final Bundle savedInstanceState) {

		// The base class must run first, before setContentView and the service setup.
		super.onCreate(savedInstanceState);

		/* メイン画面を表示 */
		setContentView(LayoutIds.mainLayout);

		/* 通知バーの通知を消去 */
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the version-up-available notification and the download success and failure
		// notifications, IDs 401, 403 and 404.
		notifyManager.cancel(NOTIFY_VERSION_UP_EXISTS);
		notifyManager.cancel(VUP_DOWNLOAD_SUCCESS_NOTIFICATION_ID);
		notifyManager.cancel(VUP_DOWNLOAD_ERROR_NOTIFICATION_ID);

		// The firmware API receives the application context, while the download API below receives
		// this activity.
		mSCCheckFirmwareApi = new FirmwareApi(this.getApplicationContext());

		mSCDownloadApi = new DownloadApi(this);

		/**
		 * FirmwareListenerを生成
		 */
		FirmwareListener firmwareListener = new FirmwareListener() {

			/**
			 * バージョンアップ有無チェック完了
			 * @param result 結果<br>
			 *            true:成功 false:失敗
			 */
			@Override
			public void onFinished(final boolean result) {
				// The result is passed to the handler in a Bundle under the key "result" rather
				// than handled in the callback itself.
				Message msg = new Message();
				msg.what = ON_CHECK_FIRMWARE_FINISHED;
				Bundle data = new Bundle();
				data.putBoolean("result", result);
				msg.setData(data);
				mHandler.sendMessage(msg);

			}

			/**
             * サービスに接続された.
             */
            public void onFirmwareServiceConnected() {
                // The connected flag lets unbindService unbind this service, and removing the bind
                // timeout prevents the timeout dialog.
                mIsCheckServiceConnected = true;
                mHandler.removeMessages(BIND_CHECK_SERVICE_TIME_OUT);
            }

            /**
             * サービスとの接続が切斷された.
             */
            public void onFirmwareServiceDisconnected() {
                // Removes only the unbind timeout; mIsCheckServiceConnected is left unchanged.
                mHandler.removeMessages(UNBIND_CHECK_SERVICE_TIME_OUT);
            }
		};
		/** FirmwareApiにfirmwareListenerを設定 */
		mSCCheckFirmwareApi.setListener(firmwareListener);

		/**
		 * SCDownloadListenerを生成
		 */
		DownloadListener listener = new DownloadListener() {

			@Override
			public void onSampleDownloadStarted() {

			}

			@Override
			public void onSampleDownloadStarted(final String path) {

			}

			@Override
			public void onSampleDownloadFinished(final String path) {

			}

			@Override
			public void onSampleDownloadError(final int error) {

			}

			/**
			 * サンプルダウンロードキャンセルイベント サンプルダウンロードのキャンセルが要求されました。
			 */
			@Override
			public void onSampleDownloadCanceled() {

			}

			/**
			 * 進捗状況変更イベント アイテムの進捗率が変更された.
			 */
			@Override
			public void onProgressChanged(final int itemId, final int percentProgress) {

			}

			/**
			 * アイテム状態変更イベント アイテムの状態が変更された.
			 */
			@Override
			public void onStatusChanged(final int itemId, final int status) {

			}

			/**
			 * 一括状態変更イベント 一括操作によりアイテムの状態が変更された.
			 */
			@Override
			public void onStatusChanged(final int status) {
				// 一括中止成功時コールバックを受け取ったらハンドラーにメッセージ送信
				if (hasCancelAll) {
					// Forwarded only while a batch cancel is pending and only for status 9; any
					// other status is ignored.
					if (status == 9) {
						// 一括中止タイムアウト処理
						Message MultipleMsg = new Message();
						MultipleMsg.what = ON_MULTIPLE_STATUS_CHANGED;
						MultipleMsg.arg1 = status;

						mHandler.sendMessage(MultipleMsg);
						// Clearing the flag means a repeated status 9 callback is not forwarded a
						// second time.
						hasCancelAll = false;
					}
				}
			}

			/**
			 * アイテム追加イベント 現在管理されているアイテムの一覧が取得された. 一覧に存在するアイテムのItem IDの配列
			 */
			@Override
			public void onItemAdded(final int[] itemIds) {

			}

			/**
			 * エラーイベント ダウンロードサーバからエラーコードが取得された. エラーコード
			 */
			@Override
			public void onReceivedError(final int errorNum) {
				// Looks up the title and message before posting, so the error dialog has its text
				// ready when it is built.
				LogUtil.debug(TAG, "SCDownloadListener.onReceivedError(errorNum):", errorNum);
				// エラータイトルとメッセージを取得する
				getTitleAndMessageByErrorNum(errorNum);

				mHandler.sendEmptyMessage(ON_RECEIVED_ERROR);
			}

			@Override
			public void onDownloadServiceConnected() {
				// The connected flag lets unbindService unbind the download service, and the bind
				// timeout is cancelled.
				mIsDownloadServiceConnected = true;
				mHandler.removeMessages(BIND_DOWNLOAD_SERVICE_TIME_OUT);
			}

			@Override
			public void onDownloadServiceDisconnected() {
				// Removes only the unbind timeout posted by unbindService.
				mHandler.removeMessages(UNBIND_DOWNLOAD_SERVICE_TIME_OUT);
			}

			@Override
			public void closeApp() {

			}

			@Override
			public void launchLoginUrl(final String url) {
			}

		};
		/** DownloadApiにlistenerを設定 */
		mSCDownloadApi.setListener(listener);

		// When the activity is recreated with saved state, the start-up checks are not run again,
		// so the flow is not restarted.
		if (savedInstanceState != null) {
			// 再生成時は開始処理を行わない
			return;
		}
		// バージョンアップ開始処理を実行
		checkSoftwareUpdateStatus();

	}

	/**
	 * ダイアログ生成処理
	 */
	@Override
    protected Dialog onCreateDialog(final int id) {

		// Stays null for an ID with no case, and that null is returned below.
		AlertDialog newDialog = null;

		// Each button handler checks mDialogButtonClickFlag so that only the first click on a
		// dialog acts. The flag is reset right after each dialog is built.
		switch (id) {
		case UPDATE_CONFIRM_DIALOG_ID: // 更新確認
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(ResourceIds.updateConfirmTitle).setMessage(ResourceIds.updateConfirmMessage).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(ResourceIds.positiveButton, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// Dismisses this dialog, starts the firmware check, posts
									// ON_CHECK_TIME_OUT 30000 ms later and shows the progress
									// dialog.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログ終了
	
										// 最新のファームウェア有無を確認する
										mSCCheckFirmwareApi.checkFirmware();
	
										// 通信確認始まったのでタイムアウトのスケジュール。
										mHandler.sendEmptyMessageDelayed(ON_CHECK_TIME_OUT, RESPONSE_TIMEOUT_TIME);
	
										// 確認中ダイアログに変更
										SysUpdate.this.showDialog(UPDATE_PROGRESS_DIALOG_ID);
									}
								}
							})
					.setNegativeButton(ResourceIds.negativeButton, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// The negative button only closes the dialog and finishes,
									// without contacting the server.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログ終了
	
										finish();
									}
								}
							})
					.create();
			// Reset after building, so the new dialog's buttons accept one click even if an
			// earlier dialog had set the flag.
			mDialogButtonClickFlag = false;
			break;

		case UPDATE_RESTART_DIALOG_ID: // 再開確認
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(ResourceIds.updateRestartTitle)
					.setMessage(ResourceIds.updateRestartMessage)
					.setCancelable(false)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// The restart dialog has only one button, which closes the
									// activity.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss();
	
										finish();
									}
								}
							})
					.create();
			mDialogButtonClickFlag = false;
			break;

		case NETWORK_CONFIRM_DIALOG_ID: // ネットワーク接続確認
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(ResourceIds.networkConfirmTitle)
					.setMessage(ResourceIds.networkConfirmMessage)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// The activity finishes because the firmware check needs a
									// network connection.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログ終了
	
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		case NOT_UPDATE_DIALOG_ID: // 更新なし
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(ResourceIds.notUpdateTitle).setMessage(ResourceIds.notUpdateMessage).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(ResourceIds.positiveButton, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// Closing the no-update dialog ends the activity without any
									// other action.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログ終了
										// 何もしないで終了
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		case DLM_RUN_CONFIRM_DIALOG_ID: // ダウンロードマネージャ起動確認
			newDialog = new AlertDialogBuilder(SysUpdate.this).setTitle(
					ResourceIds.dlmRunConfirmTitle).setMessage(ResourceIds.dlmRunConfirmMessage).setCancelable(false).setIcon(
					android.R.drawable.ic_dialog_info).setPositiveButton(ResourceIds.positiveButton, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							if(!mDialogButtonClickFlag){
								// hasCancelAll is set before cancelAll so that the listener
								// forwards the status 9 callback. The timeout is posted after the
								// call.
								mDialogButtonClickFlag = true;
								dialog.dismiss(); // ダイアログ終了
								// 一括中止
								hasCancelAll = true;
								mSCDownloadApi.cancelAll();
		
								mHandler.sendEmptyMessageDelayed(CANCEL_ALL_TIME_OUT, RESPONSE_TIMEOUT_TIME);
							}
						}
					}).setNegativeButton(ResourceIds.negativeButton, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// Declining the batch cancel shows the restart dialog, whose button
							// finishes the activity.
							if(!mDialogButtonClickFlag){
								mDialogButtonClickFlag = true;
								dialog.dismiss(); // ダイアログ終了
								showDialog(UPDATE_RESTART_DIALOG_ID);
							}
						}
					}).create();
			mDialogButtonClickFlag = false;
			break;

		case DLM_ERROR_DIALOG_ID: // ダウンロードマネージャー起動不可
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(ResourceIds.dlmErrorTitle)
					.setMessage(ResourceIds.dlmErrorMessage)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// This dialog's only button finishes the activity.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログ終了
	
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		// The progress dialog has no buttons and cannot be cancelled. It closes only when
		// removeDialog runs on the check result, so the click flag is not reset here.
		case UPDATE_PROGRESS_DIALOG_ID: // ファーム有無確認中ダイアログ
			LayoutInflater factory = LayoutInflater.from(SysUpdate.this);
			/** 確認中ダイアログに表示するレイアウト */
			LinearLayout progressLayout = (LinearLayout) factory .inflate(
					LayoutIds.progressDialogLayout, null);
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setView(progressLayout).setCancelable(false).create();

			break;

		case NETWORK_ERROR_DIALOG_ID: // ネットワーク通信エラーダイアログ
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setMessage(ResourceIds.networkErrorMessage).setCancelable(false).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle(ResourceIds.networkErrorTitle)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// Shown both for a failed check result and for the check
									// timeout, and either way the activity finishes.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss();
	
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		case TIME_OUT_DIALOG_ID: // ダイアログ表示

			// バインド/アンバインドのタイムアウトメッセージ
			String mTitle = "";
			String mBody = "";

			// The title and message come from string resources through getMessageForTimeOut, index
			// 0 and index 1.
			String[] params = getMessageForTimeOut();

			mTitle = params[0];
			mBody = params[1];

			newDialog = new AlertDialogBuilder(SysUpdate.this).setTitle(
					mTitle).setMessage(mBody).setIcon(
					android.R.drawable.ic_dialog_alert).setCancelable(false)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// The same dialog covers bind, unbind and batch-cancel
									// timeouts, and its button always finishes the activity.
									LogUtil.trace(TAG, "BIND_TIME_OUT_DIALOG onClick");

									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										// ダイアログを閉じて終了。
										dialog.dismiss();
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;
		case RECEIVE_ERROR_DIALOG_ID: // エラー発生時ダイアログ表示
			// Reads mDialogTitle and mDialogMessage as set by getTitleAndMessageByErrorNum, or
			// empty strings if the lookup found no row.
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setTitle(mDialogTitle).setMessage(mDialogMessage).setIcon(
							android.R.drawable.ic_dialog_alert)
					.setCancelable(false).setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									LogUtil.trace(TAG, "RECEIVE_ERROR_DIALOG onClick");

									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss(); // ダイアログを閉じる
										finish(); // アプリ終了
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		case USB_MOUNTED_DIALOG_ID: // 更新領域書き込み不可エラー ダイアログ表示
			newDialog = new AlertDialogBuilder(SysUpdate.this)
					.setMessage(ResourceIds.usbMountedMessage).setCancelable(false).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle(ResourceIds.usbMountedTitle)
					.setPositiveButton(ResourceIds.positiveButton,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// Shown when the update area path is missing, is not a
									// directory or is not writable.
									if(!mDialogButtonClickFlag){
										mDialogButtonClickFlag = true;
										dialog.dismiss();
	
										finish();
									}
								}
							}).create();
			mDialogButtonClickFlag = false;
			break;

		default:
			break;
		}

		// A null return leaves showDialog with no dialog for an unknown ID.
		return newDialog;
	}

	/**
	 * Activity破棄時呼び出し
	 */
	@Override
    protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Both services are bound each time the activity becomes visible, along with their 10000 ms
	 * timeouts.
	 */
	@Override
	protected void onStart() {

		// サービス接続
		bindService();

		super.onStart();
	}

	/**
	 * unbindService posts unbind timeouts, and rmMsgFromHandler then removes them along with every
	 * other pending message, so none of them fires after the activity stops.
	 */
	@Override
	protected void onStop() {

		// サービス接続解除
		unbindService();

		// ハンドラのメッセージ削除
		rmMsgFromHandler();

		super.onStop();

	}

}
