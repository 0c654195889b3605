/*
 * Mutable holder for one body search: word, direction, start position and listener. configure sets
 * all four at once and reset restores null word, forward, position 0 and no listener, so one
 * instance can be reused across searches.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * 本文検索のパラメータをパックするためのクラス
 */
class SearchBodyParams {
	String searchWord = null;
	boolean forward = true;
	int startPosition = 0;
	SearchBodyListener listener;

	public SearchBodyParams() {
	}

	public void reset() {
		searchWord = null;
		forward = true;
		startPosition = 0;
		listener = null;
	}

	/**
	 * @param searchWord
	 * @param forward 前に進むとtrue, 後ろに戻るとfalse
	 * @param startPosition
	 * @param listener
	 */
	public void configure(String searchWord, boolean forward, int startPosition, SearchBodyListener listener) {
		this.searchWord = searchWord;
		this.forward = forward;
		this.startPosition = startPosition;
		this.listener = listener;
	}
}
