package jp.co.welrirel.bsfw.serversync.apis;

/**
 * Thread-safe holder whose filter can be swapped at runtime. With no filter set, every code
 * passes.
 */
public class CodeFilterHolder {
	private IntFilter filter;

	private boolean defaultAllowed = true;

	public CodeFilterHolder() {

	}

	/**
	 * フィルタを設定した状態で作成する。
	 * @param filter	　新しく設定するフィルタ
	 */
	public CodeFilterHolder(IntFilter filter) {
		this.filter = filter;
	}

	/**
	 * カレントのフィルタを取得する。
	 * @return	カレントのフィルタ
	 */
	public synchronized IntFilter getFilter() {
		return filter;
	}

	/**
	 * フィルタを設定する。
	 * @param filter	　設定するフィルタ
	 */
	public synchronized void setFilter(IntFilter filter) {
		this.filter = filter;
	}

	/**
	 * コードがフィルタを通過するかどうかを返す。
	 * @param code コード
	 * @return 	通過する場合は true、しない場合は false
	 */
	public synchronized boolean isAllowed(int code) {
		// A null filter lets every code through, including codes no filter would allow.
		return filter == null ? defaultAllowed : filter.isAllowed(code);
	}
}
