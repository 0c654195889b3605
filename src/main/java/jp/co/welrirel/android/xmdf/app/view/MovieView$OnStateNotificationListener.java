package jp.co.welrirel.android.xmdf.app.view;

/** 動画の再生を終了した際などに発行される処理を実装しているリスナのインタフェースです。 */
public interface MovieView$OnStateNotificationListener
{

  /** 動画時間が終わった際に発行されるコールバックです。 */
  void onCompletion();

  /** 動画の再生開始時に発行されるコールバックです。 */
  void onStart();

  /** 動画の再生停止時に発行されるコールバックです。 */
  void onPause();

  /** 動画の再生STOP時に発行されるコールバックです。 */
  void onStop();

  /** 動画の準備時の例外時に発生するコールバックです。 */
  void onPreparationError(Exception exception);

  /** 動画の再生タイムアウト時に発行されるコールバックです。 */
  void onTimeOutError();
}
