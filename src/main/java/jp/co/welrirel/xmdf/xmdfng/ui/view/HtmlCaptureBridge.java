/*
 * JavaScript bridge for the capture view: pages can ask for its size and orientation, and it
 * reports itself as a background view. The other bridge methods have empty bodies.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.webkit.JavascriptInterface;

import android.content.res.Configuration;

/**
 * ブリッジ表現
 *
 */
class HtmlCaptureBridge {
    /**
     * HtmlCaptureView.
     */
    final HtmlCaptureView captureView;

    /**
     * ctor
     * @param captureView HtmlCaptureView
     */
    HtmlCaptureBridge(HtmlCaptureView captureView) {
        super();
        this.captureView = captureView;
    }

    /**
     * getScreenSize<br>
     * @return スクリーンサイズ
     */
    @JavascriptInterface
    public String getScreenSize() {
       // Polls up to five times, 200 ms apart, for a size whose shape fits the orientation; after
       // that, the last values are returned even if they are zero or do not fit.
       int width = 0;
       int height = 0;
       boolean bHorizontal = isHorizontalMode();

       for (int cnt = 0; cnt < 5; cnt++) {
            width = captureView.getWidth();
            height = captureView.getHeight();
            if ((width > 0) && (height > 0)) {
                // True when a tall view is in portrait or a wide view is in landscape; e.g. 800 by
                // 480 in landscape gives false XOR true, which is true, so the loop stops. A
                // square view counts as landscape.
                if ((width < height) ^ bHorizontal) {
                    break;
                } else {
                    try {
                        // JavascriptInterface methods run on a WebView background thread, so this
                        // sleep lets the UI thread lay out the view in the meantime.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

       }
       // E.g. width 800 and height 480 give "width:800; height:480;".
       return "width:" + width + "; height:" + height + ";";
    }

    @JavascriptInterface
    public boolean isBackground() {
        // Always answers true.
        return true;
    }

    @JavascriptInterface
    public void setNormalMode() {
    }

    @JavascriptInterface
    public void setUserZoomEnabled(boolean v) {
    }

    @JavascriptInterface
    public void setActiveMode() {
    }

    /**
     * 横画面判定<br>
     * @return true横画面 false縦画面
     */
    @JavascriptInterface
    public boolean isHorizontalMode() {
        Configuration config =
            captureView.getContext().getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @JavascriptInterface
    public void enableActiveModeMenu() {
    }

    @JavascriptInterface
    public void createXmdfView(final String id, int left, int top, int width, int height,
            String zIndex, int padding) {
    }

    @JavascriptInterface
    public void destroyAllViews() {
    }

    @JavascriptInterface
    public void destroyView(String id) {
    }

    @JavascriptInterface
    public void createVideoView(final String id, int left, int top,
            int width, int height, String zIndex, int padding, boolean autoPlay,
            boolean loop) {
    }


}
