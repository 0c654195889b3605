/*
 * Runs a deferred search by calling performSearch on the palet held by the given refresher.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

/**
 * 検索処理をあとで実行するタスク。
 */
class SearchTextPaletRefreshTask implements Runnable {

	final SearchTextPaletRefresher palet;
	
	SearchTextPaletRefreshTask(SearchTextPaletRefresher refresher) {
		this.palet = refresher;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		palet.palet.performSearch();
	}
}
