package jp.co.welrirel.android.xmdf;

/**
 * 行間値.
 */
public class LtxLinePitchSizeInfo {

    private int horizontalPitch;

    private int verticalPitch;

    private int horizontalRate;

    private int verticalRate;

    /**
     * コンストラクタ.
     *
     * @param horizontalPitch 横書きの行間
     * @param verticalPitch 縦書きの行間
     * @param horizontalRate 横書きの行間率
     * @param verticalRate 縦書きの行間率
     */
    public LtxLinePitchSizeInfo(int horizontalPitch, int verticalPitch,
            int horizontalRate, int verticalRate) {
        this.horizontalPitch = horizontalPitch;
        this.verticalPitch = verticalPitch;
        this.horizontalRate = horizontalRate;
        this.verticalRate = verticalRate;
    }
}
