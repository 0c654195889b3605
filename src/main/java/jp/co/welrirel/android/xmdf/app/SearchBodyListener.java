package jp.co.welrirel.android.xmdf.app;

/**
 * 本文検索の結果を受け取るリスナーインターフェース。
 */
public interface SearchBodyListener {
	/**
	 * 本文検索の終了時に呼ばれる。
	 * @param isHit ヒットした場合true
	 * @param isPreSearching 分割検索中だった場合true
	 */
	void onSearchEnd(boolean isHit, boolean isPreSearching);
}
