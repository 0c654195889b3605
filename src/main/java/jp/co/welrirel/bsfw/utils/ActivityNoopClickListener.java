/*
 * Dialog button listener whose click does nothing; it stores an activity reference that this class
 * never reads.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class ActivityNoopClickListener implements DialogInterface.OnClickListener {

    final SchemeReceiverActivity activity;

    ActivityNoopClickListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
