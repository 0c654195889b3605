/*
 * Runnable wrapper that lets delayedStatusBarReset be scheduled instead of called directly.
 */
package jp.co.welrirel.xmdf.xmdfng;

/**
 * ステータスバーの再設定処理を実行する
 * 
 */
class StatusBarResetRunnable implements Runnable {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    StatusBarResetRunnable(XmdfUIActivity activity){
    	this.activity = activity;
    }

    /**
     * ステータスバーの再設定処理
     */
    @Override
    public void run() {
        activity.delayedStatusBarReset();
    }
}
