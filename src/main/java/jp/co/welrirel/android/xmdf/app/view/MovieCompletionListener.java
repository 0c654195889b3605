/*
 * Forwards the media player's playback-completion event to the owning MovieView's state
 * notification listener, if one is set. Any exception thrown by that listener is handed, with the
 * view's exception listener, to XmdfUIBase.onXmdfException instead of reaching the player.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.media.MediaPlayer;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
  /** MovieView coping with this listener */
  final MovieView movieView;

  /** constructor. */
  MovieCompletionListener(MovieView mv) {
    movieView = mv;
  }

  /* (非 Javadoc)
   * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    try{
      // 再生完了をリスナーに通知する
      if (movieView.mOnStateNotificationListener != null) {
        movieView.mOnStateNotificationListener.onCompletion();
      }
    } catch (Exception e) {
      XmdfUIBase.onXmdfException(e, movieView.mOnXmdfExceptionListener);
    }
  }
}
