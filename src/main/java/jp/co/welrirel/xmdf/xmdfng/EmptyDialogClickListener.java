/*
 * Click listener for the viewer's dialogs that ignores every button press; it only keeps a
 * reference to the activity.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * 各種ダイアログでのイベント（何もしない）
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final XmdfUIActivity activity;
    EmptyDialogClickListener(XmdfUIActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 何もしない
    }
}
