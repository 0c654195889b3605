/*
 * Dialog button listener that opens the activation page, taken from StoreUrlConfig's
 * activatePagePath, in the base browser using the activity's context and handler. It then closes
 * the activity.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;
import android.net.Uri;

import jp.co.welrirel.exapps.storeapp.StoreUrlConfig;
import jp.co.welrirel.util.BookAppUtil;

class StoreLinkClickListener implements DialogInterface.OnClickListener {

    final SchemeReceiverActivity activity;

    StoreLinkClickListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StoreUrlConfig urlConfig = new StoreUrlConfig(activity.context);

        BookAppUtil.openWithBaseBrowser(activity.context,
                activity.handler, Uri.parse(urlConfig.activatePagePath));
        activity.closeActivity();
    }
}
