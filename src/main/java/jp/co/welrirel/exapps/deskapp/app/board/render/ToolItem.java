/*
 * Adapts a DataLoader to the SelectionController interface for one loader slot. It registers
 * itself as that slot's load listener and keeps a selected index. It forwards operations to the
 * loader asynchronously, each tagged with the selected index. Load events pass on to the single
 * DataSetListener set through addDataListener.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoadListener;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;

public class ToolItem extends SelectionController implements DataLoadListener {

  /**
   * STATE_A is the state refreshSelection passes to selectItem.
   */
  public static final int STATE_A = 3;
  public static final int STATE_B = 4;
  private DataSetListener dataListener;
  /**
   * Loader slot this item listens on; it is also the argument of setFocusIndex and setPageSize and
   * the area passed by getThumbnail.
   */
  private int slot;
  /**
   * Set only by selectIndex. As an int field it starts at 0, so getFocusedItem reads data set 0
   * until an index is chosen; -1 means no selection.
   */
  private int selectedIndex;
  public int itemIndex = -1;
  private boolean selectable = false;

  public ToolItem(DataLoader dataLoader, int slot0) {
    super(dataLoader);
    this.slot = slot0;
    // Registering for this slot makes the loader deliver onDataUpdated and onFinish here.
    dataLoader.setListener(this.slot, this);
  }

  @Override
  public void onFinish() {
    // There is no null check here, so addDataListener must be called before the loader finishes.
    dataListener.onReset();
  }

  @Override
  public void selectIndex(int index) {
    selectedIndex = index;
  }

  public void runOperation1(int op, int arg) {
    // Each runOperation variant queues the same call with a different leading code (0, 1, 2, 5 or
    // 6), always carrying the current selectedIndex and the boxed argument.
    bookList.runOperationAsync(1, op, selectedIndex, new Integer(arg));
  }

  public void runOperation2(int op, int arg) {
    bookList.runOperationAsync(2, op, selectedIndex, new Integer(arg));
  }

  @Override
  public int getItemCountAt(int index) {
    DataSet dataSet = bookList.getDataSet(index);
    // A slot with no data set counts as zero items.
    return dataSet != null ? dataSet.getSize() : 0;
  }

  @Override
  public void reload() {
    // Shuts the loader down; nothing is restarted here.
    if (bookList != null) {
      bookList.shutdown();
    }
  }

  @Override
  public DataSet getItem(int index) {
    // Negative indexes return null without asking the loader.
    return index >= 0 ? bookList.getDataSet(index) : null;
  }

  public void runOperation0(int op, int arg) {
    bookList.runOperationAsync(0, op, selectedIndex, new Integer(arg));
  }

  public boolean isReady() {
    return true;
  }

  @Override
  public void setFocusIndex(int index) {
    // Uses code 1, as runOperation1 does, but with the index as the operation and the slot as the
    // argument; setPageSize does the same with code 2.
    bookList.runOperationAsync(1, index, selectedIndex, new Integer(slot));
  }

  public void runOperation5(int op, int arg) {
    bookList.runOperationAsync(5, op, selectedIndex, new Integer(arg));
  }

  @Override
  public boolean hasItems() {
    // Reports the flag from setSelectable, not whether the loader holds any data.
    return selectable;
  }

  @Override
  public int getCount() {
    return selectedIndex;
  }

  @Override
  public void setPageSize(int index) {
    bookList.runOperationAsync(2, index, selectedIndex, new Integer(slot));
  }

  public void runOperation6(int op, int arg) {
    bookList.runOperationAsync(6, op, selectedIndex, new Integer(arg));
  }

  public ContentInfo2 getContentInfo(int index, int area) {
    return bookList.getItem(index, new Integer(area));
  }

  @Override
  public DataLoader getBookList() {
    return bookList;
  }

  @Override
  public ContentInfo2 getThumbnail(int index) {
    return bookList.getItem(index, new Integer(slot));
  }

  @Override
  public DataSet getSelectedItem() {
    return getFocusedItem();
  }

  @Override
  public DataSet getFocusedItem() {
    // -1 means no selection and gives null.
    return selectedIndex != -1 ? bookList.getDataSet(selectedIndex) : null;
  }


  @Override
  public void refresh() {
  }

  public void refreshSelection() {
    super.selectItem(3, selectedIndex);
  }

  @Override
  public int getSelectedIndex() {
    return selectedIndex;
  }

  public int getSlotItemCount() {
    return getItemCountAt(slot);
  }

  public boolean isSlotHighlighted() {
    DataSet dataSet = bookList.getDataSet(slot);
    // A slot without a data set counts as not highlighted.
    return dataSet != null ? dataSet.isHighlighted() : false;
  }

  public int getSlot() {
    return slot;
  }

  @Override
  public void onDataUpdated(DataLoader dataLoader, boolean updated) {
    if (dataListener != null) {
      dataListener.onDataChanged(dataLoader, updated);
    }
  }

  @Override
  public void setSelectable(boolean selectable0) {
    this.selectable = selectable0;
  }

  @Override
  public void addDataListener(DataSetListener listener) {
    // Keeps a single listener; a later call replaces the earlier one.
    this.dataListener = listener;
  }
}
