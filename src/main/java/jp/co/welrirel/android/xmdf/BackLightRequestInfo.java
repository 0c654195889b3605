package jp.co.welrirel.android.xmdf;

/**
 * バックライト要求情報.
 */
public class BackLightRequestInfo {
}
