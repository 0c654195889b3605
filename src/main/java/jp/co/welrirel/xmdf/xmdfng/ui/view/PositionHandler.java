/*
 * Decides how long a progress indicator stays up. Message 1 records the video position and the
 * start time and begins a 100 ms chain of message 2. Each message 2 keeps the indicator showing,
 * with the time elapsed since message 1, while the position has not moved and the video is
 * playing, and dismisses it otherwise.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class PositionHandler extends Handler {
    final BookMovieView view;
    private int lastPosition = 0;
    private long lastMessageTime = 0;
    PositionHandler(BookMovieView view) {
        this.view = view;
    }
    @Override
    public void handleMessage(Message msg) {
        long actualTime = SystemClock.uptimeMillis();
        switch (msg.what) {
            case 1: {
                if (view.videoView == null) {
                    view.dismissProgress();
                    break;
                }
                lastPosition = view.videoView.getCurrentPosition();
                // getWhen is the target uptime of message 1 and is kept for the whole chain. For
                // example, a target of 5000 handled at 5040 shows 40, and the next poll near 5140
                // shows about 140.
                lastMessageTime = msg.getWhen();
                // Drops any queued poll so that only one message-2 chain runs at a time.
                removeMessages(2);
                view.showProgress(actualTime - lastMessageTime);
                sendEmptyMessageDelayed(2, 100L);
                break;
            }
            case 2:
                if (view.videoView != null) {
                    int position = view.videoView.getCurrentPosition();
                    if (lastPosition == position && view.videoView.isPlaying()) {
                        // 再生位置が進んでいない間は進捗表示を続ける
                        view.showProgress(actualTime - lastMessageTime);
                        sendEmptyMessageDelayed(2, 100L);
                    } else {
                        view.dismissProgress();
                    }
                } else {
                    view.dismissProgress();
                }
                break;
        }
    }
}
