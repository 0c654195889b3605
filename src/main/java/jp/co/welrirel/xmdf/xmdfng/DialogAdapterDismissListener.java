/*
 * When the adapter dialog closes, removes dialog adapter 1, the same ID MenuActionHandler shows
 * for item 12, and resumes mPoweroffSwitchForDalog if it exists.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * DialogAdapterクローズ時リスナー(内部クラス)
 * 
 */
class DialogAdapterDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    DialogAdapterDismissListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ダイアログを削除
        activity.removeDialogAdapter(1);

        // ポーリングを再開
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }
    }
}
