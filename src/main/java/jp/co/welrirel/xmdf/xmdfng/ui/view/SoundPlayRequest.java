/*
 * Message payload built by `playSound` for message 1003, carrying the web view, the loop flag and
 * the already prepared streaming source.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

/**
 * 音声再生リクエスト
 */
class SoundPlayRequest {
    final HtmlWebView webView;

    boolean loop;
    StreamingMediaSource request;

    public SoundPlayRequest(HtmlWebView wv, boolean isloop, StreamingMediaSource source) {
      webView = wv;
      loop = isloop;
      request = source;
    }
}
