/*
 * Turns load results into messages on the capture view's UI handler, so the capture work runs on
 * that handler's thread.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * 読み込み結果をHtmlCaptureViewのハンドラへ送るコールバック<br>
 *
 */
class HtmlCaptureCallbackImpl implements HtmlCaptureCallback {

    /**
     * HtmlCaptureView
     */
    final HtmlCaptureView captureView;

    /**
     * ctor
     * @param captureView HtmlCaptureView
     */
    HtmlCaptureCallbackImpl(HtmlCaptureView captureView) {
        super();
        this.captureView = captureView;
    }

    @Override
    public void requestCapture() {
        // 4003 and 4004 are the capture and finish codes handled by HtmlCaptureHandler.
        captureView.uiHandler.sendEmptyMessage(
                4003
            );
    }

    @Override
    public void finishCapture() {
        captureView.uiHandler.sendEmptyMessage(
                4004
            );
    }
}
