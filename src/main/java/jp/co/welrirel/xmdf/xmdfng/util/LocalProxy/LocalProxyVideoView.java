/*
 * A VideoView that, as a MediaPlayer buffering listener, maps each buffering percent to a
 * DownloadState value and a progress message, where the state and the handler are set from outside
 * and either may stay null.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * ローカルプロキシから再生する VideoView。バッファリングの進み具合を DownloadState と
 * 進捗表示用の Handler(メッセージ 1 で進捗表示を開始)へ伝えます。
 */
public class LocalProxyVideoView extends VideoView implements MediaPlayer.OnBufferingUpdateListener {
    private DownloadState downloadState;
    private Handler progressHandler;

    public LocalProxyVideoView(Context context) {
        super(context);
    }

    public LocalProxyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadState(DownloadState state) {
        downloadState = state;
    }

    public void setProgressHandler(Handler handler) {
        progressHandler = handler;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (downloadState != null) {
            // The state is 3 at 100 percent or more and 2 below it, so 40 gives 2 and 100 gives 3.
            downloadState.setState(percent >= 100 ? 3 : 2);
        }
        // A full buffer sends no progress message.
        if (percent < 100 && progressHandler != null) {
            progressHandler.sendEmptyMessage(1);
        }
    }
}
