package jp.co.welrirel.android.xmdf;

/**
 * 行間値のリスト.
 */
public class LtxLinePitchDataInfo {

    private LtxLinePitchSizeInfo[] linePitch;

    private int index;

    private int minRate;

    private int stepRate;

    /**
     * コンストラクタ.
     *
     * @param linePitch 行間値
     * @param index 選択中のインデックス
     * @param minRate 率1
     * @param stepRate 率2
     */
    public LtxLinePitchDataInfo(LtxLinePitchSizeInfo[] linePitch, int index,
            int minRate, int stepRate) {
        this.linePitch = linePitch;
        this.index = index;
        this.minRate = minRate;
        this.stepRate = stepRate;
    }
}
