/*
 * Handles taps on marker list rows. A tap is ignored while the activity is busy, returning from
 * the viewer or waiting on its adapter, or when no view is given. Otherwise the current search
 * text, the tapped position and a zero top offset go into the current tab's state, and then the
 * row's ShelfItemHolder tag decides the action: items of content type 5 and unknown tag types
 * reset the list selection and start a search, while other shelf items and content entries are
 * kept as selectedView and opened.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;

/**
 * マーカー一覧のアイテムが押された時に呼ばれるリスナー.
 * <p>
 */
class MarkerListItemClickListener
        implements AdapterView.OnItemClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListItemClickListener(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * 実装対象のメソッド.
     *
     * @param parent 親ビュー
     * @param view 押されたビュー
     * @param position ポジション
     * @param id ID
     */
    @Override
    public void onItemClick(final android.widget.AdapterView parent,
            final android.view.View view,
            final int position, final long id) {

        if (!activity.isBusy()
                && !activity.isReturningFromViewer()
                && !activity.isAdapterBusy()
                && view != null) {
            // Tab state is written before any open or search, with topOffset reset to 0.
            AbsTabState tState = activity.tabManager.getTabState(
                    activity.tabManager.getCurrentTabId());
            String sText = "";
            if (activity.searchEditText != null) {
                sText = activity.searchEditText.getText().toString()
                        .trim();
            }
            // Stores an empty string when there is no search field or its text is blank, otherwise
            // the trimmed text.
            tState.searchId = (sText == null
                    || "".equals(sText.trim()) ? "" : sText);
            tState.position = position;
            tState.topOffset = 0;

            // A row with no holder, or a holder whose tag is null, does nothing more once the tab
            // state is saved.
            ShelfItemHolder holder = (ShelfItemHolder) view.getTag();
            if (holder != null && holder.tag != null) {
                Object obj = holder.tag;
                if (obj instanceof BookshelfItem) {
                    // Content type 5 items are not opened; the list moves to position 1 and a
                    // search starts for the item.
                    if (((BookshelfItem) obj).book.getContentType() == 5) {
                        activity.getBookshelfListView().setSelection(1);
                        activity.startSearchFor(obj);
                    } else {
                        //-- 選択されたviewを保持
                        activity.selectedView = view;
                        // selectedView is set just before opening, so it always refers to the row
                        // being opened.
                        activity.openFromEntry(obj);
                    }
                } else if (obj instanceof ContentEntry) {
                    //-- 選択されたviewを保持
                    activity.selectedView = view;
                    activity.openFromEntry(obj);
                } else {
                    // Any tag object that is neither a BookshelfItem nor a ContentEntry is handled
                    // like a type 5 item.
                    activity.getBookshelfListView().setSelection(1);
                    activity.startSearchFor(obj);
                }
            }
        }
    }
}
