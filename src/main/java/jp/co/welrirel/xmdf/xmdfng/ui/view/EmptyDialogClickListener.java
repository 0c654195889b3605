/*
 * Dialog click listener whose onClick does no work, so pressing a button triggers no follow-up
 * action.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final HtmlWebBasicView view;

    EmptyDialogClickListener(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 処理無し
    }

}
