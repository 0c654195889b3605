/*
 * Empty table item: a shared placeholder for unfilled model slots.
 */
package jp.co.welrirel.exapps.deskapp.table;

/**
 * テーブル(アイテム一覧画面)の空アイテムクラス<br>
 */
public class TableEmptyItem extends TableItem {
	TableEmptyItem(){
	}
}
