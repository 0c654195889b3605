/*
 * Reacts when the media player reports a video size. It reads both dimensions back from the player
 * into the MovieView. Only when both are nonzero does it update the target size, set the holder's
 * fixed buffer size and retry tryStart. A zero width or height leaves playback waiting.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.media.MediaPlayer;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * 再生する動画のサイズを認識した時に呼び出されます.
 */
class MovieVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
  /** MovieView coping with this listener */
  final MovieView movieView;

  /** constructor. */
  MovieVideoSizeListener(MovieView mv) {
    movieView = mv;
  }

  /**
   * (非 Javadoc)
   * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
   */
  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    try{
      // 動画のサイズを取得
      movieView.mVideoWidth = mp.getVideoWidth();
      movieView.mVideoHeight = mp.getVideoHeight();

      // サイズがゼロの場合、tryStartを実行できない
      if (movieView.mVideoWidth == 0 || movieView.mVideoHeight == 0) {
        return;

        // 再生サイズを設定できる場合、再生を実行する
      } else {
        // Target size and the holder's fixed buffer size are set from the video size before
        // tryStart is retried.
        movieView.updateTargetSize();
        movieView.getHolder().setFixedSize(movieView.mVideoWidth, movieView.mVideoHeight);

        movieView.tryStart();
      }
    } catch (Exception e){
      XmdfUIBase.onXmdfException(e, movieView.mOnXmdfExceptionListener);
    }
  }
}
