package jp.co.welrirel.android.xmdf.app;

/**
 * One row of the dictionary search list: a result string with its position in the book, or a
 * header row that names a book.
 */
public class GaijiListData {

    /** 結果文字列 */
    private String mResultString = null;

    /** ファイル名 */
    private String mFileName = null;

    /** フローID */
    private long mFlowID = 0;

    /** ブロック番号 */
    private int mBlockNo = 0;

    /** テーブル番号 */
    private int mTableNum = 0;

    /** 追加ID */
    private int mAddId = 0;

    /** 見出し項目か否か */
    private boolean mIsHeadItem = false;

    public String getResultString() {
        return mResultString;
    }

    public void setResultString(String resultString) {
        mResultString = resultString;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public long getFlowID() {
        return mFlowID;
    }

    public void setFlowID(long flowID) {
        mFlowID = flowID;
    }

    public int getBlockNo() {
        return mBlockNo;
    }

    public void setBlockNo(int blockNo) {
        mBlockNo = blockNo;
    }

    public void setTableNum(int tableNum) {
        mTableNum = tableNum;
    }

    public int getAddId() {
        return mAddId;
    }

    public void setAddId(int addId) {
        mAddId = addId;
    }

    public boolean isHeadItem() {
        return mIsHeadItem;
    }

    public void setIsHeadItem(boolean isHeadItem) {
        mIsHeadItem = isHeadItem;
    }
}
