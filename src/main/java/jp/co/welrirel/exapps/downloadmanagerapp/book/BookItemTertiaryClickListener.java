/*
 * Behaves like BookItemPrimaryClickListener: a tap calls onItemSelected with the view's index
 * field. VupListAdapter sets that field to the item's contentId, not to its list position.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;

/**
 * <p>タイトル: BookItemTertiaryClickListener クラスです。</p>
 */
class BookItemTertiaryClickListener implements View.OnClickListener {
    final BookItemView itemView;
    final BookItemActionCallback listener;

    /**
     * コンストラクタ
     */
    BookItemTertiaryClickListener(BookItemView itemView, BookItemActionCallback listener) {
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
