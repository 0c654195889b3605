/*
 * Closing the recommendation message dialog removes managed dialog 2147483644, which differs from
 * the IDs the other dismiss listeners remove. It then resumes mPoweroffSwitchForDalog when set and
 * sets mRecommendMessageInfo to null.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * レコメンド用ダイアログメッセージのクローズリスナ
 * 
 */
class RecommendMessageDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    RecommendMessageDismissListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(2147483644);

        // ダイアログ開くときに止めているタイマーの開始
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }

        activity.mRecommendMessageInfo = null;
    }
}
