package jp.co.welrirel.android.xmdf;

/**
 * 検索情報を設定するクラスです。
 */
public class SearchDisplayInfo {
	/**
	 * 指定なしです。
	 */
	public static final int XE_SEARCH_TYPE_NONE		= 0x0000;		// 0
	/**
	 * 通常です。
	 */
	public static final int XE_SEARCH_TYPE_NORMAL	= 0x0001;		// 1
	/**
	 * ワイルドカードです。
	 */
	public static final int XE_SEARCH_TYPE_WILDCARD	= 0x0002;		// 2
	/**
	 * 単語の入力位置直後に空白(切れ目)を検索します。
	 */
	public static final int XE_SEARCH_TYPE_BLANKWORD	= 0x0004;		// 4
	/**
	 * 単語の入力直後に空白(切れ目)を検索します。
	 */
	public static final int XE_SEARCH_TYPE_TAILWORD	= 0x0008;		// 8

	/**
	 * 入力エントリの数。
	 */
	private short inputRegionNum;
	/**
	 * フォーカスされている入力エントリのインデックス。
	 */

	private short focusIndex;
	/**
	 * 入力文字列。
	 */
	private String inputString;
	/**
	 * 入力データタイプリスト。
	 */
	private short  inputTypeList[];
	/**
	 * タグ名配列。
	 */
	private String tableNameList[];
	/**
	 * 検索タイプ。
	 */
	private short searchType;
	/**
	 * 文字フローID。
	 */
	private long flowID;
	/**
	 * エディットボックス左上X座標リスト。
	 */
	private short editBoxStartXList[];
	/**
	 * エディットボックス左上Y座標リスト。
	 */
	private short editBoxStartYList[];
	/**
	 * エディットボックス右下X座標リスト。
	 */
	private short editBoxEndXList[];
	/**
	 * エディットボックス右下Y座標リスト。
	 */
	private short editBoxEndYList[];
	/**
	 * 現在表示されている検索エントリページが最終ページかどうか。
	 */
	private boolean isDrawnSearchPageEnd;
	/**
	 * SearchDisplayInfoコンストラクタ。
	 * @param inputRegionNum 入力エントリの数。
	 * @param focusIndex フォーカスされている入力エントリのインデックス。
	 * @param inputString 入力文字列。
	 * @param inputTypeList 入力データタイプリスト。
	 * @param tableNameList タグ名配列。
	 * @param searchType 検索タイプ。
	 * @param flowID 文字フローID。
	 * @param editBoxStartXList エディットボックス左上X座標リスト。
	 * @param editBoxStartYList エディットボックス左上Y座標リスト。
	 * @param editBoxEndXList エディットボックス右下X座標リスト。
	 * @param editBoxEndYList エディットボックス右下Y座標リスト。
	 * @param isDrawnSearchPageEnd 現在表示されている検索エントリページが最終ページかどうか。
	 */
	public SearchDisplayInfo(
		short inputRegionNum,
		short focusIndex,
		String inputString,
		short inputTypeList[],
		String tableNameList[],
		short searchType,
		long flowID,
		short editBoxStartXList[],
		short editBoxStartYList[],
		short editBoxEndXList[],
		short editBoxEndYList[],
		boolean isDrawnSearchPageEnd) {
		// 引数チェック
		try {
			ArgumentCheck argcheck = ArgumentCheck.getInstance();
			// The entry count and the focus index are each limited to 0..255. focusIndex is not
			// compared against inputRegionNum.
			argcheck.check(0, 0xff, inputRegionNum);
			argcheck.check(0, 0xff, focusIndex);
			// Each per-entry type must be a non-NONE search type; NONE is not allowed here but is
			// allowed for the overall searchType below.
			if ((argcheck.checkCount(inputTypeList.length, inputRegionNum))) {
				int[] searchTypeInt = {
										XE_SEARCH_TYPE_NORMAL,
										XE_SEARCH_TYPE_WILDCARD,
										XE_SEARCH_TYPE_BLANKWORD,
										XE_SEARCH_TYPE_TAILWORD};
		         argcheck.checkflag(inputTypeList,searchTypeInt);
		    }
			// Every per-entry array is dereferenced for its length, so none may be null, even when
			// inputRegionNum is 0.
			argcheck.checkCount(tableNameList.length,inputRegionNum);
			int[] searchTypeInt = {	XE_SEARCH_TYPE_NONE,
									XE_SEARCH_TYPE_NORMAL,
									XE_SEARCH_TYPE_WILDCARD,
									XE_SEARCH_TYPE_BLANKWORD,
									XE_SEARCH_TYPE_TAILWORD };
			argcheck.checkflag(searchType,searchTypeInt);
			// The flow ID must be an unsigned 32-bit value.
			argcheck.check(0L,0xffffffffL,flowID);
			if ((argcheck.checkCount(editBoxStartXList.length, inputRegionNum))) {
				// Edit box coordinates are checked against 0..0xFFFF even though they are stored
				// in short, whose range is -32768..32767.
				argcheck.check(0,0xffff,editBoxStartXList);
			}
			if ((argcheck.checkCount(editBoxStartYList.length, inputRegionNum))) {
				argcheck.check(0,0xffff,editBoxStartYList);
			}
			if ((argcheck.checkCount(editBoxEndXList.length, inputRegionNum))) {
				argcheck.check(0,0xffff,editBoxEndXList);
			}
			if ((argcheck.checkCount(editBoxEndYList.length, inputRegionNum))) {
				argcheck.check(0,0xffff,editBoxEndYList);
			}
		} catch (java.lang.IllegalArgumentException ex) {
			throw ex;
		}

		this.inputRegionNum = inputRegionNum;
		this.focusIndex = focusIndex;
		this.inputString = inputString;
		this.inputTypeList = inputTypeList;
		this.tableNameList = tableNameList;
		this.searchType = searchType;
		this.flowID = flowID;
		this.editBoxStartXList = editBoxStartXList;
		this.editBoxStartYList = editBoxStartYList;
		this.editBoxEndXList = editBoxEndXList;
		this.editBoxEndYList = editBoxEndYList;
		this.isDrawnSearchPageEnd = isDrawnSearchPageEnd;
	}
	/**
	 * 全てのエントリフィールドの 矩形 右下X座標リストを取得します。
	 * @return 全てのエントリフィールドの 矩形 右下X座標リスト。
	 */
	public short[] getEditBoxEndXList() {
		return editBoxEndXList;
	}

