/*
 * Ids shared by menu items and host callbacks: values 0 to 4, plus the ITEM constants 10 to 14 and
 * 20 to 24.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニュー操作において使用する定数の定義です。<br>
 *
 */
public interface MenuConstants {
	int MENU_BACK = 0;

	int MENU_SEARCH = 1;

	int MENU_EXTRA = 2;

	int MENU_OPTION = 3;

	int MENU_EXCHANGE = 4;

	int ITEM_ONE = 10;

	int ITEM_TWO = 11;

	int ITEM_THREE = 12;

	int ITEM_FOUR = 13;

	int ITEM_FIVE = 14;

	int ITEM_SIX = 20;

	int ITEM_SEVEN = 21;

	int ITEM_EIGHT = 22;

	int ITEM_NINE = 23;

	int ITEM_TEN = 24;
}
