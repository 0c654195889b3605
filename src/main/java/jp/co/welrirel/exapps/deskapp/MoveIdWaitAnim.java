/*
 * Shows a spinner that cannot be cancelled while a background thread waits for this app's mi.xml
 * preference file, then starts DeskApp with the RegistDialog extra and closes. onResume shows the
 * dialog and, under the static lock, starts the worker only when no thread is recorded. run waits
 * only if one of the ID files under ID_STORE_PATH exists, polling until mi.xml appears or 60
 * seconds pass. shutdown keeps the screen up for at least three seconds from the worker's start,
 * clears the thread, launches DeskApp and sets the static finished flag.
 */
package jp.co.welrirel.exapps.deskapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.welrirel.uiparts.dialog.CustomProgressDialog;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * dataパーティションのファイル移動を待つActivityです。
 *
 */
public class MoveIdWaitAnim extends Activity implements Runnable {

	/**
	 * 定数です。デバッグ表示に使用する文字列を定義します。
	 */
	private static final String TAG = "MoveIdWaitAnim";

	/**
	 * 定数です。mi.xmlの存在確認をする間隔をミリ秒で定義します。
	 */
	private static final int POLL_INTERVAL_MS = 100;

	/**
	 * 定数です。mi.xmlの生成を待つ最大時間をミリ秒で定義します。
	 */
	private static final int TIMEOUT_MS = 60000;

	/**
	 * 定数です。ユーザインタフェースの操作を抑制する期間をミリ秒で定義します。
	 */
	private static final long MIN_PROCESSING_MS = 3000;

	/**
	 * 定数です。処理の区切りの目安とするファイルパスを定義します。
	 */

	private static final String MI_XML_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() +
			"/shared_prefs/mi.xml";

	/**
	 * 定数です。ユーザID系のファイル格納ディレクトリパスを定義します。
	 */
	private static final String ID_STORE_PATH = "/data/local/idstore";

	/**
	 * 定数です。ユーザID系ファイル名の配列です。
	 */

	private static final String[] ID_FILE_NAMES = { "tid.dat", "vid.dat",
			"pv.dat", "uid.dat" };

	/**
	 * 定数です。コピー先ファイルのパスを定義します。
	 */
	private static final String PERIODICAL_PREF_COPY_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() + "/shared_prefs/PeriodicalPrefSetting.xml";

	/**
	 * Destination for the serversync.db copy inside this package's databases directory.
	 */
	private static final String SERVERSYNC_COPY_DB_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() + "/databases/serversync.db";

	/**
	 * Destination for the viewsetting.db copy inside this package's databases directory.
	 */
	private static final String VIEW_SETTING_COPY_DB_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() + "/databases/viewsetting.db";

	/**
	 * 定数です。生成後に削除するダミーファイルのパスを定義します。
	 */
	private static final String PERIODICAL_PREF_DUMMY_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() +
			"/shared_prefs/PeriodicalPrefSettingDummy.xml";

	/**
	 * Throwaway database, created and deleted so that the databases directory exists before
	 * copyFile writes into it.
	 */
	private static final String SERVERSYNC_DUMMY_DB_PATH = "/data/data/" +
			AppInfo.getGpappsPackage() + "/databases/serversyncDummy.db";

	/**
	 * 移動が必要なリソースファイルの存在の確認に使用します。
	 */
	private static final String PERIODICAL_PREF_PATH = "/data/data/jp.co.welrirel.bsfw.serversync.service/shared_prefs/PeriodicalPrefSetting.xml";

	/**
	 * Copy source in another package's data directory; it is moved only when it exists and no copy
	 * exists yet.
	 */
	private static final String SERVERSYNC_DB_PATH = "/data/data/jp.co.welrirel.bsfw.serversync.service/databases/serversync.db";

	private static final String VIEW_SETTING_DB_PATH = "/data/data/jp.co.welrirel.bsfw.setting.provider/databases/viewsetting.db";

	/**
	 * ワーカースレッドの参照を排他制御するためのロックです。
	 */
	private static Object lock = new Object();

	/**
	 * 処理が完了したかどうかを示します。
	 */
	private static boolean finished = false;

	/**
	 * Timing for the mi.xml wait: when polling started, the current time and their difference.
	 * Only run writes these, on the worker thread.
	 */
	private long startTimeMillis;
	private long nowMillis;
	private long elapsedMillis;

	/**
	 * 最大操作禁止期間の開始時間の取得に使用します。
	 */
	private long beforeTimeMillis;

	/**
	 * 最大操作禁止期間の終了時間の取得に使用します。
	 */
	private long afterTimeMillis;

	/**
	 * 最大操作禁止期間を確認のための、画面表示を管理します。
	 */
	private ProgressDialog pdialog = null;

	/**
	 * 最大操作禁止期間を確認のための処理を実行します。
	 */
	private Thread workerThread = null;

