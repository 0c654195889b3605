/*
 * Tap handler for the progress bar. It first reports mProgressBarView to mProgresIDialogListener
 * as the second view, then calls dismissProgressBar, so the view is handed over before the
 * dismissal.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

/**
 * プログレスバーをタップ時にリスナー(内部クラス)
 */
class ProgressBarClickListener implements View.OnClickListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    ProgressBarClickListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onClick(View v) {// タップ時イベント処理
    	activity.mProgresIDialogListener.onSecondView(activity.mProgressBarView);
    	activity.dismissProgressBar();
    }
}
