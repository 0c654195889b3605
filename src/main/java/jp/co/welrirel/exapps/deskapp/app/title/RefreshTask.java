/*
 * Runnable that, when run, hides the side panel if it is shown, or otherwise disables a shown main
 * panel.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

/**
 * 非同期処理で使用するクラス
 * 表示中のパネルを非表示または無効にする
 *
 */
class RefreshTask implements Runnable {
    final BrowserTab panel;

    /**
     * コンストラクタ 
     * @param panel BrowserTabクラス
     */
    RefreshTask(BrowserTab panel) {
        this.panel = panel;
    }

    /**
     * タスクの実行を行う
     * サイドパネル表示中ならそれを隠し、そうでなくメインパネル表示中ならそれを無効にする
     */
    @Override
    public void run() {
        // The side panel takes precedence: with both flags true only the side panel is hidden, and
        // with neither true nothing happens.
        if (panel.sidePanelShown) {
            panel.sidePanel.getPanel().setVisible(false);
        } else if (panel.mainPanelShown) {
            panel.mainPanel.getPanel().setEnabled(false);
        }
    }
}
