package jp.co.welrirel.android.xmdf;

/**
 * 全文検索結果一覧情報を保持します。
 */
public class SearchResultListInfo {

	/**
	 * 検索番号。
	 */
	private int searchNum;
	/**
	 * 次頁/前頁判断。
	 */
	private boolean isPrev;
	/**
	 * ヒットデータ数。
	 */
	private int hitDataNum;
	/**
	 * 一覧の続き情報有り/無し識別。
	 */
	private boolean continueFlg;
	/**
	 * 検索結果データ。
	 */
	private SearchResultData[] searchResultData;

	/**
	 * SearchResultListInfo（０件）コンストラクタ。
	 * @param searchNum 検索番号。
	 * @param isPrev 次頁/前頁判断。
	 */
	public SearchResultListInfo(int searchNum,boolean isPrev){

		// The zero-hit form leaves hitDataNum 0, continueFlg false and searchResultData null.
		try	{
			ArgumentCheck ck = ArgumentCheck.getInstance();
			ck.check(0,0xffff,searchNum);
		} catch(java.lang.IllegalArgumentException ex){
			throw ex;
		}

		this.searchNum = searchNum;
		this.isPrev = isPrev;
	}

	/**
	 * SearchResultListInfo（データ有り）コンストラクタ。
	 * @param searchNum 検索番号。
	 * @param isPrev 次頁/前頁判断。
	 * @param hitDataNum ヒットデータ数。
	 * @param continueFlg 一覧の続き情報有り/無し識別。
	 * @param searchResultData 検索結果データ。
	 */
	public SearchResultListInfo(int searchNum,boolean isPrev,int hitDataNum,boolean continueFlg,SearchResultData[] searchResultData){
		try	{
			ArgumentCheck ck = ArgumentCheck.getInstance();
			ck.check(0,0xffff,searchNum);
			ck.check(0,0xffff,hitDataNum);
			// With zero hits the array is not checked and may be null.
			if ( 0 != hitDataNum ) {
				ck.checkCount(searchResultData.length,hitDataNum);
			}
		} catch(java.lang.IllegalArgumentException ex){
			throw ex;
		}

		this.searchNum = searchNum;
		this.isPrev = isPrev;
		this.hitDataNum = hitDataNum;
		this.continueFlg = continueFlg;
		this.searchResultData = searchResultData;
	}

	/**
	 * 一覧の続き情報有り/無し識別を取得します。
	 * @return 一覧の続き情報有り/無し識別。
	 */
	public boolean getContinueFlg() {
		return continueFlg;
	}
	/**
	 * ヒットデータ数を取得します。
	 * @return ヒットデータ数。
	 */
	public int getHitDataNum() {
		return hitDataNum;
	}

	/**
	 * 検索結果データを取得します。 [設定している値のインデックス(個数) 0Base]
	 * @param num インデックスデータ。
	 * @return 検索結果データ。
	 */
	public SearchResultData getHitDataNumSearchResultData(int num) {
		try {
			ArgumentCheck ck = ArgumentCheck.getInstance();
			// With the zero-hit constructor searchResultData is null, so this throws
			// NullPointerException rather than IllegalArgumentException.
			ck.checkCountFn(searchResultData.length, num);
		} catch (java.lang.IllegalArgumentException e) {
			throw e;
		}

		return searchResultData[num];
	}

	/**
	 * 次頁/前頁判断を取得します。
	 * @return 次頁/前頁判断。
	 */
	public boolean getIsPrev(){
		return isPrev;
	}

	/**
	 * 検索番号を取得します。
	 * @return 検索番号。
	 */
	public int getSearchNum(){
		return searchNum;
	}

	/**
	 * 検索結果データを取得します。 [設定している値の配列]
	 * @return 検索結果データ。
	 */
	public SearchResultData[] getSearchResultData() {
		return searchResultData;
	}

}
