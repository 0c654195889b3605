package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Receives page-load outcomes: a finished page requests a capture, and an error ends it.
 */
public interface HtmlCaptureCallback {
    /**
     * ロード完了.
     * キャッシュ取得要求
     */
    public void requestCapture();

    /**
     * 読み込みエラー.
     */
    public void finishCapture();
}
