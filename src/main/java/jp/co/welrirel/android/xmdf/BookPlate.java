package jp.co.welrirel.android.xmdf;

/**
 * Holds one plate (page) of an all-view book, as BookPlateDao reads it from the plate table.
 */
public class BookPlate {
    private int mID = 0;
    private int mPlatePageNo = 0;
    private int mOrientation = 0;
    private String mPlateRoot = null;
    private int mItemNum = 0;
    private int mItemEffectFlag = 0;
    private int mSpreadFlag = 0;
    private int mBackColor = 0;

    /**
     * 板IDの取得
     * @return 板ID
     */
    public int getID() {
        return mID;
    }

    /**
     * 板起点文字列の取得
     * @return 板起点文字列
     */
    public String getPlateRoot() {
        return mPlateRoot;
    }

    /**
     * 板IDの設定
     * @param id 板ID
     */
    public void setID(int id) {
        mID = id;
    }

    /**
     * 頁番号の設定
     * @param platePageNo 頁番号
     */
    public void setPlatePageNo(int platePageNo) {
        mPlatePageNo = platePageNo;
    }

    /**
     * 向きの設定
     * @param orientation 向き
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * 板起点文字列の設定
     * @param plateRoot 板起点文字列
     */
    public void setPlateRoot(String plateRoot) {
        mPlateRoot = plateRoot;
    }

    /**
     * 項目数の設定
     * @param itemNum 項目数
     */
    public void setItemNum(int itemNum) {
        mItemNum = itemNum;
    }

    /**
     * 項目エフェクトフラグの設定
     * @param itemEffectFlag 項目エフェクトフラグ
     */
    public void setItemEffectFlag(int itemEffectFlag) {
        mItemEffectFlag = itemEffectFlag;
    }

    /**
     * 見開きフラグの設定
     * @param spreadFlag 見開きフラグ
     */
    public void setSpreadFlag(int spreadFlag) {
        mSpreadFlag = spreadFlag;
    }

    /**
     * 背景色の設定
     * @param backColor 背景色
     */
    public void setBackColor(int backColor) {
        mBackColor = backColor;
    }
}
