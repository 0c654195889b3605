/*
 * Forwards a tap on an item view to the callback's onItemAction, passing the view's index field.
 * VupListAdapter fills that field with the item's contentId, so the callback gets a content ID
 * rather than a list position.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;

/**
 * <p>タイトル: BookItemSecondaryClickListener クラスです。</p>
 */
class BookItemSecondaryClickListener implements View.OnClickListener {
    final BookItemView itemView;
    final BookItemActionCallback listener;

    /**
     * コンストラクタ
     */
    BookItemSecondaryClickListener(BookItemView itemView, BookItemActionCallback listener) {
        this.itemView = itemView;
        this.listener = listener;
    }

    /**
     * アイテムの番号をアクションコールバックに通知します。
     */
    @Override
    public void onClick(View v) {
        listener.onItemAction(itemView.index);
    }

}
