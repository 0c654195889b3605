/*
 * Keeps a table model's item list in step with a data source that it registers with as a data
 * listener. reset() takes the list held by the data source's focused item and merges it into the
 * inherited items list, where each entry either reuses a current table item or comes from
 * obtainItem, which draws on the inherited item pool. createItem builds single items by index
 * through the same pool. Each frame, update first advances the focused item, if one is set, and
 * then the base table model.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.drawing.ItemCallback;
import jp.co.welrirel.exapps.deskapp.table.TableItem;
import jp.co.welrirel.exapps.deskapp.table.TableModel;
import jp.co.welrirel.util.log.LogUtil;

public class DeskItemManager extends TableModel {

    private DeskAppItem dataSource;

    private DeskTableItem focusedItem = null;

    private final List items2 = new ArrayList();

    public DeskItemManager(DeskAppItem dataSource) {
        this.dataSource = dataSource;
        this.dataSource.addDataListener(this);
    }

    /**
     * Pops a recycled item and rebinds it through setDataItem, which resets its base state and
     * marks it as appearing again; only when the pop yields null is a fresh item built.
     */
    private DeskTableItem obtainItem(DataItem data) {
        DeskTableItem convert = (DeskTableItem) itemPool.pop();
        if (convert != null) {
            convert.setDataItem(data);
        } else {
            convert = new DeskTableItem(data);
        }
        return convert;
    }

    protected DeskTableItem getItemAt(int index) {
        // Looks the index up within the data source's selected index; a null result throws, so
        // createItem never hands back an item without data.
        DataItem data = dataSource.findItem(index, dataSource.getSelectedIndex());
        if (data == null) {
            throw new IllegalArgumentException("NO data item. " + index);
        }
        return obtainItem(data);
    }

    @Override
    public void reset() {

        synchronized (dataSource) {
            if ((dataSource != null)
                    && (dataSource.getFocusedItem() != null)) {
                mergeItems(dataSource.getFocusedItem().getItems());
            }
        }

    }

    // Reuses existing table items whose item code matches, creating new ones for the rest.
    protected void mergeItems(final List data) {

        LogUtil.debug("DeskApp", "merge start!");

        final List newItems = new ArrayList();
        items2.clear();

        synchronized (data) {
            for (DataItem info : (List<DataItem>) data) {
                DeskTableItem item = null;
                // Scans the current items in order: EMPTY_ITEM placeholders are skipped, and a
                // null entry ends the scan with no match.
                for (Object entry : items) {
                    TableItem modelItem = (TableItem) entry;
                    if ((modelItem == null) || (modelItem == EMPTY_ITEM)) {
                        if (modelItem != null) {
                            continue;
                        }
                        break;
                    }
                    DeskTableItem candidate = (DeskTableItem) modelItem;
                    if (candidate.dataItem.itemCode.equals(info.itemCode)) {
                        // A match is rebound directly, not through setDataItem, so its appearing
                        // flag, texture and position survive. Example: items [A "x", EMPTY, B "y"]
                        // and data ["y", "z"] give [B, pooled or new item for "z"], and A leaves
                        // the list.
                        candidate.dataItem = info;
                        item = candidate;
                        break;
                    }
                }

                newItems.add((item == null) ? obtainItem(info) : item);
            }
        }

        synchronized (items) {
            // The list is replaced as a whole, so items missing from the new data are not returned
            // to the pool here.
            items = newItems;
        }

        // Three items give a drag range of 0..2 and leave the content range as it was; an empty
        // list sets both ranges to -1..-1.
        int maxIndex = items.size() - 1;
        if (maxIndex < 0) {
            this.setDragRange(-1, -1);
            this.setContentRange(-1, -1);
        } else {
            this.setDragRange(0, maxIndex);
        }

        LogUtil.debug("DeskApp", "merge end!");
    }

    public void setFocusedItem(DeskTableItem item) {
        this.focusedItem = item;
    }

    @Override
    public boolean update(float dt, long timestamp) {
        if (focusedItem != null) {
            focusedItem.onScaleChanged(dt);
            // The callback fires on every frame while the item reports no activity or its alpha
            // stays below 0.01, because focusedItem is not cleared afterwards.
            boolean x = (focusedItem.update(timestamp));
            if (!x || (focusedItem.getColorOffset().alpha < 0.01f)) {
                ItemCallback c = focusedItem.getCallback();
                if (c != null) {
                    c.onItemChanged(focusedItem);
                }
            }
        }

        return super.update(dt, timestamp);
    }

    @Override
    protected TableItem createItem(int index) {
        return getItemAt(index);
    }

    @Override
    public void releaseItems() {
        items2.clear();
        super.releaseItems();
    }
}
