package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;

/**
 * ダイアログ表示状態をリセットするハンドラ
 * 
 */
class ShowDialogResetHandler extends Handler {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    ShowDialogResetHandler(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void handleMessage(Message msg) {
    	// Clears the dialog shown flag when the posted message arrives and resumes the paused
    	// timer.
    	_a.mIsShowDialog = false;

        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }
    }
}
