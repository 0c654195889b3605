/*
 * Handler that acts only on message what 0: it tells the view's listener that loading is ready,
 * makes the view visible and requests focus. Other message codes are ignored.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** ロード完了時のハンドラー */
class PortShowHandler extends Handler {
    final ThumbnailViewPort view;

    PortShowHandler(ThumbnailViewPort view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                view.listener.onReady();
                view.setVisibility(View.VISIBLE);
                view.requestFocus();
                break;
        }
    }
}
