package jp.co.welrirel.android.xmdf;

/**
 * マージン値.
 */
public class LtxMarginSizeInfo {

    private int margin;

    /**
     * コンストラクタ.
     *
     * @param margin マージン
     */
    public LtxMarginSizeInfo(int margin) {
        this.margin = margin;
    }
}
