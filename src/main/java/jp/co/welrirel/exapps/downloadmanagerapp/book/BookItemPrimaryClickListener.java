/*
 * Forwards a tap on an item view to the callback's onItemSelected, passing the view's index field.
 * VupListAdapter sets that field to the item's contentId, so the callback receives a content ID,
 * not a list position.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;

/**
 * <p>タイトル: BookItemPrimaryClickListener クラスです。</p>
 */
class BookItemPrimaryClickListener implements View.OnClickListener {
    final BookItemView itemView;
    final BookItemActionCallback listener;

    /**
     * コンストラクタ
     */
    BookItemPrimaryClickListener(BookItemView itemView, BookItemActionCallback listener) {
        this.itemView = itemView;
        this.listener = listener;
    }

    /**
     * アイテムの番号を選択コールバックに通知します。
     */
    @Override
    public void onClick(View v) {
        listener.onItemSelected(itemView.index);
    }
}
