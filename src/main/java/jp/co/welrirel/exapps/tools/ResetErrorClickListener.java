package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ResetErrorClickListener Class : Reset ErrorDialog option button.
 * 
 */
class ResetErrorClickListener implements DialogInterface.OnClickListener {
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
	ResetErrorClickListener(final ResetActivity resetActivity) {
		// Holds the activity whose error dialog this button closes.
		super();
		this.activity = resetActivity;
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
		// Re-enables the controls only while the error dialog is still showing.
		if (activity.mDialogError != null && activity.mDialogError.isShowing()) {
			activity.setSelectDialogShowing(false);
			// set button bar enable
			activity.getButtonBar().setReturnEnabled(true);
			// set button enable
			activity.mButton.setEnabled(true);
		}
	}
}
