/*
 * Keeps the DataItems of one shelf, named by dataType such as "SUBSCRIPT" or "RECENTLY", plus a
 * separate current item. setItems rebuilds the list from a content list. It refreshes old valid
 * items that match by content id (or by search key in SUBSCRIPT sets), binds new ones, and sets
 * loaded. highlight is the OR of the items' missingUrl flags. dataType must be assigned before any
 * item is bound, because DataItem reads it during bind and refresh.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.layout.ItemListUtils;
import jp.co.welrirel.util.log.LogUtil;

public class DataSet {
    private static final String TAG = "DataSet";
    // ContentInfo2 用データ
    private ArrayList items;

    // 現在の処理データ
    private DataItem currentItem = null;

    /**
     * Raised when any item lacks a display number. setItems recomputes it, while replaceItem can
     * only raise it.
     */
    private boolean highlight = false;

    // 処理済みフラグ
    private boolean loaded = false;

    // コンテキスト情報
    private Context context;

    public String dataType;

    public int version;

    public int selected = 0;

    public DataSet(Context context) {
        currentItem = new DataItem();
        items = new ArrayList();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 本棚のアイテムを取得する
     * 
     * @param pos
     * @return
     */
    public ContentInfo2 getContentAt(int pos) {
        // Returns null for any position outside the list instead of throwing.
        if (items != null && pos >= 0 && pos < items.size()) {
            return ((DataItem)items.get(pos)).getContent();
        } else {
            return null;
        }
    }

    /**
     * コンテンツを差し替えて
     * 
     * @param pos
     * @param content
     */
    protected void replaceItem(int pos, ContentInfo2 content) {
        if (pos >= 0 && pos < items.size()) {
            DataItem data = new DataItem();
            data.setContent(content);
            data.bind(this);
            // bind leaves isSeriesItem false in SUBSCRIPT sets, so the flag is carried over from
            // the item being replaced.
            if (dataType.equals("SUBSCRIPT")) {
                data.isSeriesItem = ((DataItem) items.get(pos)).isSeriesItem;
            }

            items.remove(pos);
            items.add(pos, data);

            // ORed in, so replacing the only missing-URL item keeps highlight true until the next
            // setItems.
            highlight |= data.missingUrl;
        }
    }

    /**
     * データをDataSetにセットする
     * 
     * @param contents
     */
    protected void setItems(List contents) {

        // A null list leaves items, highlight and loaded unchanged.
        if (contents != null) {
            ArrayList arrayList = new ArrayList();

            ContentInfo2 ci;
            ListIterator it = contents.listIterator();
            
            boolean highLight = false;
            while (it.hasNext()) {
                ci = (ContentInfo2) it.next();
                DataItem item = null;
                // Each content scans all old items, so n contents against m items cost up to n·m
                // comparisons. The first valid match is refreshed with the new content and reused.
                // Two contents with the same id both match that one item.
                for (DataItem data : (ArrayList<DataItem>) items) {
                    if (data.valid
                            && (data.itemCode.equals(ci.getContentId())
                            || (dataType.equals("SUBSCRIPT") && data.series_id.equals(ci.getSearchKey())))) {
                        data.setContent(ci);
                        data.refresh();

                        item = data;
                        highLight |= item.missingUrl;

                        break;
                    }
                }
                // Content with no match gets a fresh item bound to this set.
                if (item == null) {
                    item = new DataItem();
                    item.setContent(ci);
                    item.bind(this);

                    highLight |= item.missingUrl;
                }

                arrayList.add(item);
            }

            // Replaced rather than ORed. Example: contents [a with empty display number, b] give
            // true, and a later list with neither gives false.
            highlight = highLight;
            LogUtil.trace("DeskApp", dataType, "  mHighLight: ", highlight);
            // Old items matched by no content are dropped with the old list.
            items = arrayList;
            loaded = true;
            LogUtil.debug("DataSet", dataType, items.size());
        }
    }

    /**
     * The same current item object is reused and rebound for each new content.
     */
    protected void setCurrentContent(ContentInfo2 content) {
        currentItem.setContent(content);
        currentItem.bind(this);
    }

    /**
     * アイテムを追加する
     * 
     * @param item
     */
    protected void addItem(DataItem item) {
        // itemsが初期化されていない場合は追加しない
        if (items != null) {
            items.add(item);
        }
    }

    /**
     * @param pos 位置
     * @return ContentInfo2
     */
    protected ContentInfo2 peekContent(int pos) {
        // itemsが初期化されていない場合は処理を行わない
        if (items != null && pos >= 0 && pos < items.size()) {
            return ((DataItem) items.get(pos)).getContent();
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 指定された本棚にアイテムが存在するかどうかをチェックする
     * 
     * @param item
     * @return
     */
    public boolean contains(DataItem item) {
        return ItemListUtils.containsSameId(items,item);
    }

    /**
     * コンテンツを取得する
     * @return ContentInfo2
     */
    public ContentInfo2 getCurrentContent() {
        // currentItemが初期化されていない場合は処理を行わない
        if (currentItem != null) {
            return currentItem.getContent();
        }
        return null;
    }

    /**本棚のデータを取得する
     * @param pos 位置
     * @return DataItem
     */
    public DataItem getItem(int pos) {

        if (items != null && pos >= 0 && pos < items.size()) {
            return (DataItem) items.get(pos);
        }
        return null;
    }

    public DataItem getCurrentItem() {
        return currentItem;
    }

    public boolean isHighlighted() {
        return highlight;
    }

    /**
     * ItemListを取得する
     * @return ArrayList
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * ItemListのサイズを取得する
     * @return int
     */
    public int getSize() {
        return items.size();
    }

    /**
     * ItemListをクリアする。
     */
    protected void clear() {
        // highlight is not cleared here, and the current item is reset rather than replaced.
        items.clear();
        currentItem.reset();
        loaded = false;
    }

    /**
     * 現在のコンテンツを破棄する
     */
    protected void resetCurrent() {
        currentItem.reset();
    }

    protected ContentInfo2 peekCurrentContent() {
        return currentItem.getContent();
    }

    /**
     * 読み込みをキャンセルする。
     */
    public void clearLoaded() {
        this.loaded = false;
    }
}
