/*
 * Drives a BookMovieController from the UI thread: message 1 fades its controls out unless the dim
 * view is visible, and message 2 refreshes progress and reschedules itself while playback runs.
 * Any exception goes to the controller's reportException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MovieMessageHandler extends Handler {
    final BookMovieController controller;

    MovieMessageHandler(BookMovieController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        try {

            int pos;
            switch (msg.what) {
            case 1:
                if (controller.dimView.getVisibility() != View.VISIBLE) {
                    controller.fadeOut(99);
                }
                break;
            case 2:
                pos = controller.updateProgress();
                // ドラッグ中・非表示・停止中は更新を続けない
                if (!controller.dragging && controller.isShown() && controller.mediaPlayer.isPlaying()) {
                    msg = obtainMessage(2);
                    // The delay lands the next update on the next whole second of position: for
                    // pos 2350 the delay is 1000 - 350 = 650 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            controller.reportException(e);
        }
    }
}
