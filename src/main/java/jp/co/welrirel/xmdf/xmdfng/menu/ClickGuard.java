package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

/**
 * 本クラスは、メニュー表示中やホスト側がメニュー表示を抑止している場合に、
 * クリックイベント通知を無視するクラスです。<br>
 *
 */
public class ClickGuard implements View.OnClickListener {
	private View.OnClickListener delegate;

	/**
	 * クリックイベントリスナーのインスタンスを指定するコンストラクタです。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * button.setOnClickListener(new ClickGuard(testClickListener));
	 * </pre></code></div>
	 *
	 * @param delegate View.OnClickListener を実装したインスタンス
	 */
	public ClickGuard(View.OnClickListener delegate) {
		this.delegate = delegate;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (!MenuManager.getInstance().isMenuOpen()
		        && !MenuManager.getInstance().isBlockedByHost()) {
			// The delegate runs before the lock, so the same tap cannot also open the menu.
			delegate.onClick(v);
			MenuManager.getInstance().openMenuPanel();
		}
	}
}
