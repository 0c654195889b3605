/*
 * Dialog button listener that keeps a reference to its activity but performs no action of its own
 * when clicked.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class ActivityCancelClickListener implements DialogInterface.OnClickListener {

    final SchemeReceiverActivity activity;

    ActivityCancelClickListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }

}
