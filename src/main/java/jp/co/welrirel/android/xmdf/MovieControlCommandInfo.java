package jp.co.welrirel.android.xmdf;

/**
 * 動画再生要求情報.
 */
public class MovieControlCommandInfo {
}