	/**
	 * For each of three files, copies the source into this package only when the source exists and
	 * no copy exists yet. The source is deleted only after the copy is seen on disk, so a failed
	 * copy leaves the source in place for a later call.
	 */
	private void moveEclairData(Context context) {
		/*
		 * 空のSharedPreferencesファイルを作成
		 */
		LogUtil.trace(TAG,
				"Moving eclair data starts.");
		/*
		 * PeriodicalPrefSetting.xml
		 */
		if (fileExists(PERIODICAL_PREF_PATH) && !fileExists(PERIODICAL_PREF_COPY_PATH)) {
			// Committing an empty preferences file creates the shared_prefs directory, which
			// copyFile needs because FileOutputStream does not create parent directories; the
			// dummy file is then deleted.
			getSharedPreferences("PeriodicalPrefSettingDummy", Context.MODE_PRIVATE)
					.edit().commit();
			if (removeFile(PERIODICAL_PREF_DUMMY_PATH)) {
				LogUtil.trace(
						TAG, "Delete PeriodicalPrefSettingDummy.xml: OK");
			} else {
				LogUtil.error(
						TAG, "Delete PeriodicalPrefSettingDummy.xml: NG");
			}
			copyFile(PERIODICAL_PREF_PATH, PERIODICAL_PREF_COPY_PATH);
			if (fileExists(PERIODICAL_PREF_COPY_PATH)) {
				LogUtil.trace(
						TAG, "Make PeriodicalPrefSetting.xml: OK");

				if (removeFile(PERIODICAL_PREF_PATH)) {
					LogUtil.trace(
							TAG, "Delete PeriodicalPrefSetting.xml: OK");
				} else {
					LogUtil.error(
							TAG, "Delete PeriodicalPrefSetting.xml: NG");
				}
			} else {
				LogUtil.error(
						TAG, "Make PeriodicalPrefSetting.xml: NG");
			}
		}
		/*
		 * serversync.db
		 */
		/*
		 * 空のDBファイルを作成
		 */
		SQLiteDatabase dummyDb = context.openOrCreateDatabase("serversyncDummy.db",
				Context.MODE_PRIVATE, null);
		// Closed before removeFile deletes it. Unlike the preferences dummy, this runs whether or
		// not a copy is needed.
		dummyDb.close();
		if (removeFile(SERVERSYNC_DUMMY_DB_PATH)) {
			LogUtil.trace(TAG, "serversyncDummy.db: OK");
		} else {
			LogUtil.error(TAG, "serversyncDummy.db: NG");
		}
		if (fileExists(SERVERSYNC_DB_PATH) && !fileExists(SERVERSYNC_COPY_DB_PATH)) {
			copyFile(SERVERSYNC_DB_PATH, SERVERSYNC_COPY_DB_PATH);
			if (fileExists(SERVERSYNC_COPY_DB_PATH)) {
				LogUtil.trace(TAG, "Make serversync.db: OK");

				if (removeFile(SERVERSYNC_DB_PATH)) {
					LogUtil.trace(TAG, "Delete serversync.db: OK");
				} else {
					LogUtil.error(TAG, "Delete serversync.db: NG");
				}
			} else {
				LogUtil.error(TAG, "Make serversync.db: NG");
			}
		}

		/*
		 * viewsetting.db
		 */
		if (fileExists(VIEW_SETTING_DB_PATH)
				&& !fileExists(VIEW_SETTING_COPY_DB_PATH)) {
			copyFile(VIEW_SETTING_DB_PATH, VIEW_SETTING_COPY_DB_PATH);
			if (fileExists(VIEW_SETTING_COPY_DB_PATH)) {
				LogUtil.trace(TAG, "Make viewsettings.db: OK");

				if (removeFile(VIEW_SETTING_DB_PATH)) {
					LogUtil.trace(TAG, "Delete viewsettings.db: OK");
				} else {
					LogUtil.error(TAG, "Delete viewsettings.db: NG");
				}
			} else {
				LogUtil.error(TAG, "Make viewsettings.db: NG");
			}
		}

		LogUtil.trace(TAG,
				"Moving eclair data ends.");
	}

	/**
	 * 処理の完了状態を設定します。
	 * 
	 * @param isFinished
	 */
	public static void setFinished(boolean isFinished) {
		// Static, so the flag outlives this activity instance. shutdown sets it to true, and
		// nothing in this class resets it.
		finished = isFinished;
	}

	public static boolean isFinished() {
		return finished;
	}

