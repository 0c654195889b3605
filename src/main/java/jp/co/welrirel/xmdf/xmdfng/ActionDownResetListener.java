/*
 * Dismiss listener that clears the activity's mNowActionDown flag whenever its dialog closes, so
 * no touch-down state outlasts the dialog.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * ダイアログが閉じた時にActionDown状態をリセットするリスナ
 * 
 */
class ActionDownResetListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    ActionDownResetListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	activity.mNowActionDown = false;
    }
}
