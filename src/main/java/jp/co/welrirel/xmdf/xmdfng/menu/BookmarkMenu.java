/*
 * Builds a dialog that lists one selectable row per bookmark level from BookmarkControl, marking
 * the levels already used by the given bookmarks as selected. Rows are kept both in an array,
 * which feeds the adapter in list order, and in a map keyed by level ID, which every check-state
 * update goes through. An update only flips a row's selected flag and sets changed; show() pushes
 * pending changes to the adapter before the dialog appears.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.uiparts.dialog.CustomDialog;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkItem;
import jp.co.welrirel.xmdf.xmdfng.util.ColorEntry;

/** しおりメニュー */
public class BookmarkMenu extends CustomDialog {

	/** 選択状態をより下位のメニューに伝える */
	MenuItemCheckListener selectionListener;

	/** 全アイテム */
	private MenuItemData[] items;

	/** ID毎の表示状態 */
	private HashMap itemsById = new HashMap();

	/** 表示内容の変化 */
	private boolean changed;

	private MenuItemAdapter adapter;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public BookmarkMenu(final Context context, final ArrayList markList) {
		super(context);

		final ListView popup = new ListView(context);
		popup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A transparent cache color hint keeps the list from painting a solid background while it
		// scrolls.
		popup.setCacheColorHint(0);

		// 項目を生成してセット
		items = new MenuItemData[BookmarkControl.LIST_SIZE];
		for (int i = 0; i < BookmarkControl.LIST_SIZE; i++) {
			// EMPTY_LIST holds Integer level IDs, and the same boxed value becomes the map key, so
			// int lookups in setBookmarkChecked match through autoboxing.
			int id = ((Integer)BookmarkControl.EMPTY_LIST.get(i)).intValue();
			ColorEntry colorEntry = BookmarkControl.getColorForLevel(id);
			items[i] = new MenuItemData(
					id,
					colorEntry.getLabel(),
					colorEntry.getColor(),
					colorEntry.getIcon(),
					colorEntry.getSelectedIcon());
			itemsById.put(BookmarkControl.EMPTY_LIST.get(i), items[i]);
		}

		// Each bookmark's color is mapped back to its level and that row is checked; a level seen
		// twice is a no-op the second time, and a level with no row is ignored because the map
		// lookup yields null.
		for (Iterator iterator = markList.iterator(); iterator.hasNext(); setBookmarkChecked(
				BookmarkControl.getLevelColor(((BookmarkItem) iterator.next())
						.getColor()), true))
			;

		adapter = new MenuItemAdapter(context, items);
		popup.setAdapter(adapter);

		popup.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popup.setOnItemClickListener(new PopupItemClickListener(this));

		setView(wrapper);
	}

	/**
	 * 指定IDのチェック状態を設定する
	 * @param markId ID
	 * @param checked チェック状態
	 */
	private void setBookmarkChecked(int markId, boolean checked) {
		final MenuItemData markItem = (MenuItemData) itemsById.get(markId);
		applyChecked(markItem, checked);
	}

	/**
	 * 項目のチェック状態を更新する(表示への反映は次の show() の際)
	 * @param markId ID
	 * @param checked チェック状態
	 */
	void startUpdateBookmarkThread(final int markId, final boolean checked) {
		setBookmarkChecked(markId, checked);
	}

	/**
	 * アイテムのチェック状態を変更する
	 * @param item アイテム
	 * @param checked チェック状態
	 */
	private void applyChecked(final MenuItemData item, final boolean checked) {
		if (item != null) {
			if (item.isSelected() != checked) {
				item.setSelected(checked);
				changed = true;
				// 表示への反映は show() の際に行う
			}
		}
	}

	/**
	 * 表示項目数を取得する
	 * @return 表示項目数
	 */
	public int getCount() {
		return items.length;
	}

	/**
	 * 選択状態の変化を通知するリスナを設定する。
	 * @param listener リスナ
	 */
	public void setSelectionListener(MenuItemCheckListener listener) {
		selectionListener = listener;
	}

	/**
	 * メニューを表示する
	 */
	@Override
	public void show() {
		// The constructor leaves changed true when it altered any row's state, so the first show()
		// also refreshes the adapter.
		if (changed) {
			adapter.notifyDataSetChanged();
			changed = false;
		}
		super.show();
	}
}
