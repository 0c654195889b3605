package jp.co.welrirel.android.xmdf;

/**
 * スクロールバー情報.
 */
public class ScrollBarInfo {
}
