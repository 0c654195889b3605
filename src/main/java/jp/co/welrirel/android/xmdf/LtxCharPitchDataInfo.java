package jp.co.welrirel.android.xmdf;

/**
 * 文字間値のリスト.
 */
public class LtxCharPitchDataInfo {

    /** 文字間値. */
    private int[] charPitch;

    /** 選択中のインデックス. */
    private int index;

    /**
     * コンストラクタ.
     *
     * @param charPitch 文字間値
     * @param index 選択中のインデックス
     */
    public LtxCharPitchDataInfo(int[] charPitch, int index) {
        this.charPitch = charPitch;
        this.index = index;
    }
}
