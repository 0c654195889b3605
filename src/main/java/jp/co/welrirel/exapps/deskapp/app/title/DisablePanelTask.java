/*
 * Runnable that, when run, makes the side panel of the BrowserTab it was built with visible.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

/**
 * 非同期処理で使用するクラス
 * サイドパネルを表示する
 *
 */
class DisablePanelTask implements Runnable {
    final BrowserTab panel;

    /**
     * コンストラクタ 
     * @param panel BrowserTabクラス
     */
    DisablePanelTask(BrowserTab panel) {
        this.panel = panel;
    }

    /**
     * タスクの実行を行う
     * サイドパネルのVisibleをtrueにする
     */
    @Override
    public void run() {
    	this.panel.sidePanel.getPanel().setVisible(true);
    }
}
