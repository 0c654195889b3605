package jp.co.welrirel.bsfw.serversync.apis;

/**
 * Decides whether a given code passes. CodeFilterHolder holds one of these.
 */
public abstract class IntFilter {
	/**
	 * コードがフィルタを通過するかどうかを返す。
	 * @param code コード
	 * @return 	通過する場合は true、しない場合は false
	 */
	public abstract boolean isAllowed(int code);
}
