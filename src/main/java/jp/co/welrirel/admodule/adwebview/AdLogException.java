/*
 * Checked exception that AdBaseWebView.writeLog throws when a log entry cannot be written.
 */
package jp.co.welrirel.admodule.adwebview;

/**
 * ログ書き込みの失敗を表現するための例外クラス
 *
 */
public final class AdLogException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 *
	 */
	public AdLogException(String message) {
		super(message);
	}

}
