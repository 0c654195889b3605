/*
 * Holds the table's item list and four index ranges (content, focus, selection, drag); each range
 * starts as -1, -1, which marks it empty. A slot holds a real TableItem, the shared EMPTY_ITEM
 * placeholder, or null after recycleItems. fillItems builds a run of items through createItem,
 * getOrCreateItem swaps placeholders for real items on demand, and update advances every real item
 * each frame and fires completionListener once when all animation stops. Data-change and reset
 * events go on to the ItemListener.
 */
package jp.co.welrirel.exapps.deskapp.table;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.ItemListener;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.RingBuffer;

public class TableModel implements DataSetListener{
    /**
     * 一覧ビューのRange<br>
     */
    private final Range contentRange = new Range();;
    /** 
     * フォーカスRange<br>
     */
    private final Range focusRange = new Range();;
    /**
     * 選択Range<br>
     */
    private final Range selectionRange = new Range();;
    /** 
     * ドラッグ対象Range<br>
     */
    private final Range dragRange = new Range();;
    
    /**
     * 初期アイテムsize<br>
     */
    private static final int INITIAL_SIZE = 100;
    /**
     * EmptyItem<br>
     */
    protected static final TableEmptyItem EMPTY_ITEM = new TableEmptyItem();
    /**
     * ItemListener内容<br>
     */
    protected ItemListener listener;
    
    /**
     * 前回更新時にアニメーション中だったか<br>
     */
    private boolean animating = false;
    /**
     * アニメーション終了時に呼ばれるコールバック<br>
     */
    private Callback completionListener;

    /**
     * List&lt;TableItem&gt;型のitems<br>
     */
    protected List items;

    /**
     * 回収したアイテムを保持するリングバッファ<br>
     */
    protected RingBuffer itemPool;

	/**
	* <p>モデル クラス</p>
	 * テーブル<br>
	*/
	public TableModel() {
		// Space for 400 items up front, and a recycle pool of 100.
		this.items = new ArrayList(INITIAL_SIZE * 4);
		this.itemPool = new RingBuffer(INITIAL_SIZE);
        // Must run after items is assigned, because resetRanges also clears the list.
        resetRanges();
	}

	public void reset() {

	};

	public void setSelectionRange(int start, int end) {
		selectionRange.set(start, end);
	};

	/** 
	 * ItemListener内容を受け取る<br>
	 */
	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	/** 
	 * リスナーを受け取る<br>
	 */
	public void setCompletionListener(Callback cl) {
		this.completionListener = cl;
	}

	/**<pre>
	 * モデル変更時処理.
	 * リスナーに通知する.
	 * </pre>
	 *
	 * @param sink ref カラムデータストア
	 */
	@Override
	public void onDataChanged(DataLoader sink, boolean detectInsert) {

		if (listener != null) {
			// Always reports position 0 to the listener.
			listener.onItemAction(sink, 0, detectInsert);
		}
	}

	/** 
	 * アイテム全受け取り <br>
	 * 全要素をEMPTY_ITEMで埋めてから配列の内容をセットする<br>
	 */
	public void setItems(TableItem[] array) {
		// The list size never changes here: every slot is set to EMPTY_ITEM first, then array
		// entries are copied by index, and null or EMPTY entries keep the placeholder. The array
		// must not be longer than the list, or ArrayList.set throws.
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				items.set(i, EMPTY_ITEM);
			}

