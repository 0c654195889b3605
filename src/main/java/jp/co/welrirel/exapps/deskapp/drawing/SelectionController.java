/*
 * Tracks a selected index over a DataLoader of data sets and answers lookups against it. The
 * shared code reads sizes and items straight from the loader and treats -1 as no selection.
 * selectItem opens or closes a subscript on the loader. Subclasses provide loading, counting,
 * paging, focus and thumbnails.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import java.util.ArrayList;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;

public abstract class SelectionController {
	protected DataLoader bookList;
	/**
	 * -1 means nothing is selected, and hasSelection tests exactly this value.
	 */
	protected int selectedIndex = -1;
	
	public SelectionController(DataLoader list) {
	    bookList = list;
	}

	public abstract void reload();
	public abstract void refresh();
	public abstract void selectIndex(int indexCode);
	
 	public abstract boolean hasItems();
	public abstract int getCount();

    public boolean hasSelection() {
        return selectedIndex != -1;
    } 
    
    public ArrayList getSelectionList() {
        return null;
    }
    
	public int getItemCountAt(int index) {
	    
		//提供を受けるDataSetがnullの場合も
		DataSet ds = bookList.getDataSet(index);
		// A missing data set counts as 0 items rather than failing.
		return ds !=null ? ds.getSize() : 0;
	}
	
	/**
	 * Counts data sets, not items; items per set come from getItemCountAt.
	 */
	public int getTotalCount() {
	    return bookList.getDataSetCount();
	}

	public abstract void setPageSize(int size);
	public abstract void setSelectable(boolean selectable);
	
  public abstract void setFocusIndex(int focus);

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public abstract void addDataListener(DataSetListener listener);

  public abstract DataLoader getBookList();

  public abstract ContentInfo2 getThumbnail(int position);

  /**
   * getSelectedItem and getFocusedItem both read selectedIndex, so with no selection they pass -1
   * to the loader.
   */
  public DataSet getSelectedItem() {
    return (bookList.getDataSet(selectedIndex));
  }

  public DataSet getFocusedItem() {
    return (bookList.getDataSet(selectedIndex));
  }

  /**
   * A position of -1 closes the open subscript; any other value opens one at addr and position.
   */
  public void selectItem(int addr, int position) {
    if (position != -1) {
      bookList.openSubscript(addr, position);
    } else {
      bookList.closeSubscript();
    }
  }

  /**
   * addr picks the data set and position the item within it. A negative position or a missing set
   * yields null.
   */
  public DataItem findItem(int position, int addr) {
    DataItem result = null;
    if (position >= 0) {
      DataSet set = bookList.getDataSet(addr);
      if (set != null) {
        result = set.getItem(position);
      }
    }

    return result;
  }

  public DataSet getItem(int position) {
    return (bookList.getDataSet(position));
  }
}
