package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.CameraListener;

/**
 * CameraListenerインタフェースを実装し、Camera2の状態に変更があった場合にイベントが発生する<br>
 * パネルの状態に応じてスクロールを反映するか、メッセージを送る
 */
public class InputListener implements CameraListener {
    final BrowserTab panel;

    public InputListener(BrowserTab panel) {
        this.panel = panel;
    }

    /**
     * Camera2の状態変更時のイベント
     * サイドパネルがモード0か、メインパネルがモード0または2で、処理中でなければスクロールを反映する
     * @param camera カメラ
     * @param what 変化の種類
     */
    @Override
    public void onCameraUpdated(Camera2 camera, int what) {
        boolean ready = true;
        boolean mainReady = false;

        switch (this.panel.mainPanel.getMode()) {
        case 0:
            mainReady = true;

            break;

        case 2:
            mainReady = true;

            break;

        default:
            break;
        }

        // When the side panel is in mode 0, scrolling is allowed whatever the main panel's mode
        // is.
        switch (this.panel.sidePanel.getMode()) {
        case 0:
            break;

        default:
            ready = mainReady;

            break;
        }

        if (ready && !this.panel.isBusy()) {
            TabCarousel carousel = (TabCarousel) this.panel.getCurrentView();

            // Scrolling needs the MODE_TAP flag on the carousel and scrollEnabled on the tab; if either
            // is missing, nothing happens and no message is posted.
            if (((carousel.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP)
                    && this.panel.scrollEnabled) {
            	this.panel.sidePanel.scrollBy(what);
            	this.panel.onSelectionChanged();
            }
        } else {
        	// When scrolling is not allowed here, message 22 is posted instead.
        	this.panel.postMessage(22, null);
        }
    }
}
