/*
 * Receives status codes and exceptions; onChangePoint and onError are defaults that forward to
 * onStatus and onException.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface ErrorListener {
    void onStatus(int status);
    void onException(Exception e);

    /** 状態の変化(onStatus と同じ). */
    default void onChangePoint(int status) { onStatus(status); }

    /** 例外の通知(onException と同じ). */
    default void onError(Exception e) { onException(e); }
}
