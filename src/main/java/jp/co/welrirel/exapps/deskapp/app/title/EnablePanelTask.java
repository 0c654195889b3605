/*
 * Runnable that, when run, enables the main panel of the BrowserTab it was built with.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

/**
 * 非同期処理で使用するクラス
 * メインパネルを有効にする
 *
 */
class EnablePanelTask implements Runnable {
    final BrowserTab panel;

    /**
     * コンストラクタ 
     * @param panel BrowserTabクラス
     */
    EnablePanelTask(BrowserTab panel) {
        this.panel = panel;
    }

    /**
     * タスクの実行を行う
     * メインパネルのEnableをtrueにする
     */
    @Override
    public void run() {
    	this.panel.mainPanel.getPanel().setEnabled(true);
    }
}
