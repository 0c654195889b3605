package jp.co.welrirel.admodule.admanager;

/**
 * カーソルがnullの場合に投げられる例外
 */
public final class CursorNullException extends Exception {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public CursorNullException(final String msg) {
		super(msg);
	}
}
