package jp.co.welrirel.android.xmdf;

/**
 * クローズ情報.
 */
public class CloseInfo {
}
