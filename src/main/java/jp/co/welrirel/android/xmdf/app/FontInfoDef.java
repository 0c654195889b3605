package jp.co.welrirel.android.xmdf.app;

/**
 * フォント情報の定義.
 */
public class FontInfoDef {

    /**
     * 実数のサイズを四捨五入して整数にする.
     * @param value 実数のサイズ
     * @return 整数のサイズ
     */
    public static int FloatToInt(float value) {
        return Math.round(value);
    }
}
