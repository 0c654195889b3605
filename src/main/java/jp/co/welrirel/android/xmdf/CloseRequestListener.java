package jp.co.welrirel.android.xmdf;

/**
 * クローズ要求の通知リスナー.
 */
public interface CloseRequestListener {
}
