/*
 * Defers loading a URL until the display orientation matches the view's current size. Message 12
 * carries the URL: when the check passes it loads the URL and clears the pending URL, and
 * otherwise it posts itself again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class UrlLoadHandler extends Handler {
    
    final HtmlWebBasicView view;

    UrlLoadHandler(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 12:
            final String callUrl = msg.obj.toString();
            Rect size = new Rect(0, 0, view.getWidth(), view.getHeight());
            boolean ret = ViewerUtil.isDisplayOrientationMatching(view.getContext(), size);
            if (ret) {
                view.loadUrl(callUrl);
                view.pendingUrl = null;
            } else {
                // 条件が整うまで読み込み要求を送り直す
                view.loadHandler.removeMessages(12);
                // Removing queued 12 messages first keeps a single retry waiting. With no delay,
                // the check repeats on each pass of the message loop until it matches.
                view.loadHandler.sendMessage(view.loadHandler.obtainMessage(12, callUrl));
            }
            break;
        default:
            break;
        }
    }

}
