/*
 * Keeps the MovieView's shared surface fields in step with the lifecycle of its drawing surface.
 * Creation marks the surface as created and calls startMovie. A size change records the new size
 * and retries tryStart. Destruction saves the playback position if the player is prepared, clears
 * the stored size and stops. Each callback routes its exceptions to the view's exception listener.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.view.SurfaceHolder;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * SurfaceHolderの状態変化を通知するコールバックです.
 */
class MovieSurfaceCallback implements SurfaceHolder.Callback {
  /** MovieView coping with this callback */
  final MovieView movieView;

  /** constructor */
  MovieSurfaceCallback(MovieView mv) {
    movieView = mv;
  }

  /*
   * (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    try {
      // Surfaceのサイズが変更された場合のみ処理
      if (movieView.mSurfaceWidth != w || movieView.mSurfaceHeight != h) {
        movieView.mSurfaceWidth = w;
        movieView.mSurfaceHeight = h;
        // tryStart runs only when the reported size differs from the stored one, so a repeated
        // surfaceChanged with an unchanged size does nothing.
        movieView.tryStart();
      }
    }
    catch (Exception e1) {
      XmdfUIBase.onXmdfException(e1, movieView.mOnXmdfExceptionListener);
    }
  }

  /*
   * (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      movieView.mIsSurfaceCreated = true;
      movieView.startMovie();
    }
    catch (Exception e1) {
      XmdfUIBase.onXmdfException(e1, movieView.mOnXmdfExceptionListener);
    }
  }

  /*
   * (非 Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    try {
      movieView.mIsSurfaceCreated = false;

      // The position is read only once preparation is done; MovieViewPreparedListener seeks to
      // this saved position the next time the player is prepared.
      if (movieView.mIsPrepared) {
        movieView.mVideoPosition = movieView.mPlayer.getCurrentPosition();
      }

      // Resetting to zero makes the first surfaceChanged after the surface is recreated differ
      // from the stored size (for example 0x0 against 1280x720), so tryStart runs again.
      movieView.mSurfaceWidth = 0;
      movieView.mSurfaceHeight = 0;

      movieView.stop();
    } catch (Exception e1) {
      XmdfUIBase.onXmdfException(e1, movieView.mOnXmdfExceptionListener);
    }
  }

}
