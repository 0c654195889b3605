/*
 * Immutable holder of one bookmark color's key and four resource ids, all fixed in the
 * constructor. getLabel returns selectedIconRes and getColor returns listIconRes. getIcon and
 * getSelectedIcon both return textRes, so the checked and unchecked items show the same text
 * resource. getIconResId returns iconRes.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * しおり色1件分のリソース(アイコン、選択時アイコン、一覧用アイコン、色名)。
 * BookmarkMenu は getLabel, getColor, getIcon, getSelectedIcon の順に
 * MenuItemData(選択時アイコン, アイコン, 選択時文字列, 文字列) へ渡します。
 */
public class ColorEntry {
	private final int key;
	private final int iconRes;
	private final int selectedIconRes;
	private final int listIconRes;
	private final int textRes;

	public ColorEntry(int key, int iconRes, int selectedIconRes, int listIconRes, int textRes) {
		this.key = key;
		this.iconRes = iconRes;
		this.selectedIconRes = selectedIconRes;
		this.listIconRes = listIconRes;
		this.textRes = textRes;
	}

	public int getKey() {
		return key;
	}

	/** しおりアイコン表示用の画像 */
	public int getIconResId() {
		return iconRes;
	}

	/** 一覧でチェックされた項目の画像 */
	public int getLabel() {
		return selectedIconRes;
	}

	/** 一覧の項目の画像 */
	public int getColor() {
		return listIconRes;
	}

	/** 一覧でチェックされた項目の色名 */
	public int getIcon() {
		return textRes;
	}

	/** 一覧の項目の色名 */
	public int getSelectedIcon() {
		return textRes;
	}
}
