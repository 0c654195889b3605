/*
 * Dialog button listener bound to one URL at construction. Clicking any of its buttons passes that
 * URL to the activity's openStore.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class ActivityStringClickListener implements DialogInterface.OnClickListener {

    final SchemeReceiverActivity activity;

    final String url;

    ActivityStringClickListener(SchemeReceiverActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openStore(url);

    }

}
