/*
 * Handles the migration of device ID data stored as files under /data/local/idstore.
 * migrateIdStore is the class-synchronized entry point. It checks for a ".settings" file in the
 * app files directory and for any old ID file. When only the old files exist, it runs moveIdFiles,
 * which gets a status from NativeHelper for the device ID, deletes the old files on success and
 * saves the status in SharedPreferences, then sends the activation-completed notification for
 * status 0. When both exist, it only deletes the old files.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import jp.co.welrirel.bsfw.jni.NativeHelper;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.service.LoginService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * IDストア移行
 * 
 */
public class IdStoreMigrator {

	static final boolean DEBUG = false;
	static final String TAG = IdStoreMigrator.class.getSimpleName();


	/** IDストア保存ディレクトリ */
	private static final String ID_STORE_DIR = "/data/local/idstore";

	/** idstoreファイル名(旧) */
	private static final String[] OLD_ID_FILES =
		{"tid.dat", "vid.dat", "pv.dat", "uid.dat"};

	/** データファイル名 */
	private static final String[] ID_FILE_NAMES =
		{"tid.dat", "vid.dat", "uid.dat", "pas.dat"};

	/** SharedPreferences:名前 */
	private static final String PREFS_NAME = "mi";

	/** IDストア移行ステータス preference key */
	private static final String PREFS_KEY = "mi";

	/**
	 * The suffix is joined to the files directory with "/", so the file checked is a hidden file
	 * named ".settings" directly inside getFilesDir().
	 */
	private static final String SETTINGS_FILE_SUFFIX = ".settings";

	/** SharedPreferences キャッシュ */
	private static SharedPreferences cachedPreferences;

	/**
	 * IDストア移行
	 *
	 * @param context
	 */
	public synchronized static void migrateIdStore(Context context) {

		// Both checks touch the file system on each call, and the branches below repeat them. A
		// file created or removed between checks can change which branch runs.
		log("exec moveid :existsnewfile:" + hasSettingsFile(context) + "  existoldfiles:" + hasOldIdFiles(context));

		// Three outcomes: old files without a settings file trigger the migration; both present
		// means the old files are only deleted; no old files means nothing is done, whether or not
		// the settings file exists.
		if (!hasSettingsFile(context) && hasOldIdFiles(context) ) {
			//settingsファイルは無いがidstore配下に旧ファイルがあるパターン
			int status = moveIdFiles(context);

			// Only status 0 sends the notification. Any other value has already been saved by
			// moveIdFiles and is otherwise dropped here.
			if ( status == 0 ) {
				//移行成功
				//アクティベーション完了通知
				LoginService.sendActivateCompleted(context);
			}
		} else if ( hasSettingsFile(context) && hasOldIdFiles(context) ) {
			//settingsファイルが既にあるのにidstore配下に旧ファイルが存在するパターン
			deleteOldIdFiles(context);
		}

	}

	/**
	 * 移行結果を保存
	 *
	 * @param context
	 * @param status
	 */
	private static void saveMoveResult(Context context, int status) {

		log("set result:" + status);

		// commit() writes synchronously, and its result is only logged, so a failed write does not
		// stop the caller.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_KEY, status);
		boolean result = editor.commit();

		log("commit pref result:" + result);

	}

	public static void log(String msg) {
		ErrorReportLogger.logVerbose(TAG, msg);
	}

	/**
	 * パーミッション変更(何もしない).
	 *
	 * @param path
	 * @param perm
	 */
	private static void changePermission(String path, String perm) {
	}