	private void showProgress(String msg) {
		// Built once per instance, or again after dismissProgress has nulled it.
		if (pdialog == null) {
			pdialog = new CustomProgressDialog(this);

			pdialog.setMessage(msg);
			pdialog.setCancelable(false);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// Does not show on an activity that is finishing, for example after shutdown has called
		// finish.
		if (pdialog != null && !pdialog.isShowing() && !this.isFinishing()) {
			pdialog.show();
		}
	}

	private void dismissProgress() {
		// Nulling the field makes the next onResume build a fresh dialog.
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	private static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	private static boolean hasIdFiles() {
		boolean found = false;
		// Stops at the first of the four names found, so one existing file is enough to make run
		// wait.
		for (int i = 0; i < ID_FILE_NAMES.length; i++) {
			if (new File(ID_STORE_PATH + "/" + ID_FILE_NAMES[i]).exists()) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * この画面を終了します。
	 */
	private void shutdown() {
		LogUtil.trace(TAG, "shutdown()");

		// beforeTimeMillis is set at the start of run. If run has not set it on this instance it
		// is still 0, processingTime is far above 3000, and no sleep happens.
		afterTimeMillis = System.currentTimeMillis();
		long processingTime = afterTimeMillis - beforeTimeMillis;

		// For example, mi.xml found 1200 ms after the worker started gives processingTime 1200 and
		// an 1800 ms sleep; 3000 or more skips the sleep. When called from run, the sleep is on
		// the worker thread.
		if (processingTime <= MIN_PROCESSING_MS) {
			try {
				Thread.sleep(MIN_PROCESSING_MS - processingTime);
			} catch (InterruptedException e) {
				LogUtil.error(TAG,
						"Thread.sleep() fails.");
			}
		}

		LogUtil.trace(TAG, "beforeTimeMillisForShutdown:" +
				beforeTimeMillis);
		LogUtil.trace(TAG, "afterTimeMillisForShutdown:" +
				afterTimeMillis);
		LogUtil.trace(TAG, "processingTimeMillisForShutdown:" +
				processingTime);
		// Cleared under the lock so it cannot interleave with onResume's null check; a later
		// onResume on this instance would start a new worker.
		synchronized (lock) {
			workerThread = null;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(getApplicationContext(),
				"jp.co.welrirel.exapps.deskapp.DeskApp");
		intent.putExtra("RegistDialog", "on");
		getApplicationContext().startActivity(intent);
		setFinished(true);

		finish();
	}

	/**
	 * 
	 * @param source
	 * @param dest
	 */
	public void copyFile(final String source, final String dest) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			File sourceFile = new File(source);
			inChannel = new FileInputStream(sourceFile).getChannel();
			File destFile = new File(dest);
			outChannel = new FileOutputStream(destFile).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each channel is closed on its own, so a failure closing one does not skip the other;
			// close errors are ignored.
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 
	 * @param path
	 * @return
	 */
	public boolean removeFile(final String path) {
		// File.delete returns false for a missing file or a failed delete instead of throwing.
		return new File(path).delete();
	}

	/**
	 * バックグラウンドで実行するスレッドを起動します。
	 */
	public void startWorker() {
		// onResume calls this inside synchronized (lock), which guards workerThread.
		workerThread = new Thread(this);

		try {
			workerThread.setName("MoveIdWaitAnim");
			workerThread.start();
		} catch (SecurityException se) {
			LogUtil.error(TAG,
					"SecurityException found : ", se);
			// When start() throws, shutdown runs on the UI thread, including its sleep of up to
			// three seconds.
			shutdown();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG, "onCreate().");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.trace(TAG, "onDestroy().");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.trace(TAG, "onPause().");

		// dismissProgress also nulls pdialog, so coming back to the screen shows a new dialog.
		dismissProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.trace(TAG, "onResume().");

		LogUtil.trace(TAG, "start process.");
		// The dialog is shown on every resume, but the worker starts only while workerThread is
		// null.
		showProgress(getString(ResourceIds.moveIdWaitMessage));

		synchronized (lock) {
			if (workerThread == null) {
				LogUtil.trace(TAG, "start thread.");
				startWorker();
			} else {
				LogUtil.trace(TAG,
						"not start thread.");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.trace(TAG, "onStart().");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.trace(TAG, "onStop().");
	}

	/**
	 * mi.xmlの生成を待ってからこの画面を終了します。
	 */
	@Override
	public void run() {
		// Taken before the ID-file check, so shutdown's three-second minimum counts from the
		// worker's start, including the no-file path.
		beforeTimeMillis = System.currentTimeMillis();

		// mi.xmlの存在チェックと終了制御を行う
		if (!hasIdFiles()) {

			LogUtil.trace(TAG, "Thread shutdown() : Old files are not exist.");
			shutdown();
		} else {

			startTimeMillis = System.currentTimeMillis();
			LogUtil.trace(TAG, "Timeout = " + TIMEOUT_MS);

			// Polls every 100 ms for mi.xml and gives up after 60000 ms. Either way the screen
			// closes through shutdown, and an interrupt only logs and keeps polling.
			while (true) {
				if (fileExists(MI_XML_PATH)) {
					LogUtil.trace(TAG, "Thread shutdown() : mi.xml is found.");
					shutdown();
					break;
				}

				nowMillis = System.currentTimeMillis();
				elapsedMillis = nowMillis - startTimeMillis;

				if (elapsedMillis >= TIMEOUT_MS) {
					LogUtil.trace(TAG, "Thread shutdown() : timeout");
					shutdown();
					break;
				}
				try {
					Thread.sleep(POLL_INTERVAL_MS);
				} catch (InterruptedException e) {
					LogUtil.error(TAG,
							"Thread.sleep() fails.");
				}
			}
		}
	}
}