			for (int i = 0; i < array.length; i++) {
				TableItem item = array[i];
				if (item != null && item != EMPTY_ITEM) {
					items.set(i, item);
				}
			}
		}
	}

    /** 
     * 全アイテムを更新し、アニメーション中のアイテムがあればTrueを返す<br>
     */
	public boolean update(float dt, long t) {

		boolean visible_ = false;

        for (int i = 0; i < items.size(); ++i) {
            final TableItem item = (TableItem) items.get(i);
            if (item != null && item != EMPTY_ITEM) {
                item.onScaleChanged(dt);             
                // |= does not short-circuit, so every item is updated even after one has reported
                // it is still animating.
                visible_ |= item.update(t);
            }
        }
        
        // Fires only on the frame where animation goes from running to stopped; e.g. results true,
        // true, false fire it on the third frame, and a further false does not fire it again.
        if (animating && !visible_ && completionListener != null) {
            completionListener.run();
        }
        animating = visible_;
        return visible_;
	}

    protected TableItem createItem(int position) {
        return new TableItem();
    }

    /**
     * アイテムを解放する<br>
     */
    public void releaseItems() {
        // Every real item must be a DeskTableItem for this cast; each is detached, and then the
        // list is emptied.
        for (Object i : items) {
            TableItem item = (TableItem) i;
            if (item != null && item != EMPTY_ITEM) {
                ((DeskTableItem) item).detach((Renderer) null);
            }
        }
        
        items.clear();
    }

    public void setContentRange(int start, int end) {
        contentRange.set(start, end);
    }

	public int getPosition(int index) {
		int position = 0;
		// 0 gives the content start, 1 the end, 2 the midpoint by integer division (3 and 8 give
		// 5), and any other value gives 0.
		switch (index) {
		case 0:
			position = getContentRange().getStart();
			break;
		case 1:
			position = getContentRange().getEnd();
			break;
		case 2:
			position = (getContentRange().getStart() + getContentRange().getEnd()) / 2;
			break;
		default:
		}
		return position;
	}

    public void resetRanges() {
        contentRange.set(-1, -1);
        focusRange.set(-1, -1);
        selectionRange.set(-1, -1);
        dragRange.set(-1, -1);
        // Resetting the ranges also empties the item list.
        items.clear();
    }

    public void setFocusRange(int start, int end) {
        focusRange.set(start, end);
    }
    
    public Range getSelectionRange() {
		return selectionRange;
	}

    public TableItem getItem(int offset) {
		// 範囲外参照
		if (offset < 0 || offset >= items.size()) {
			return null;
		}
		return (TableItem)items.get(offset);
	}

    /**
     * アイテムの新規追加<br>
     * 指定範囲のアイテムをcreateItem()で作成<br>
     * @param position 先頭位置
     * @param focus 末尾位置
     */
    protected synchronized void fillItems(int position, int focus) {
        // Replaces the whole list; -1 leaves it empty. Both ends are included, and list index 0
        // holds the item created for position, so positions 4 to 6 fill slots 0 to 2.
        items.clear();
        if (position == -1) {
            return;
        }
        
        int i = position;
        for (; i <= focus; i++) {
            TableItem item = createItem(i);
            items.add(item);
        }
    }

    public Range getContentRange() {
        return contentRange;
    }
    
    public synchronized TableItem getOrCreateItem(int offset) {
        // No bounds check: ArrayList.get throws for offsets out of range, and a null slot is
        // returned as null.
        TableItem ret = (TableItem)items.get(offset);
        if (ret == EMPTY_ITEM) {
            ret = createItem(offset);
            items.set(offset, ret);
        }
        return ret;
    }

    public void setDragRange(int start, int end) {
        dragRange.set(start, end);
    }
    
    public Range getFocusRange() {
        return focusRange;
    }

    public Range getDragRange() {
        return dragRange;
    }

    /**
     * ドラッグ範囲判定
     * @return range start/endが-1の場合True
     */
    public boolean isDragRangeEmpty() {
        return dragRange.getStart() == -1 && dragRange.getEnd() == -1;
    }

    /** 
     * @return アイテムのリスト
     */
    public List getItems() {
        return items;
    }

    /** 
     * 破棄後アイテムのstack処理<br>
     */
    public void recycleItems() {
        synchronized (items) {
            // Each real item is reset and pushed to the pool, and every slot becomes null while
            // the list keeps its size.
            for (int i = 0; i < items.size(); ++i) {
                final TableItem item = (TableItem) ((Object)items.get(i));
                if (item != null && item != EMPTY_ITEM) {
                    item.resetState();
                    this.itemPool.push(item);
                }

                items.set(i, null);
            }
        }
    }
    
    public void refreshItems() {
        // Takes a snapshot of the same length, so setItems never goes past the list, and null
        // slots become EMPTY_ITEM again.
        setItems((TableItem[]) items.toArray(new TableItem[0]));
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onReset() {
        if (listener != null) {
            // A reset of the data set reaches the listener as onCancel.
            listener.onCancel();
        }
    
    }

}
