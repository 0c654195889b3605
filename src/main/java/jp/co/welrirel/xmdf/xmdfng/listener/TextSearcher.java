package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * テキスト検索を行う者
 */
public interface TextSearcher {
    /**
     * Lifecycle calls that open and close a search session.
     */
    public abstract void startSearch();
    public abstract boolean firstTextSearch(String text) throws XmdfException2;
    public abstract boolean nextTextSearch(String text) throws XmdfException2;
    public abstract boolean prevTextSearch(String text) throws XmdfException2;
    public abstract void endSearch();
    /**
     * The op value is passed through; its meaning is set by the implementation.
     */
    public abstract boolean cancelSearch(int op);
    public abstract void showBookMarkIcon();
    
	/**
	 * テキスト検索
	 * @param text 検索対象テキスト
	 * @param reverse フラグ（trueの場合、逆方向の一致文字列を検索）
	 * @return true=次一致文字列あり、false=次一致文字列なし
	 * @throws XmdfException2 テキスト検索失敗
	 */
	public boolean firstTextSearch(String text, boolean reverse) throws XmdfException2;
	/**
	 * テキスト検索
	 * @param text 検索対象テキスト
	 * @param reverse フラグ（trueの場合、逆方向の一致文字列を検索）
	 * @return true=次一致文字列あり、false=次一致文字列なし
	 * @throws XmdfException2 テキスト検索の失敗
	 */
	public boolean nextTextSearch(String text, boolean reverse) throws XmdfException2;
	/**
	 * テキスト検索
	 * @param text 検索対象テキスト
	 * @param reverse フラグ（trueの場合、逆方向の一致文字列を検索）
	 * @return true=次一致文字列あり、false=次一致文字列なし
	 * @throws XmdfException2 テキスト検索の失敗
	 */
	public boolean prevTextSearch(String text, boolean reverse) throws XmdfException2;


    /**
     * ページの読み込みが終わっているか否か
     * @return true = 終了済, false = 終わっていない
     */
    public abstract boolean isOnPageFinished();

    /**
     * 検索開始位置へ戻ります。
     * @throws XmdfException2 処理の失敗
     */
    public abstract void returnStartPos() throws XmdfException2;

	/**
	 * Called when the search palette starts and ends.
	 */
	public abstract void startSearchPalette();
	public abstract void endSearchPalette();
	public abstract boolean isNowEffecting();

}
