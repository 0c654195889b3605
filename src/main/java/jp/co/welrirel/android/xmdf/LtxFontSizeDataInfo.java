package jp.co.welrirel.android.xmdf;

/**
 * 変換後のフォントサイズ.
 */
public class LtxFontSizeDataInfo {
}
