/*
 * Checked exception with a message, thrown for rejected configuration values and for provider read
 * or write failures.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 * 広告設定ファイル入出力時に発生する例外です。<br>
 */
public final class AdCodeException extends Exception {

	/** シリアルバージョンUID */
	private static final long SERIAL_VERSION_UID = 1L;

	/**
	 * コンストラクタです。<br>
	 */
	public AdCodeException(final String msg) {
		super(msg);
	}
}
