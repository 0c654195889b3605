package jp.co.welrirel.exapps.deskapp.app.list;

/**
 * Callbacks for touch actions on on-screen items; every index is the item's position in the
 * displayed list.
 */
public interface ItemActionListener {
    /**
     * 画面表示上のアイテムがフォーカスされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onFocusItem(int index);

    /**
     * 画面表示上のアイテムがオープンされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onOpenItem(int index);

    /**
     * 画面表示上のアイテムがロングプレスされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onLongPressItem(int index);

    /**
     * 画面表示上のアイテムがドラッグされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onDragItem(int index);

    /**
     * 画面表示上のアイテムがドロップされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onDropItem(int index);

    /**
     * 画面表示上のアイテムのタッチ操作がキャンセルされたときに呼ばれる。
     * 
     * @param index アイテムインデックス。
     */
    void onCancelItem(int index);
}
