/*
 * On its first click only, dismisses the shared dialog, then has the DeskApp context refresh its
 * data and re-enable everything.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.DeskApp;

/**
 * 更新ダイアログのボタン押下リスナー
 */
final class RefreshDataListener implements DialogInterface.OnClickListener {
    /**
     * True until the first click; repeat taps do nothing.
     */
    private boolean executed;

    final Context context;

    RefreshDataListener(Context context) {
        this.context = context;
        executed = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // only the first click is handled
        if (executed) {
            executed = false;
            DeskUtil.dismissDialog();
            ((DeskApp) context).refreshDataAndReturnNormal();
            ((DeskApp) context).setAllDisable(false);
        }
    }

}
