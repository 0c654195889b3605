/*
 * Runs as a delayed check on the MovieView's video size. Only when width and height are both still
 * zero does it report a timeout error to the state notification listener, if one is set.
 */
package jp.co.welrirel.android.xmdf.app.view;

/**
 * 準備完了後、一定時間経過した際に呼び出されます.
 */
class MovieTimeoutRunnable implements Runnable {
  /** MovieView coping with this timeout */
  final MovieView movieView;

  /** constructor */
  MovieTimeoutRunnable(MovieView mv) {
    movieView = mv;
  }

  /**
   * タイムアウト時の処理を実行する
   */
  @Override
  public void run() {
    if (movieView.mVideoWidth == 0 && movieView.mVideoHeight == 0) {
      if (movieView.mOnStateNotificationListener != null) {
        movieView.mOnStateNotificationListener.onTimeOutError();
      }
    }
  }
}
