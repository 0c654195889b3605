/*
 * Gives every caller the same static, initially empty array of menu item descriptions.
 */
package jp.co.welrirel.xmdf.xmdfng;

public class MenuItemHolder {

	private static MenuItemInfo[] items = new MenuItemInfo[0];

	public static MenuItemInfo[] getItems() {
		return items;
	}
}
