/*
 * Restores book-view settings to their defaults on a background thread, then reports the outcome
 * with a dialog on the reset activity. onPreExecute disables the reset and back buttons and marks
 * a reset as running. doInBackground calls resetToDefaults and turns any exception into false.
 * onPostExecute dismisses the progress dialog and shows a success or error dialog, deferring it
 * while the activity is stopping.
 */
package jp.co.welrirel.exapps.tools;

import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 設定を初期化し、結果のダイアログを表示する非同期タスククラス。
 */
class ResetSettingsTask extends AsyncTask<Void, Integer, Boolean> {

	private final ResetActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 継続元Activityインスタンス
	 */
	ResetSettingsTask(final ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		boolean result;
		final BookViewSetting bookviewsetting = new BookViewSetting(this.activity);
		try {
			// The boolean from resetToDefaults becomes the task's result directly when no
			// exception is thrown.
			result = bookviewsetting.resetToDefaults();
			LogUtil.debug("ResetActivity", "KJFBookViewSetting.setDefaultValue,Result:", String.valueOf(result));
		} catch (SQLiteFullException e) {
			// The storage-full case is caught before the general Exception and flagged in
			// mDialogType; the flag is set on the background thread and read later in showResult
			// to pick the storage-full message.
			this.activity.mDialogType = true;
			result = false;
			LogUtil.error("ResetActivity", e, "Call KJFBookViewSetting.setDefaultValue(),SQLiteFullException");
		} catch (Exception e) {
			result = false;
			LogUtil.error("ResetActivity", e, "Call KJFBookViewSetting.setDefaultValue(),Exception");
		}
		// Normalises the primitive result into the Boolean that onPostExecute receives.
		if (!result) {
			return Boolean.valueOf(false);
		} else {
			return Boolean.valueOf(true);
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; the disabled button accepts no clicks, so a
		// second reset cannot be started from it while this one runs.
		this.activity.mButton.setEnabled(false);
		this.activity.mIsDoingReset = true;
		this.activity.getButtonBar().setReturnEnabled(false); // 戻るボタン無効化

	}

	@Override
	protected void onPostExecute(final Boolean result) {
		showResult(result);
	}

	private void showResult(final Boolean result) {
		// When the activity is not marked as created, nothing is shown and the progress dialog is
		// left untouched.
		if (this.activity.mIsActivityCreated) {
			if (this.activity.mDialogProcess != null) {
				this.activity.mDialogProcess.dismiss();
				// Clearing the reference makes the next confirmation build a fresh progress
				// dialog.
				this.activity.mDialogProcess = null;
			}
			if (result.booleanValue()) {
				// On success, focus moves to the comment view before the success dialog appears.
				this.activity.mButtonComment.setFocusable(true);
				this.activity.mButtonComment.requestFocus();
				// 成功ダイアログを表示
				if (this.activity.mDialogSuccess == null) {
					this.activity.mDialogSuccess = this.activity.createSuccessDialog();
				}
				// Uses the same deferral as the confirmation listener: while stopping,
				// "SUCCESS_DIALOG" is stored as pending instead of being shown.
				if (this.activity.mIsDoingStop) {
					this.activity.mHasDialogToShow = true;
					this.activity.mWaitingDialogType = "SUCCESS_DIALOG";
					LogUtil.debug("ResetActivity", "SuccessDialog is waiting for onStart()...");
				} else {
					this.activity.mDialogSuccess.show();
				}
			} else {
				// 失敗ダイアログを表示
				if (this.activity.mDialogError == null) {
					this.activity.mDialogError = this.activity.createErrorDialog();
				}
				// mDialogType chooses the message: true means doInBackground caught
				// SQLiteFullException, and any other failure gets the general message.
				if (this.activity.mDialogType) {
					this.activity.mDialogError.setMessage(this.activity.getString(ResourceIds.reset_error_storage_full));
				} else {
					this.activity.mDialogError.setMessage(this.activity.getString(ResourceIds.reset_error_general));
				}
				// The flag is cleared after use, so a later failure of another kind does not reuse
				// the storage-full text.
				this.activity.mDialogType = false;
				if (this.activity.mIsDoingStop) {
					this.activity.mHasDialogToShow = true;
					this.activity.mWaitingDialogType = "FAILURE_DIALOG";
					LogUtil.debug("ResetActivity", "FailureDialog is waiting for onStart()...");
				} else {
					this.activity.mDialogError.show();
				}
			}
		}
	}
}
