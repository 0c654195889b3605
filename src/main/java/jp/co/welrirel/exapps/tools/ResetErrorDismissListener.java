package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ResetErrorDismissListener Class : Show ResetErrorDismissListener.
 * 
 */
class ResetErrorDismissListener implements DialogInterface.OnDismissListener {
	/**
	 * ResetActivity Class Object.
	 */
	final ResetActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param resetActivity
	 *            the ResetActivity Class Object
	 */
	ResetErrorDismissListener(final ResetActivity resetActivity) {
		// Holds the activity whose controls are re-enabled on dismiss.
		super();
		this.activity = resetActivity;
	}

	/**
	 * this listener call when option button clicked in dialog showing this
	 * listener.
	 * 
	 * @param dialog
	 *            result from ok button clicked
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		// dialog set to none
		activity.setSelectDialogShowing(false);
		// set button bar enable
		activity.getButtonBar().setReturnEnabled(true);
		// set button enable
		activity.mButton.setEnabled(true);
	}
}
