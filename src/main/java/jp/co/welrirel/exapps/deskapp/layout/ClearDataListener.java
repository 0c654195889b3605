/*
 * On its first click only, has the DeskApp context clear expired data, then dismisses the shared
 * dialog.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.DeskApp;

/**
 * 期限切れダイアログのボタン押下リスナー
 */
final class ClearDataListener implements DialogInterface.OnClickListener {
    /**
     * True until the first click; later taps do nothing.
     */
    private boolean executed;

    final Context context;

    ClearDataListener(Context context) {
        this.context = context;
        executed = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // only the first click is handled
        if (executed) {
            // The context must be a DeskApp, or the cast below fails.
            executed = false;

            ((DeskApp) context).clearOutTimeData();

            DeskUtil.dismissDialog();
        }
    }


}
