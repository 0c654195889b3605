package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * DialogAdapterクローズ時リスナー(内部クラス)
 * 
 */
class DialogAdapterDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    DialogAdapterDismissListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ダイアログを削除
        _a.removeDialogAdapter(1);

        // ポーリングを再開
        if (_a.mPoweroffSwitchForDalog != null) {
        	// Resumes the polling paused while the dialog was open.
        	_a.mPoweroffSwitchForDalog.resume();
        }
    }
}
