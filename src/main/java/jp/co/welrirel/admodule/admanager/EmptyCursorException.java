package jp.co.welrirel.admodule.admanager;

/**
 * カーソルが空の場合に投げられる例外
 */
public final class EmptyCursorException extends Exception {

	/** シリアルバージョン */
	private static final long serialVersionUID = 2L;

	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public EmptyCursorException(final String msg) {
		super(msg);
	}
}
