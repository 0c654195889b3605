/*
 * Parameter holder sent with messages 1001 and 1002 from `createXmdfView` and `createVideoView`.
 * Both constructors share `initFields`; only the second sets inline and controls, so the first
 * leaves them false.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;

/**
 * インラインビデオ用パラメータ
 */
class VideoViewParams {
    final HtmlWebView webView;
    public String path;
    public Rect bounds;
    public String title;
    public int index;
    public int layer;
    public int key;
    public boolean inline;
    public boolean controls;

    VideoViewParams(HtmlWebView wv, String path, Rect bounds, String title, int index, int layer) {
      webView = wv;
      initFields(path, bounds, title, index, layer);
    }

    VideoViewParams(HtmlWebView wv, String path, Rect bounds, String title, int index, boolean inline, boolean controls, int layer) {
      webView = wv;
      initFields(path, bounds, title, index, layer);
      this.inline = inline;
      this.controls = controls;
    }

    private void initFields(String path, Rect bounds, String title, int index, int layer) {
      this.path = path;
      // Copying the Rect keeps these bounds fixed even if the caller later changes its own Rect.
      this.bounds = new Rect(bounds);
      this.title = title;
      this.index = index;
      this.layer = layer;
    }
}
