package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

/**
 * プログレスバーをタップ時にリスナー(内部クラス)
 */
class ProgressBarClickListener implements View.OnClickListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    ProgressBarClickListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onClick(View v) {// タップ時イベント処理
    	// The dialog listener is notified before the bar is dismissed, so it still sees the bar
    	// view.
    	_a.mProgresIDialogListener.onSecondView(_a.mProgressBarView);
    	_a.dismissProgressBar();
    }
}
