package jp.co.welrirel.android.xmdf;

/**
 * バイブレーション要求情報.
 */
public class VibrationRequestInfo {
}
