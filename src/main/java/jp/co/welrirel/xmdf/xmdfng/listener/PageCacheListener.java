/*
 * Immutable pair of a search mode and a message code, set once in the constructor and only read
 * back through the two getters.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * 検索開始ページへ戻ったあとに続ける処理(検索の種類と表示するメッセージ)を運ぶ.
 */
public class PageCacheListener {
	/** 検索の種類(1:最初から、2:次、3:前) */
	private final int mode;
	/** 表示するメッセージのコード */
	private final int toastCode;

	public PageCacheListener(int mode, int toastCode) {
		this.mode = mode;
		this.toastCode = toastCode;
	}

	public int getMode() {
		return mode;
	}

	public int getToastCode() {
		return toastCode;
	}
}
