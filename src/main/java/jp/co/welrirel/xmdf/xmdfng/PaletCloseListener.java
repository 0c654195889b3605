/*
 * Close callbacks for a pair of views. The first view is removed from mPaletLayout and
 * mProgressBarView is cleared, while the second only marks the progress dialog as closed and
 * canceled by tap. Both resume mPoweroffSwitchForDalog.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.ViewPairListener;

/**
 * Paletがクローズ時のイベントリスナ内部保持クラス
 * 
 */
class PaletCloseListener implements ViewPairListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    PaletCloseListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    /**
     * 一つ目のViewクローズ時の処理
     */
    @Override
    public void onFirstView(View v) {
        // mProgressDialogClose is set here only when mPaletLayout exists, unlike in onSecondView.
        if (activity.mPaletLayout != null) {
            activity.mPaletLayout.removeView(v);
            activity.mProgressBarView = null;
            activity.mProgressDialogClose = true;
        }
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }
    }

    /**
     * 二つ目ののViewクローズ時の処理
     */
    @Override
    public void onSecondView(View v) {
        // プログレスダイアログクローズされた
    	activity.mProgressDialogClose = true;
        // タップによる閉じる命令
        activity.mProgressDialogCancel = true;
        if (activity.mPoweroffSwitchForDalog != null) {
        	activity.mPoweroffSwitchForDalog.resume();
        }
    }
}
