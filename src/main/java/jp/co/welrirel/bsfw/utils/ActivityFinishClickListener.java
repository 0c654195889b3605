/*
 * Dialog button listener that closes the owning SchemeReceiverActivity when pressed, whichever
 * button index is passed in.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class ActivityFinishClickListener implements DialogInterface.OnClickListener {

    final SchemeReceiverActivity activity;

    ActivityFinishClickListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closeActivity();
    }

}
