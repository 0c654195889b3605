package jp.co.welrirel.android.xmdf;

/**
 * メディア更新の通知リスナー.
 */
public interface MediaUpdateListener {
}