	/**
	 * アクティベーション
	 *
	 * @param context
	 * @return 成否
	 */
	private static int moveIdFiles(Context context) {

		int status;

		// ファイルルート
		File fileRoot = new File(ID_STORE_DIR);
		// 書き込み権限がない場合は付与する
		if (!fileRoot.canRead() || !fileRoot.canWrite()) {
			changePermission(ID_STORE_DIR, "777");
		}
		if (fileRoot.isDirectory()) {
			if (fileRoot.isDirectory()) {
				File[] subFiles = fileRoot.listFiles();
				// listFiles() returns null if the directory can't be listed, and the loop is
				// then skipped.
				for (File file : subFiles != null ? subFiles : new File[0]) {
					for (int i = 0; i < ID_FILE_NAMES.length; i++) {
						if (file.getName().equals(ID_FILE_NAMES[i])) {
							// 書き込み権限がない場合は付与する
							if (!file.canWrite()) {
								changePermission(file.getAbsolutePath(), "666");
							}
						}
					}
				}
			}
		}

		// アクティベーション
		status = NativeHelper.getStatus(DeviceIdHelper.getDeviceId(context));

		// A status of 0 with the settings file present is replaced by deleteOldIdFiles' result, so
		// a failed delete turns 0 into -1 before it is saved. The other combinations only log and
		// keep the native status unchanged.
		if ( status == 0 &&
				hasSettingsFile(context) ) {
			//移行成功
			//settingsファイルがあれば旧ファイル削除
			status = deleteOldIdFiles(context);
		} else if ( status == 0 ) {
			//移行成功だがsettingsファイルが無い場合はログのみ
			log("missing new file even if success moveid");
		} else if ( hasSettingsFile(context) ) {
			//移行失敗だがsettingsファイルがある場合はログのみ
			log("create new file even if fail to moveid");
		}

		// Every path reaches this save, so the preference holds the final status of the last
		// attempt: 0, -1 from deletion, or the code the native call returned.
		saveMoveResult(context, status);

		return status;
	}

	/**
	 * idstoreファイル(旧)が存在するか
	 *
	 * @param context
	 * @return 存在する場合はtrue
	 */
	private static boolean hasOldIdFiles(Context context) {

		// Returns true at the first file found. It checks OLD_ID_FILES, which lists pv.dat rather
		// than pas.dat, so a directory holding only pas.dat counts as having no old files.
		boolean isExist = false;

		// アクティベーションファイルのフルパス
		for (int idx = 0; idx < OLD_ID_FILES.length; idx++) {
			// The path is absolute, so the context argument plays no part in this check.
			File fileRoot = new File(ID_STORE_DIR + "/" + OLD_ID_FILES[idx]);
			if (fileRoot.exists()) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	/**
	 * settingsファイルがあるか確認
	 *
	 * @param context
	 * @return settingsファイルあり:true
	 */
	 private static boolean hasSettingsFile(Context context) {
		 String settingsFilePath = context.getFilesDir().getAbsoluteFile() + "/" + SETTINGS_FILE_SUFFIX;
		 File file = new File(settingsFilePath);
		 return (file.exists());
	 }

	/**
	 * 旧IDストアをすべて削除
	 *
	 * @param context
	 * @return 成否:正常時:0
	 */
	private static int deleteOldIdFiles(Context context) {
		// Every entry in the directory is deleted, not only the names in ID_FILE_NAMES. A second
		// attempt is made only for entries whose name is in ID_FILE_NAMES.
		int result = 0;

		// ファイルルート
		File fileRoot = new File(ID_STORE_DIR);
		// 書き込み権限がない場合は付与する
		if (!fileRoot.canRead() || !fileRoot.canWrite()) {
			changePermission(fileRoot.getAbsolutePath(), "777");
		}
		if (fileRoot.isDirectory()) {
			File[] subFiles = fileRoot.listFiles();
			// An unlistable directory returns -1 before any deletion. A missing path or a
			// non-directory returns 0.
			if (subFiles == null) {
				return -1;
			}
			// 削除
			for (File file : subFiles) {
				// 削除に失敗したら権限を付与して再削除
				if (!file.delete()) {
					// Once result is -1, later failures are neither retried nor logged, but
					// delete() is still called on every remaining entry.
					if (0 <= result) {
						for (int i = 0; i < ID_FILE_NAMES.length; i++) {
							if (file.getName().equals(ID_FILE_NAMES[i])) {
								// 書き込み権限がない場合は付与する
								if (!file.canWrite()) {
									// 書き込み権限付与
									changePermission(file.getAbsolutePath(),
											"666");
								}
								// 一番外のforに戻って、すべて実行する
								if (!file.delete()) {
									result = -1;
									log("fail to delete old idstore file:" + file.getAbsolutePath());
								}
								// Each entry can match at most one name, so the name search stops
								// at the first match.
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private static String getPreferencesPath(Context context) {
		// パッケージ名
		String pref = "/data/data/"
				+ context.getApplicationInfo().packageName
				+ "/shared_prefs/" + PREFS_NAME + ".xml";
		return pref;
	}

}
