/*
 * Dialog click handler that, on its first click only, dismisses the dialog and has the DeskApp
 * context refresh its data and re-enable all controls.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.DeskApp;

/**
 * データの更新機能
 */
final class RefreshOnClickListener implements DialogInterface.OnClickListener {
    final Context context;
    private boolean run;

    RefreshOnClickListener(final Context context) {
        this.context = context;
        this.run = true;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (this.run) {
            // Cleared first so that later clicks do nothing; the which argument is ignored.
            this.run = false;
            DeskUtil.dismissDialog();
            ((DeskApp) this.context).refreshDataAndReturnNormal();
            ((DeskApp) this.context).setAllDisable(false);
        }
    }
}
