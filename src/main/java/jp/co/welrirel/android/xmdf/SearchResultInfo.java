package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * 検索結果のタイプ、表示用文字データ、描画矩形情報を扱うクラスです。
 */
public class SearchResultInfo {
	/**
	 * 本文の場合です。
	 */
	public static final int XE_SEARCH_RESULT_DRAW = 0;

	/**
	 * リストの場合です。
	 */
	public static final int XE_SEARCH_RESULT_LIST = 1;
	/**
	 * 種別です。
	 */
	private int searchDrawType;
	/**
	 * 検索単語です。
	 */
	private String searchWord;
	/**
	 * 描画範囲指定です。
	 */
	private Rect searchDrawRect;

	/**
	 * コンストラクタです。
	 * @param searchDrawType 種別。
	 * <br>{@link #XE_SEARCH_RESULT_DRAW}
	 * <br>{@link #XE_SEARCH_RESULT_LIST}
	 * @param searchWord 検索単語。
	 * @param searchDrawRect 描画範囲。
	 */
	public SearchResultInfo(int searchDrawType, String searchWord, Rect searchDrawRect){
		// 引数チェック
		try	{
			// Unlike checkflag elsewhere, checkdefineFlag is used here, so the type must be one of
			// the two defined values, DRAW (0) or LIST (1).
			ArgumentCheck ck = ArgumentCheck.getInstance();
			int[] searchResultType = {	XE_SEARCH_RESULT_DRAW ,XE_SEARCH_RESULT_LIST };
			ck.checkdefineFlag(searchDrawType, searchResultType);
		} catch(java.lang.IllegalArgumentException ex){
			throw ex;
		}

		this.searchDrawType = searchDrawType;
		this.searchWord = searchWord;
		this.searchDrawRect = searchDrawRect;
	}

	/**
	 * 描画範囲指定を取得します。
	 * @return 描画範囲指定。
	 */
	public Rect getSearchDrawRect() {
		return searchDrawRect;
	}
	/**
	 * 種別を取得します。
	 * @return 種別。
	 * <br>{@link #XE_SEARCH_RESULT_DRAW}
	 * <br>{@link #XE_SEARCH_RESULT_LIST}
	 */
	public int getSearchDrawType() {
		return searchDrawType;
	}
	/**
	 * 検索単語を取得します。
	 * @return 検索単語。
	 */
	public String getSearchWord() {
		return searchWord;
	}

	/**
	 * 描画範囲指定を設定します。
	 * @param searchDrawRect 描画範囲指定。
	 */
	public void setSearchDrawRect(Rect searchDrawRect) {
		this.searchDrawRect = searchDrawRect;
	}

	/**
	 * 種別を設定します。
	 * @param searchDrawType 種別。
	 * <br>{@link #XE_SEARCH_RESULT_DRAW}
	 * <br>{@link #XE_SEARCH_RESULT_LIST}
	 */
	public void setSearchDrawType(int searchDrawType) {
		// The setter skips the constructor's check, so any int can be stored here.
		this.searchDrawType = searchDrawType;
	}

	/**
	 * 検索単語を設定します。
	 * @param searchWord 検索単語。
	 */
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

}
