package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * タイトルバーのイベントを通知するためのリスナ。
 */
interface TitleBarEventListener {
	
	/**
	 * 閉じるボタンが押された際に呼び出される。
	 */
	void onClosePressed();

	/**
	 * メニューボタンが押された際に呼び出される。
	 * @return イベントを処理した場合は{@code true}
	 */
	boolean onMenuPressed();
	
	/**
	 * 戻るボタンが押された際に呼び出される。
	 * @return イベントを処理した場合は{@code true}
	 */
	boolean onBackPressed();

	/**
	 * タイトルバーが非表示になった際に呼び出される。
	 */
	void onHidden();
	
	/**
	 * モード変更が可能かを知らせる。
	 * @return モード変更が可能な場合は{@code true}
	 */
	boolean canSwitchMode();
}
