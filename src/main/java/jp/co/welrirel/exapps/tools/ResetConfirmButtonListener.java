package jp.co.welrirel.exapps.tools;

import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

/**
 * ResetConfirmButtonListener Class : When push the RESET button Show
 * ConfirmDialog.
 * 
 */
class ResetConfirmButtonListener implements View.OnClickListener {
	/**
	 * ResetActivity Class Object.
	 */
	final ResetActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the ResetActivity class Object
	 */
	ResetConfirmButtonListener(final ResetActivity activity) {
		// Holds the activity whose confirm dialog this button shows.
		super();
		this.activity = activity;
	}

	/**
	 * onClick when push CONFIRM(RESET) button.
	 * 
	 * @param view
	 *            the clicked view
	 */
	@Override
	public void onClick(final View view) {
		// Generate the ConfirmDialog
		if (activity.mDialogConfirm == null) {
			// but is not opened, generate dialog
			activity.mDialogConfirm = activity.createConfirmDialog();
		}
		// While the activity is stopping the dialog is not shown; its type is recorded so onStart
		// can show it later.
		if (activity.mIsDoingStop) {
			activity.mHasDialogToShow = true;
			activity.mWaitingDialogType = "CONFIRM_DIALOG";
			LogUtil.debug("ResetActivity", "ConfirmDialog is waiting for "
					+ "onStart()" + "...");
		} else {
			// show the ConfirmDialog
			activity.mDialogConfirm.show();
		}
	}
}
