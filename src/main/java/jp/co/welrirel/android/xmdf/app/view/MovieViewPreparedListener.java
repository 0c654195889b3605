/*
 * Handles the media player finishing preparation. It marks the MovieView as prepared, stores the
 * video size and seeks to the saved position. With a nonzero size it sizes the view and holder and
 * calls tryStart. With a zero width or height it posts the view's play-check runnable after
 * WAIT_TIME_PREPARED_TO_START instead.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.media.MediaPlayer;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * MovieViewの再生の準備が完了した際に呼び出されます.
 */
class MovieViewPreparedListener implements MediaPlayer.OnPreparedListener {
  /** MovieView coping with this listener */
  final MovieView movieView;

  /** constructor. */
  MovieViewPreparedListener(MovieView mv) {
    movieView = mv;
  }

  /**
   * (非 Javadoc)
   * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    try{
      // フラグを生成済みに変更
      movieView.mIsPrepared = true;

      // 動画のサイズを取得
      movieView.mVideoWidth = mp.getVideoWidth();
      movieView.mVideoHeight = mp.getVideoHeight();

      // 再生開始位置の指定
      movieView.mPlayer.seekTo(movieView.mVideoPosition);

      // サイズがゼロの場合、tryStartを実行できない
      if (movieView.mVideoWidth == 0 || movieView.mVideoHeight == 0) {
        // No start happens here; MovieVideoSizeListener can still call tryStart if a nonzero size
        // arrives before the delayed check runs.
        movieView.mHandler.postDelayed(movieView.mPlayCheckRunnable, MovieView.WAIT_TIME_PREPARED_TO_START);

        // 再生サイズを設定できる場合、再生を実行する
      } else {
        movieView.updateTargetSize();
        movieView.getHolder().setFixedSize(movieView.mVideoWidth, movieView.mVideoHeight);

        movieView.tryStart();

      }
    } catch (Exception e) {
      XmdfUIBase.onXmdfException(e, movieView.mOnXmdfExceptionListener);
    }
  }
}
