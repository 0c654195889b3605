/*
 * Push counterpart of the pull cancel listener. On dialog cancel it logs, resets the same book
 * pull key state, and cancels the push bookmark marker through appAccessUtil.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import jp.co.welrirel.util.log.LogUtil;

/** Pushブックマーク用 キャンセル時リスナ */
class PushBookmarkCancelListener implements OnCancelListener {
    final CloudShelfActivity activity;

    PushBookmarkCancelListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.trace("CloudShelfActivity", "#onCancel()");

        CloudShelfActivity.resetBookPullKeyState(activity.mContext);
        activity.appAccessUtil.cancelPushBookmarkMarker();
    }
}
