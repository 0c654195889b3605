package jp.co.welrirel.android.xmdf;

/**
 * 全文検索結果用データを保持します。
 */
public class SearchResultData {
	/**
	 * 結果文字列。
	 */
	private String resultString;
	/**
	 * 文字フローID。
	 */
	private long flowID;
	/**
	 * 文字インデックス。
	 */
	private long charID;
	/**
	 * 文字ブロックNO。
	 */
	private int blockNo;

	/**
	 * SearchResultDataコンストラクタ。
	 * @param resultString 結果文字列。
	 * @param flowID 文字フローID。
	 * @param charID 文字インデックス。
	 * @param blockNo 文字ブロックNO。
	 */
	public SearchResultData(String resultString, long flowID, long charID,int blockNo){
		// 引数チェック
		try	{
			ArgumentCheck	argcheck = ArgumentCheck.getInstance();
			// The flow ID and the char ID must each fit in unsigned 32 bits, so they are held in
			// long.
			argcheck.check(0L,0xffffffffL,flowID);
			argcheck.check(0L,0xffffffffL,charID);
			// The block number is limited to 0..0xFFFF. The result string is not checked and may
			// be null.
			argcheck.check(0,0xffff,blockNo);
		}
		catch( java.lang.IllegalArgumentException	ex )
		{
			throw ex;
		}

		this.resultString = resultString;
		this.flowID = flowID;
		this.charID = charID;
		this.blockNo = blockNo;
	}

	/**
	 * 文字ブロックNOを取得します。
	 * @return 文字ブロックNO。
	 */
	public int getBlockNo() {
		return blockNo;
	}

	/**
	 * 文字インデックスを取得します。
	 * @return 文字インデックス。
	 */
	public long getCharID() {
		return charID;
	}

	/**
	 * 文字フローIDを取得します。
	 * @return 文字フローID。
	 */
	public long getFlowID() {
		return flowID;
	}

	/**
	 * 結果文字列を取得します。
	 * @return 結果文字列。
	 */
	public String getResultString() {
		return resultString;
	}

}
