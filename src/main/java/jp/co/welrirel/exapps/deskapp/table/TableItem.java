/*
 * Table item type: a BasicItem that adds only a log tag.
 */
package jp.co.welrirel.exapps.deskapp.table;

import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;

/**
 * テーブル(アイテム一覧画面)のアイテムクラス
 */
public class TableItem extends BasicItem {

	private static final String TAG = "TableItem";

}
