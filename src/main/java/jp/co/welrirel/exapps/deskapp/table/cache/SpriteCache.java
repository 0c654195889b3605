/*
 * Keeps a table's items in an index-addressed list, with column, row, page and focus index ranges,
 * and drives their per-frame updates. Each range uses (-1, -1) for unset, as reset writes it and
 * isFocusRangeEmpty tests it. Slots are filled lazily through the overridable createItem, cleared
 * by removeItem, and released into a RingBuffer of 100 by releaseAll. updateSprites advances every
 * non-null item and fires the idle callback when animation ends, while data-set events go to the
 * ItemListener.
 */
package jp.co.welrirel.exapps.deskapp.table.cache;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.ItemListener;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.RingBuffer;

public class SpriteCache implements DataSetListener {
	private static final int POOL_SIZE = 100;
	private final Range columnRange = new Range();
	private final Range rowRange = new Range();
	private final Range pageRange = new Range();
	private final Range focusRange = new Range();
	/**
	 * Capacity only: the list starts empty, and get and set need an index below its current size.
	 */
	protected List items = new ArrayList(400);
	protected RingBuffer pool;
	protected ItemListener listener;
	private boolean wasActive = false;
	private Callback idleListener;

	public SpriteCache() {
		// reset touches only the ranges and items, so it can run before pool exists.
		reset();
		pool = new RingBuffer(100);
	}

	private List getItems() {
		return items;
	}

	public int getRangeBound(int bound) {
		int i = 0;
		// 0 and 1 give the column range's min and max, 2 its integer midpoint (3 and 8 give 5),
		// any other value 0.
		switch(bound) {
			case 0:
				i = getColumnRange().getMin();
				break;

			case 1:
				i = getColumnRange().getMax();
				break;

			case 2:
				i = (getColumnRange().getMin() + getColumnRange().getMax()) / 2;
				break;
		}
		return i;
	}

	public void reset() {
		columnRange.set(-1, -1);
		rowRange.set(-1, -1);
		pageRange.set(-1, -1);
		focusRange.set(-1, -1);
		items.clear();
	}

	public void setPageRange(int begin, int end) {
		pageRange.set(begin, end);
	}

	public void setItems(List list) {
		// Under the items lock, every slot is nulled first, then non-null entries of list fill the
		// same positions, so nulls in list leave their slots empty.
		synchronized(items) {
			for(int i = 0; i < items.size(); i++) {
				items.set(i, null);
			}

			int i = list.size();

			for(int j = 0; j < i; j++) {
				BasicItem item = (BasicItem)list.get(j);
				if(item != null) {
					items.set(j, item);
				}
			}
		}
	}

	public void setListener(ItemListener itemlistener) {
		listener = itemlistener;
	}

	public void setIdleListener(Callback callback) {
		idleListener = callback;
	}

	@Override
	public void onDataChanged(DataLoader dataloader, boolean reset) {
		if(listener != null) {
			listener.onItemAction(dataloader, 0, reset);
		}
	}

	public boolean updateSprites(float scale, long time) {
		boolean active = false;
		// Each non-null item gets the new scale before its update, and active is true if any item
		// reports it is still changing.
		for(int idx = 0; idx < items.size(); idx++) {
			BasicItem item = (BasicItem)items.get(idx);
			if(item != null) {
				item.onScaleChanged(scale);
				active |= item.update(time);
			}
		}
		// notify once when every sprite has stopped animating
		if(wasActive && !active) {
			if(idleListener != null) {
				idleListener.run();
			}
		}
		// Previous result for the next transition check: active, active, idle fires the callback
		// once, and a further idle call does not.
		wasActive = active;
		return active;
	}

	public Range getPageRange() {
		return pageRange;
	}

	public BasicItem getItem(int index) {
		return (BasicItem)items.get(index);
	}

	public void setColumnRange(int begin, int end) {
		columnRange.set(begin, end);
	}

	public Range getColumnRange() {
		return columnRange;
	}

	protected BasicItem createItem(int idx) {
		return new BasicItem();
	}

	public void setRowRange(int begin, int end) {
		rowRange.set(begin, end);
	}

	public Range getRowRange() {
		return rowRange;
	}

	/**
	 * Stores the created item, so later calls return the same instance until removeItem or
	 * releaseAll clears the slot.
	 */
	public BasicItem getOrCreateItem(int index) {
		BasicItem item = (BasicItem)items.get(index);
		if(item == null) {
			item = createItem(index);
			items.set(index, item);
		}
		return item;
	}

	public void setFocusRange(int begin, int end) {
		focusRange.set(begin, end);
	}

	public Range getFocusRange() {
		return focusRange;
	}

	protected boolean removeItem(int index) {
		items.set(index, null);
		return true;
	}

	// true when no focus range is set
	public boolean isFocusRangeEmpty() {
		return focusRange.getMin() == -1 && focusRange.getMax() == -1;
	}

	public void releaseAll() {
		synchronized(items) {
			for(int i = 0; i < items.size(); i++) {
				BasicItem item = (BasicItem)items.get(i);
				if(item != null) {
					// Each item's state is reset before it enters the pool; the list keeps its
					// size with every slot null.
					item.resetState();
					pool.push(item);
				}
				items.set(i, null);
			}

		}
	}

	public void onAnimationDone() {
	}

	public void refresh() {
		// Passes a copy of items to setItems so that its first pass does not null the list it then
		// copies from.
		setItems(new ArrayList(items));
	}

	@Override
	public void onReset() {
		if(listener != null) {
			listener.onCancel();
		}
	}
}
