package jp.co.welrirel.android.xmdf;

/**
 * 音声再生要求情報.
 */
public class SoundControlCommandInfo {
}
