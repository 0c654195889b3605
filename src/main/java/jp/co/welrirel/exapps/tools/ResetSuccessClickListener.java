package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ResetSuccessClickListener Class : Reset SuccessDialog option button.
 * 
 */
class ResetSuccessClickListener implements DialogInterface.OnClickListener {
	/**
	 * ResetActivity Class Object.
	 */
	final ResetActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param reactivity
	 *            the ResetActivity Class Object
	 */
	ResetSuccessClickListener(final ResetActivity reactivity) {
		// Holds the activity whose success dialog this button closes.
		super();
		this.activity = reactivity;
	}

	/**
	 * When option button clicked in OK button.
	 * 
	 * @param dialog
	 *            result from ok button clicked
	 * @param which
	 *            the clicked button
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Re-enables the controls only while the success dialog is still showing.
		if (activity.mDialogSuccess != null
				&& activity.mDialogSuccess.isShowing()) {
			// dialog is set to none
			activity.setSelectDialogShowing(false);
			// set button bar enable
			activity.getButtonBar().setReturnEnabled(true);
			// set button enable
			activity.mButton.setEnabled(true);
		}
	}
}
