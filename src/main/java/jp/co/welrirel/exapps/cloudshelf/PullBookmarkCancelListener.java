/*
 * Runs when the pull-bookmark dialog is cancelled, for example by the back key. It logs, resets
 * the book pull key state for the context, then cancels the pull bookmark marker through
 * appAccessUtil.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import jp.co.welrirel.util.log.LogUtil;

/**
 * Pullブックマーク用 キャンセル時リスナ
 */
class PullBookmarkCancelListener implements OnCancelListener {
    final CloudShelfActivity activity;

    PullBookmarkCancelListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.trace("CloudShelfActivity", "#onCancel()");
        CloudShelfActivity.resetBookPullKeyState(activity.mContext);
        activity.appAccessUtil.cancelPullBookmarkMarker();
    }
}
