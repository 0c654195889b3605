package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * ショートカットアイコンの設定を操作するためのクラス。
 */
public class ShortcutIconConfig {
	
	/** アイコン配置場所の決定において、優先順位をデフォルトのものに戻すかのフラグ */
	boolean useDefaultOrder = true;
	
	/** 渡された矩形による制約を緩めるための外向きマージン */
	int margin = 40;
	
	/** クリック動作が有効かを保持するフラグ */
	private boolean clickable = true;
	
	/**
	 * コンストラクタ。
	 */
	public ShortcutIconConfig() {
		super();
	}
	
	/**
	 * コンストラクタ。
	 * @param useDefaultOrder デフォルトの順序を使うかどうか
	 */
	public ShortcutIconConfig(final boolean useDefaultOrder) {
		super();
		this.useDefaultOrder = useDefaultOrder;
	}

	/**
	 * ボタン表示の際の外側のマージンを設定する。
	 * @param margin マージンの値。初期値は40。
	 */
	public final void setMargin(final int margin) {
		this.margin = margin;
	}
	
	/**
	 * 位置決定に使用する順序を設定する。
	 * @param useDefaultOrder デフォルトの順序を使う場合は{@code true}
	 */
	public final void setUseDefaultOrder(final boolean useDefaultOrder) {
		this.useDefaultOrder = useDefaultOrder;
	}
	
	/**
	 * クリック可能かどうかを返す。
	 * @return クリック可能な場合は、{@code true}
	 */
	public boolean isClickable() {
		return clickable;
	}

	/**
	 * クリック可能かを設定する。
	 * @param clickable クリック可能かを保持するフラグ。
	 */
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

}
