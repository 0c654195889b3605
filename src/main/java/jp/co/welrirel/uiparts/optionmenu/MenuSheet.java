package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * One page of the option menu (root of the sheet layout); it holds the views of its 5 slots in
 * order, a disabled blank item standing in each empty slot.
 */
public class MenuSheet extends LinearLayout {

	/**
	 * number of slots of a sheet.
	 */
	private static final int SLOTS = 5;

	public MenuSheet(Context context) {
		super(context);
	}

	public MenuSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * each slot takes an equal share of the sheet's width, whatever width its item asks for (items
	 * come as WRAP_CONTENT, and an item's layout root loses its width in MenuItemView).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, new LinearLayout.LayoutParams(0, params.height, 1f));
	}

	/**
	 * fill the sheet with the items of its slots.
	 * @param index : the page number of this sheet.
	 * @param listener : the click listener given to the items, or null.
	 * @param slotOccupied : 1 for each slot that holds an item.
	 * @param items : the items by slot index.
	 * @param itemLayoutId : the resource id of layout file of an item.
	 */
	public void initialize(int index, ItemSelectListener listener, int[] slotOccupied,
			HashMap items, int itemLayoutId) {
		removeAllViews();
		for (int order = 0; order < SLOTS; ++order) {
			int slot = index * SLOTS + order;
			OptionMenuItem item = null;
			if (slot < slotOccupied.length && slotOccupied[slot] == 1) {
				item = (OptionMenuItem) items.get(slot);
			}
			if (item == null) {
				item = new OptionMenuItem(getContext(), itemLayoutId);
				item.setId(-1);
				item.setClickListener(null);
				item.setLabel("");
				item.setEnabled(false);
			}
			else if (listener != null) {
				item.setClickListener(listener);
			}
			LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			item.view.setLayoutParams(layoutParams);
			addView(item.view, order);
		}
	}
}
