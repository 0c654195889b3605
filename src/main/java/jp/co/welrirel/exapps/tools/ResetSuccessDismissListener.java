package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ResetSuccessDismissListener Class : Show ResetSuccessDismissListener.
 * 
 */
class ResetSuccessDismissListener implements DialogInterface.OnDismissListener {
	/**
	 * ResetActivity Class Object.
	 */
	final ResetActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the ResetActivity Class Object
	 */
	ResetSuccessDismissListener(final ResetActivity activity) {
		// Holds the activity whose controls are re-enabled on dismiss.
		super();
		this.activity = activity;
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
		// dialog is set to none
		activity.setSelectDialogShowing(false);
		// enable button bar
		activity.getButtonBar().setReturnEnabled(true);
		// enable button
		activity.mButton.setEnabled(true);

	}
}
