/*
 * Click handler that only dismisses the first-time dialog. Unlike ReloadClickListener, it records
 * nothing and loads nothing.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CloudShelfActivity activity;

    DismissDialogListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(CloudShelfActivity.DIALOG_FIRST_TIME);
    }
}
