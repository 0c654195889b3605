/*
 * Adapts a DataLoader to the SelectionController contract for one data type fixed at construction.
 * The constructor registers the item as the loader's listener for that type. Loader callbacks are
 * then forwarded to the single DataSetListener set through addDataListener. Most queries and
 * commands delegate to the inherited bookList with the type as the key, either fetching a DataSet
 * or queueing a numbered asynchronous operation.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoadListener;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;

public class DeskAppItem extends SelectionController implements DataLoadListener {
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOPPED = 2;
	/**
	 * Holds the last value given to selectIndex; getCount returns it unchanged.
	 */
	private int state;
	private DataSetListener listener;
	private boolean selected;
	/**
	 * Picks which of the loader's data sets and listener slot this item uses; the switches below
	 * handle 0, 1 and 2.
	 */
	private int type;

	public DeskAppItem(DataLoader dataLoader, int type2) {
		super(dataLoader);
		this.selected = false;
		this.type = type2;
		// Registering under this.type routes the loader's callbacks for this type to onDataUpdated
		// and onFinish.
		dataLoader.setListener(this.type, this);
	}

	@Override
	public void onFinish() {
		// listener is read without a null check here, so addDataListener must have run before the
		// loader finishes.
		this.listener.onReset();
	}

	@Override
	public void selectIndex(int index) {
		this.state = index;
	}

	public void setOffset(int offset, int tabIndex) {
		this.bookList.sortItems(offset, tabIndex);
	}

	@Override
	public void addDataListener(DataSetListener listener2) {
		this.listener = listener2;
	}

	@Override
	public void onDataUpdated(DataLoader dataLoader, boolean refreshItems) {
		// Updates that arrive before addDataListener is called are dropped.
		if (this.listener != null) {
			this.listener.onDataChanged(dataLoader, refreshItems);
		}
	}

	@Override
	public void setSelectable(boolean selectable) {
		this.selected = selectable;
	}

	@Override
	public void reload() {
		if (this.bookList != null) {
			this.bookList.shutdown();
		}
	}

	public PageInfo createInfo() {
		DataSet ds = null;
		// Only types 0 and 2 produce page info; type 1 or any other value leaves ds null and
		// returns null.
		if (this.type == 0) {
			ds = this.bookList.getDataSet(this.type);
		} else if (this.type == 2) {
			ds = this.bookList.getDataSet(this.type);
		}
		if (ds == null) {
			return null;
		}
		// The highlight flag is copied from the data set, and the other arguments are fixed.
		PageInfo info = new PageInfo(-1, ds.isHighlighted(), false, false,
				false);
		info.content = this.type;
		return info;
	}

	@Override
	public void setFocusIndex(int pos) {
		// Queues operation 1 with pos and -1 as arguments and the boxed type as key; every
		// sendCommand method follows this shape.
		this.bookList.runOperationAsync(1, pos, -1, new Integer(this.type));
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean hasItems() {
		return this.selected;
	}

	@Override
	public int getCount() {
		return this.state;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.bookList.runOperationAsync(2, pageSize, -1, new Integer(this.type));
	}

	@Override
	public DataLoader getBookList() {
		return this.bookList;
	}

	public void applyModeOffset(int offset) {
		int offsetID = 0;
		// Types 0, 1 and 2 map to the same id, and any other type falls back to 0, so type 5
		// selects item 0.
		switch (this.type) {
		case 0:
			offsetID = 0;
			break;
		case 1:
			offsetID = 1;
			break;
		case 2:
			offsetID = 2;
			break;
		}
		super.selectItem(offsetID, offsetID);
	}

	@Override
	public ContentInfo2 getThumbnail(int offset) {
		return this.bookList.getItem(offset, new Integer(this.type));
	}

	@Override
	public DataSet getSelectedItem() {
		DataSet ds = null;
		// Gives the same result as getFocusedItem: the type's data set, or null for a type outside
		// 0 to 2.
		switch (this.type) {
		case 0:
			ds = this.bookList.getDataSet(0);
			break;
		case 1:
			ds = this.bookList.getDataSet(1);
			break;
		case 2:
			ds = this.bookList.getDataSet(2);
			break;
		}
		return ds;
	}

	@Override
	public DataSet getFocusedItem() {
		DataSet ds = null;
		switch (this.type) {
		case 0:
			ds = this.bookList.getDataSet(0);
			break;
		case 1:
			ds = this.bookList.getDataSet(1);
			break;
		case 2:
			ds = this.bookList.getDataSet(2);
			break;
		}
		return ds;
	}

	public void sendCommandFour(int item) {
		this.bookList.runOperationAsync(4, item, -1, new Integer(this.type));
	}

	public void sendCommandZero(int keyCode) {
		this.bookList.runOperationAsync(0, keyCode, -1, new Integer(this.type));
	}

	public boolean isReady() {
		// Readiness is reported as the loader's sorting flag.
		return this.bookList.isSorting();
	}

	@Override
	public int getSelectedIndex() {
		int selectedIndex = 0;
		// Returns the type itself for 0 to 2 and 0 for any other type.
		switch (this.type) {
		case 0:
			selectedIndex = 0;
			break;
		case 1:
			selectedIndex = 1;
			break;
		case 2:
			selectedIndex = 2;
			break;
		}
		return selectedIndex;
	}

	public void sendCommandFive(int item) {
		this.bookList.runOperationAsync(5, item, -1, new Integer(this.type));
	}

	public int getType() {
		return type;
	}

	public void sendCommandSix(int item) {
		this.bookList.runOperationAsync(6, item, -1, new Integer(this.type));
	}
}
