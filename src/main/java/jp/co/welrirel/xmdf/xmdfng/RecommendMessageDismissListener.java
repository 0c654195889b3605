package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * レコメンド用ダイアログメッセージのクローズリスナ
 * 
 */
class RecommendMessageDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    RecommendMessageDismissListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removed so the recommend dialog is rebuilt with new content next time.
        _a.removeDialog(2147483644);

        // ダイアログ開くときに止めているタイマーの開始
        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }

        // Cleared after removal so a stale recommendation is not shown again.
        _a.mRecommendMessageInfo = null;
    }
}
