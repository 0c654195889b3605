package jp.co.welrirel.android.xmdf;

/**
 * searchAllメソッドの実行結果を取得するためのクラスです。
 */
public class SearchAllListInfo {
	/**
	 * 検索単語。
	 */
	private String searchedWord;
	/**
	 * ヒット件数。
	 */
	private int hitCount;
	/**
	 * ドキュメント全体のXML文字列。
	 */
	private String xmlString;
	/**
	 * 検索処理結果文字列。
	 */
	
	private String resultString[];
	/**
	 * 検索文字フローID。
	 */
	private long flowID[];
	/**
	 * 検索文字ブロックNO。
	 */
	private int blockNo[];
	/**
	 * Pタグに付与されたカスタムパラメータ。
	 */
	private String paramString[];


	/**
	 * デフォルトコンストラクタ。
	 */

	public SearchAllListInfo(){

	}

	/**
	 * SearchAllListInfoコンストラクタ。
	 * @param searchedWord 検索単語。
	 * @param hitCount ヒット件数。
	 * @param xmlString ドキュメント全体のXML文字列。
	 * @param resultString 処理結果文字列。
	 * @param flowID 文字フローID。
	 * @param blockNo 文字ブロックNO。
	 * @param paramString Pタグに付与されたカスタムパラメータ。
	 */
	public SearchAllListInfo(
									String searchedWord,
									int hitCount,
									String xmlString,
									String resultString[],
									long flowID[],
									int blockNo[],
									String paramString[] ){
		// 引数チェック
		try	{
			// hitCount must be 0..32767. When it is 0 the arrays are not checked at all and may be
			// null.
			ArgumentCheck	argcheck = ArgumentCheck.getInstance();
			argcheck.check(0,32767,hitCount);
			if ( hitCount != 0 ) {
				// Each result array must match hitCount in length. For example, hitCount 3 needs
				// three result strings, three flow IDs, three block numbers and three params.
				argcheck.checkCount(resultString.length,hitCount);
				if ( (argcheck.checkCount(flowID.length, hitCount)) ) {
					// Flow IDs are range-checked only when the count check returns true; each must
					// fit in unsigned 32 bits.
					argcheck.check(0L,0xffffffffL,flowID);
				}
				if ( (argcheck.checkCount(blockNo.length, hitCount)) ) {
					// Block numbers must each fit in 0..0xFFFF.
					argcheck.check(0,0xffff,blockNo);
				}
				argcheck.checkCount(paramString.length,hitCount);
			}
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}
		
		this.searchedWord	= searchedWord;
		this.hitCount		= hitCount;
		this.xmlString		= xmlString;
		this.resultString	= resultString;
		this.flowID			= flowID;
		this.blockNo		= blockNo;
		this.paramString	= paramString;
	}
	/**
	 * 文字ブロックNOを取得します。
	 * @return 文字ブロックNO。
	 */
	public int[] getBlockNo() {
		return blockNo;
	}

	/**
	 * 検索文字FLOWIDを取得します。
	 * @return 検索文字FLOWID。
	 */
	public long[] getFlowID() {
		return flowID;
	}

	/**
	 * ヒット件数を取得します。
	 * @return ヒット件数。
	 */
	public int getHitCount() {
		return hitCount;
	}

	/**
	 * 文字ブロックNOを取得します。
	 * @param arrayIndex 配列INDEX
	 * @return 文字ブロックNO。
	 */
	public int getHitDataBlockNo(int arrayIndex) {
		// 引数チェック
		try	{
			ArgumentCheck	argCheck = ArgumentCheck.getInstance();
			// The index is bounded by the array's actual length, not by hitCount. If hitCount was
			// 0 and blockNo is null, reading length throws NullPointerException.
			argCheck.checkCountFn(this.blockNo.length,arrayIndex);
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}
		return blockNo[arrayIndex];
	}

	/**
	 * 検索文字FLOWIDを取得します。
	 * @param arrayIndex 配列INDEX
	 * @return 検索文字FLOWID。
	 */
	public long getHitDataFlowID(int arrayIndex) {
		// 引数チェック
		try	{
			ArgumentCheck	argCheck = ArgumentCheck.getInstance();
			argCheck.checkCountFn(this.flowID.length,arrayIndex);
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}
		return flowID[arrayIndex];
	}

	/**
	 * Pタグに付与されたカスタムパラメータを取得します。
	 * @param arrayIndex 配列INDEX
	 * @return カスタムパラメータ。
	 */
	public String getHitDataParamString(int arrayIndex) {
		// 引数チェック
		try	{
			ArgumentCheck	argCheck = ArgumentCheck.getInstance();
			argCheck.checkCountFn(this.paramString.length,arrayIndex);
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}
		return paramString[arrayIndex];
	}

	/**
	 * 検索処理結果文字列を取得します。
	 * @param arrayIndex 配列INDEX
	 * @return 検索処理結果文字列。
	 */
	public String getHitDataResultString(int arrayIndex) {
		// 引数チェック
		try	{
			ArgumentCheck	argCheck = ArgumentCheck.getInstance();
			argCheck.checkCountFn(this.resultString.length,arrayIndex);
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}
		return resultString[arrayIndex];
	}

	/**
	 * 検索単語を取得します。
	 * @return 検索単語。
	 */
	public String getSearchedWord() {
		return searchedWord;
	}

	/**
	 * ドキュメント全体のXML文字列を取得します。
	 * @return ドキュメント全体のXML文字列。
	 */
	public String getXmlString() {
		return xmlString;
	}
}
