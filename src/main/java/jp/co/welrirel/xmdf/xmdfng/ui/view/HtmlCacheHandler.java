/*
 * Delays loading a URL into the cache web view until the display orientation matches the view's
 * current size, posting the load message again until it does.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class HtmlCacheHandler extends Handler {

    /**
     * HtmlCacheView
     */
    final HtmlCacheView cacheView;

    /**
     * ctor
     *
     * @param cacheView HtmlCacheView
     */
    HtmlCacheHandler(HtmlCacheView cacheView) {
        this.cacheView = cacheView;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                String url = msg.obj.toString();
                if (ViewerUtil.isDisplayOrientationMatching(cacheView.getContext(),
                        new Rect(
                                0, 0,
                                cacheView.getWidth(), cacheView.getHeight()
                                ))) {
                    // pendingUrl is cleared only once the URL has been handed to loadUrl.
                    cacheView.loadUrl(url);
                    cacheView.pendingUrl = null;
                } else {
                    // 条件を満たすまで読み込みを再送する
                    cacheView.loadHandler.removeMessages(1);
                    // The retry is posted with no delay and no limit, so it repeats until the
                    // orientation check passes; removing queued code 1 messages first keeps one
                    // retry pending.
                    cacheView.loadHandler.sendMessage(
                            cacheView.loadHandler.obtainMessage(
                                    1, url
                            ));
                }
                break;

            default:
                break;
        }
    }
}