	/**
	 * 全てのエントリフィールドの 矩形 右下Y座標リストを取得します。
	 * @return 全てのエントリフィールドの 矩形 右下Y座標リスト。
	 */
	public short[] getEditBoxEndYList() {
		return editBoxEndYList;
	}

	/**
	 * 全てのエントリフィールドの 矩形 左上X座標リストを取得します。
	 * @return 全てのエントリフィールドの 矩形 左上X座標リスト。
	 */
	public short[] getEditBoxStartXList() {
		return editBoxStartXList;
	}

	/**
	 * 全てのエントリフィールドの 矩形 左上Y座標リストを取得します。
	 * @return 全てのエントリフィールドの 矩形 左上Y座標リスト。
	 */
	public short[] getEditBoxStartYList() {
		return editBoxStartYList;
	}

	/**
	 * 文字フローIDを取得します。
	 * @return 文字フローID。
	 */
	public long getFlowID() {
		return flowID;
	}

	/**
	 * フォーカスされている入力エントリのインデックスを取得します。
	 * @return エントリリストでの番号。
	 */
	public short getFocusIndex() {
		return focusIndex;
	}

	/**
	 * 入力エントリの数を取得します。
	 * @return 入力エントリの数。
	 */
	public short getInputRegionNum() {
		return inputRegionNum;
	}

	/**
	 * 入力文字列を取得します。
	 * @return 入力文字列。
	 */
	public String getInputString() {
		return inputString;
	}

	/**
	 * 入力データタイプリストを取得します。
	 * @return 入力データタイプ。
	 */
	public short[] getInputTypeList() {
		return inputTypeList;
	}

	/**
	 * 現在表示されている検索エントリページが最終ページかどうかを取得します。
	 * @return 現在表示されている検索エントリページが最終ページかどうか。
	 */
	public boolean getIsDrawnSearchPageEnd() {
		return isDrawnSearchPageEnd;
	}

	/**
	 * 検索タイプを取得します。
	 * @return 検索方法の種別。
	 */
	public short getSearchType() {
		return searchType;
	}

	/**
	 * タグ名配列を取得します。
	 * @return タグ名。(番号+タグ名)
	 */
	public String[] getTableNameList() {
		return tableNameList;
	}
}
