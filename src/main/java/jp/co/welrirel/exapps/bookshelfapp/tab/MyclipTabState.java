/*
 * Keeps the My clip tab's cached item list and feeds it to the adapter and list view inherited
 * from AbsTabState. queryCount is the same call as queryCountFiltered without a cancel flag.
 * queryCountFiltered loads the newest contents at layer 1 and returns how many items are cached.
 * restoreListPosition later hands that same array to the adapter and scrolls back to the saved
 * position.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfItem;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 「Myクリップ」タブの状態と、コンテントの表示状態に関する情報を保持するためのクラスです。
 *
 */
public class MyclipTabState extends AbsTabState {

    private static final String TAG = "MyclipTabState";

    /** 「Myクリップ」タブ位置. */
    public static final int TAB_POSITION = 3;

    /** マイクリップ情報. */
    public BookshelfItem[] items;

    @Override
    public int queryCount(final Context context, final int layer,
    		final String condition, final boolean isUpdateList) {
    	return queryCountFiltered(context, layer, condition, isUpdateList, null);
    }
    /**
     * Myクリップ用
     * カウント情報取得
     *
     * @param context Context
     * @param layer レイヤー数
     * @param condition 検索条件
     * @param isUpdateList true：リスト更新する false:リスト更新しない
     * @param cancel キャンセルフラグ
     *
     * @return カウント数
     *
     * @see AbsTabState
     */
    @Override
    public int queryCountFiltered(final Context context, final int layer,
    		final String condition, final boolean isUpdateList, CancelFlag cancel) {
        BookshelfItem[] bookItems;
        int count = 0;

        LogUtil.debug(TAG,"Myclip:layer:",layer,",condition",condition);

        // Without a bound adapter and list view nothing is loaded, the count is 0 and items keeps
        // its old value.
        if (adapter == null || listView == null) {
            return 0;
        }
        // Only layer 1 fetches. Any other layer just reports the size of what is already cached,
        // so 12 cached items at layer 2 still return 12.
        if (layer == 1 && (items == null || isUpdateList)) {
        	LogUtil.debug(TAG,"getMyClipList");
        	// Cleared first so that if the fetch throws, the previous list is not kept.
        	items = null;
			ContentInfo2[] list = ContentManager.getNewestContents(context, 1, cancel);
			LogUtil.debug(TAG," getMyClipList count:", list == null ? "null" : list.length);
			items = toBookItems(list);
        }

        bookItems = items;
        if (bookItems != null) {
        	count = bookItems.length ;
        }
        return count;
    }

    @Override
    public void restoreListPosition(final int layer, final int position) {
        LogUtil.debug(TAG,"position:",position,",topOffset",topOffset);
        // The layer argument is ignored here, and the cached array is always shown.
        adapter.setItems(items);
        adapter.refresh();
        // The adapter is not attached again while its data is pending. The selection below is
        // still applied.
        if (!adapter.dataPending) {
            listView.setAdapter(adapter);
        }
        listView.setSelectionFromTop(position, topOffset);
    }

    @Override
    public void addTabButton(final Context context, final View.OnClickListener listener) {
        if (tabView != null) {
            Button button = new Button(context);
            button.setOnClickListener(listener);
            button.setBackgroundResource(DrawableIds.drawable049);
            button.setText(ResourceIds.myclipTabLabel);
            tabView.addTabButton(button, TAB_POSITION);
        }
    }

}
