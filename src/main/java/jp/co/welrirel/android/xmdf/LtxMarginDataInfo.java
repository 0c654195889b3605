package jp.co.welrirel.android.xmdf;

/**
 * マージン値のリスト.
 */
public class LtxMarginDataInfo {

    private LtxMarginSizeInfo[] margin;

    private int index;

    /**
     * コンストラクタ.
     *
     * @param margin マージン値
     * @param index 選択中のインデックス
     */
    public LtxMarginDataInfo(LtxMarginSizeInfo[] margin, int index) {
        this.margin = margin;
        this.index = index;
    }
}
