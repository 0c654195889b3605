/*
 * Click handler for the bookmark icon of a shelf row. It first disables the buttons of whichever
 * host the adapter has, then, if the adapter has a handler, sends it a message whose arg1 holds
 * the item position read from the clicked view's tag.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Message;
import android.view.View;

/**
 * ボタンが押された時に呼ばれるリスナー.
 * <p>
 *
 */
class ShelfButtonClickListener implements View.OnClickListener {

    /** 親(ShelfItemHolder)のインスタンス. */
    final ShelfItemHolder holder;

    /** BookshelfAdapterのインスタンス. */
    final BookshelfAdapter shelf;

    /**
     * Constructor.
     * @param holder ShelfItemHolder
     * @param shelf  BookshelfAdapter
     */
    ShelfButtonClickListener(final ShelfItemHolder holder,
            final BookshelfAdapter shelf) {

        this.holder = holder;
        this.shelf = shelf;
    }

    /**
     * リスナーの実装.
     * <p>
     * @param view ボタンとして押されたViewインスタンス
     */
    @Override
    public void onClick(final View view) {

        if (holder.shelf.activity != null) {
            holder.shelf.activity.setAllButtonEnabled(false);
        }
        if (holder.shelf.markerList != null) {
            holder.shelf.markerList.setAllButtonEnabled(false);
        }

        //-- ハンドラーにメッセージ送信
        //   アイテムのポジションをメッセージで表す
        Message msg = new Message();
        // The view's tag must hold an Integer; a null tag throws a NullPointerException on
        // unboxing.
        final int pos = (Integer) view.getTag();
        msg.arg1 = pos;

        if (holder.shelf.handler != null) {
            holder.shelf.handler.sendMessage(msg);
        }
    }
}
