package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ResetConfirmDialogClickListener Class : Reset ConfirmDialog option button.
 * 
 * 
 */
class ResetConfirmDialogClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * ResetActivity Class Object.
	 */
	final ResetActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param resetActivity
	 *            the ResetActivity class Object
	 */
	ResetConfirmDialogClickListener(final ResetActivity resetActivity) {
		// Holds the activity whose confirm dialog this button belongs to.
		super();
		this.activity = resetActivity;
	}

	/**
	 * When option button clicked in DONE button.
	 * 
	 * @param dialog
	 *            result from ok button clicked
	 * @param which
	 *            the clicked button
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (activity.mDialogConfirm != null
				&& activity.mDialogConfirm.isShowing()) {
		}
	}
}
