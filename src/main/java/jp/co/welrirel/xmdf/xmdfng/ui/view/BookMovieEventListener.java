/*
 * Callbacks a movie view uses to tell its host about playback lifecycle changes, errors and
 * numbered events.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

public interface BookMovieEventListener {
    /** 再生が終了した. */
    public void onFinished();

    /** 停止した. */
    public void onStopped();

    /** リリースした. */
    public void onReleased();

    /** エラーが発生した. */
    public void onException(Exception e);

    /** イベントが発生した. */
    public void onEvent(int code,View view);

    /** 再生を開始した. */
    public void onStarted();
}
