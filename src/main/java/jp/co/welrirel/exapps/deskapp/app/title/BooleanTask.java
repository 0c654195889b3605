/*
 * Runnable that keeps a BrowserTab and a flag from construction and, when run, passes the flag as
 * a Boolean to the tab's setProcessing.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

/**
 * 保持したブール値でBrowserTab#setProcessingを呼ぶ非同期クラス
 */
class BooleanTask implements Runnable {
    final BrowserTab panel;
    private boolean value;

    public BooleanTask(BrowserTab panel, boolean value) {
        this.panel = panel;
        this.value = false;

        this.value = value;
    }

    /**
     * 非同期処理の実施
     */
    @Override
    public void run() {
    	this.panel.setProcessing(Boolean.valueOf(this.value));
    }
}
