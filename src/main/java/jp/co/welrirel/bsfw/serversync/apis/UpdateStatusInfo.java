/*
 * Reads download and firmware-update state from the update file on disk and from the downloads
 * table of the app's content provider, and exposes the stored account and key from SecureStorage.
 * getUpdateStatus checks the file first. It then resets a row when any row has ACTION 2 and STATUS
 * 5. Finally it compares the ALT version of the first ACTION 2 row with the firmware version. The
 * other queries count rows by STATUS and ACTION, written as quoted literals in the selection.
 * Provider exceptions are caught and turned into -1 or false rather than thrown.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.processor.SDDlListProcessor;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class UpdateStatusInfo {
	private static final String TAG = "SCInfo";

	private Context context = null;
	private ContentResolver resolver;

	/**
	 * RESULT_ERROR also means not updatable, while -1 is returned literally for query failures.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_UPDATE_FILE_EXISTS = 1;
	public static final int RESULT_ERROR = 2;

	public UpdateStatusInfo(Context context) {
		if (context != null) {
			this.context = context;
		}

		// A null context is not stored, and this call then throws NullPointerException, so callers
		// must pass a non-null context.
		resolver = context.getContentResolver();
	}

	/**
	 * True only for a non-null ALT value for which the processor's isNewerVersion returns true
	 * against ServerConfig's firmware version.
	 */
	private boolean isUpdateAllowed(String AltText) {
		boolean result = false;

		if (AltText != null) {
			SDDlListProcessor sDDlListProcessor = new SDDlListProcessor();
			if (sDDlListProcessor.isNewerVersion(AltText, ServerConfig.getFirmwareVersion())) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * ユーザアカウントを取得する。
	 */
	public String getUserAccount() {
		return SecureStorage.loadSecret(context);
	}

	/**
	 * 認証KEYを取得する。
	 */
	public String getDeviceKey() {
		return SecureStorage.loadBackupSecret(context);
	}

	/**
	 * 現在の更新可否状態を返す。
	 * 0：更新可能　1：更新ファイルあり　2：それ以外　-1：エラー
	 *
	 */
	public int getUpdateStatus() {


		int ret = RESULT_ERROR;
		String romDirPath = ServerConfig.getRomDirPath();
		// The name is appended with no separator, so the ROM directory path must already end with
		// one.
		String updateFilePath = romDirPath + ServerConfig.getUpdateFileName();
		File f = new File(updateFilePath);
		if (f == null) {
			ErrorReportLogger.logWarn(TAG,"file == null");
			ret = RESULT_ERROR;
		} else if (f.exists()) {
			ErrorReportLogger.logVerbose(TAG,"UPDATE FILE EXIST.");
			ret = RESULT_UPDATE_FILE_EXISTS;
		} else {
			Uri CONTENT_URI_DOWNLOADS = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

				// Selection is ACTION(ACTION_DL_SOFTWARE)
			final String FORMAT_SELECTION = "%s='2' AND %s='5'";
			// The first query only detects rows with ACTION 2 and STATUS 5; the values are
			// compared as quoted text.
			String selection = String.format(FORMAT_SELECTION,
					DownloadsTable.ACTION, DownloadsTable.STATUS);
			Cursor cur;
			try {
				cur = resolver.query(CONTENT_URI_DOWNLOADS, new String[] {
						DownloadsTable.ACTION,
						DownloadsTable.STATUS,
						DownloadsTable.ALT
				}, selection, null, null);
			} catch (Exception e) {
				ErrorReportLogger.logError(TAG, "Exception = " + e);
				ret = -1;
				return ret;
			}
			if (cur == null) {
				ErrorReportLogger.logWarn(TAG,"cur == null");
				ret = -1;
				return ret;
			} else {
				int len1 = cur.getCount();
				cur.close();
				if (len1 > 0) {
					if (len1 != 1) {
						ErrorReportLogger.logWarn(TAG,"ACTION_DL_SOFTWARE is not one.");
					}
					// This reset targets the row with ID 0, not the rows just counted. When that
					// row is the one matched, its ACTION is cleared, so the next query no longer
					// returns it and the result becomes RESULT_ERROR.
					resetSoftwareUpdateStatus();
				}
			}

			final String FORMAT_SELECTION_1 = "%s='2'";
			// The second query runs after the reset and matches ACTION 2 regardless of STATUS.
			selection = String.format(FORMAT_SELECTION_1, DownloadsTable.ACTION);
			try {
				cur = resolver.query(CONTENT_URI_DOWNLOADS, new String[] {
						DownloadsTable.ACTION,
						DownloadsTable.STATUS,
						DownloadsTable.ALT
				}, selection, null, null);
			} catch (Exception e) {
				ErrorReportLogger.logError(TAG, "Exception = " + e);
				ret = -1;
				return ret;
			}
			if (cur == null) {
				ErrorReportLogger.logWarn(TAG,"cur == null");
				ret = -1;
				return ret;
			} else {
				int len = cur.getCount();
				// No software row means nothing can be updated, which gives RESULT_ERROR, not -1.
				if (len == 0) {
					ret = RESULT_ERROR;
					cur.close();
					return ret;
				} else {
					if (len != 1) {
						ErrorReportLogger.logWarn(TAG,"ACTION_DL_SOFTWARE is not one.");
					}
					if (cur.moveToFirst()) {
						int idx = cur.getColumnIndex(DownloadsTable.ALT);
						// Only the first row's ALT is used when several rows match.
						String AltText = cur.getString(idx);

						cur.close();
						// A null ALT or a version that is not newer gives RESULT_ERROR; a newer
						// one gives RESULT_OK.
						if (!isUpdateAllowed(AltText)) {
							ret = RESULT_ERROR;
						} else {
							ret = RESULT_OK;
						}
						return ret;
					} else {
						ErrorReportLogger.logDebug(TAG,"false == cur.moveToFirst()");
						// An empty cursor despite a positive count is treated as a failure and
						// returns -1.
						ret = -1;
					}
					cur.close();
				}
			}
		}
		return ret;
	}

	/**
	 * STATUS が 2 で ACTION が 1, 4, 3 のいずれかのエントリがあるかどうかを返す。
	 * @return 該当するエントリがあるときは true、ないときやエラー時は false
	 */
	public boolean hasPendingDownloads() {
		boolean ret = false;
		Uri CONTENT_URI_DOWNLOADS = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

		// Matches STATUS 2 with ACTION 1, 4 or 3. A false result cannot tell "none" from a failed
		// query.
		final String FORMAT_SELECTION = "%s='2' AND(%s='1' OR %s='4' OR %s='3')";
		String selection = String.format(FORMAT_SELECTION,
				DownloadsTable.STATUS, DownloadsTable.ACTION, DownloadsTable.ACTION, DownloadsTable.ACTION);
		Cursor cur;
		try {
			cur = resolver.query(CONTENT_URI_DOWNLOADS, new String[] {
					DownloadsTable.STATUS
			}, selection, null, null);
		} catch (Exception e) {
			ErrorReportLogger.logError(TAG, "Exception = " + e);
			ret = false;
			return ret;
		}
		if (cur == null) {
			ErrorReportLogger.logDebug(TAG,"cur == null");
			ret = false;
			return ret;
		} else {
			int count = cur.getCount();
			cur.close();
			// Only the row count matters, and the cursor is closed before the branches.
			if (count > 0) {
				ret = true;
				return ret;
			} else if (count == 0) {
				ret = false;
				return ret;
			} else {
				ErrorReportLogger.logWarn(TAG,"Error: count < 0");
				ret = false;
				return ret;
			}
		}
	}

	/**
	 * STATUS が 2 で ACTION が 4 のエントリがあるかどうかを返す。
	 * @return 該当するエントリがあるときは true、ないときやエラー時は false
	 */
	public boolean hasDownloadingEntries() {
		boolean ret = false;
		Uri CONTENT_URI_DOWNLOADS = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

		// Narrower than hasPendingDownloads: it matches STATUS 2 with ACTION 4 only.
		final String FORMAT_SELECTION = "%s='2' AND(%s='4')";
		String selection = String.format(FORMAT_SELECTION,
				DownloadsTable.STATUS, DownloadsTable.ACTION);
		Cursor cur;

		try {
			cur = resolver.query(CONTENT_URI_DOWNLOADS, new String[] {
				DownloadsTable.STATUS
			}, selection, null, null);
		} catch (Exception e) {
			ErrorReportLogger.logError(TAG, "Exception = " + e);
			ret = false;
			return ret;
		}
		if (cur == null) {
			ErrorReportLogger.logDebug(TAG,"cur == null");
			ret = false;
			return ret;
		} else {
			int count = cur.getCount();
			cur.close();
			if (count > 0) {
				ret = true;
				return ret;
			} else if (count == 0) {
				ret = false;
				return ret;
			} else {
				ErrorReportLogger.logWarn(TAG,"Error: count < 0");
				ret = false;
				return ret;
			}
		}
	}

	/**
	 * ID が 0 のエントリの Status を 8 にし、ALT と ACTION を消去する.
	 * @return      実行の結果.
	 * 			更新を実行したときは,trueを返す. <br>
	 * 			例外が発生したときは,falseを返す.
	 */

	public boolean resetSoftwareUpdateStatus() {
		boolean ret = false;
		Uri CONTENT_URI_DOWNLOADS = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

		// Selection is ID(primary)
		final String FORMAT_SELECTION = "%s='0'";
		// Always targets the single row whose ID is 0, whatever rows the caller matched.
		String selection = String.format(FORMAT_SELECTION,
				DownloadsTable.ID);
		ContentValues values = new ContentValues();
		// Sets STATUS to 8 and clears ALT and ACTION, so this row stops matching ACTION-based
		// selections.
		DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 8);
		values.putNull(DownloadsTable.ALT);
		values.putNull(DownloadsTable.ACTION);

		int len;
		try {
			len = resolver.update(CONTENT_URI_DOWNLOADS, values,
					selection, null);
		} catch (Exception e) {
			ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
			ret = false;
			return ret;
		}
		// Zero updated rows is only logged; the method still returns true, and false means only
		// that update threw.
		if (len < 1) {
			ErrorReportLogger.logWarn(TAG, "DelAll_Err_001");
		}

		ret = true;
		ErrorReportLogger.logVerbose(TAG, "resetSoftwareUpdateStatus: result = " + len);
		return ret;
	}
}
