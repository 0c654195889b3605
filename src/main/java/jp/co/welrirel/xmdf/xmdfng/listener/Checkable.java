package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * チェック状態と値を持つものに所持させます。
 */
public interface Checkable {

	/**
	 * チェック状態を判定します。
	 * @return true = チェックあり。false=なし
	 */
	public abstract boolean isChecked();

	/**
	 * 値を取得します。
	 * @return 値
	 */
	public abstract int getValue();
}
