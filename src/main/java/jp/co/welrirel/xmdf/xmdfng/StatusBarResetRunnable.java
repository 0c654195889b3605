package jp.co.welrirel.xmdf.xmdfng;

/**
 * ステータスバーの再設定処理を実行する
 * 
 */
class StatusBarResetRunnable implements Runnable {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    StatusBarResetRunnable(XmdfUIActivity a){
    	_a = a;
    }

    /**
     * ステータスバーの再設定処理
     */
    @Override
    public void run() {
        // Run later, for example when posted to a handler, to reapply the status bar.
        _a.delayedStatusBarReset();
    }
}
