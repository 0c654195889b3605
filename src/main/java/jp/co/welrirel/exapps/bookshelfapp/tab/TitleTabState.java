/*
 * Holds the By-title tab's two lists: layer 1 shows the items from getSeries, and layer 2 shows
 * the contents returned for the condition picked at layer 1. queryCountFiltered loads a list and
 * returns its size; queryCount is the same call with no cancel flag. restoreListPosition then
 * hands that list to the inherited adapter and restores the scroll position. The layer 1 list is
 * cached until isUpdateList asks for a reload, while the layer 2 list is fetched on each query and
 * cleared after it is shown.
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
 * 「作品別」タブの状態と、コンテントの表示状態に関する情報を保持するためのクラスです。
 *
 */
public class TitleTabState extends AbsTabState {
    private static final String TAG = "TitleTabState";

    /** 「作品別」 タブ位置. */
    public static final int TAB_POSITION = 0;

    /** タイトル別書籍情報. */
    public BookshelfItem[] titleItems;

    /** 同一タイトル系書籍情報. */
    public BookshelfItem[] seriesItems;

    public int pendingPosition;

    @Override
    public int queryCount(final Context context, final int layer,
    		final String condition, final boolean isUpdateList) {
    	return queryCountFiltered(context, layer, condition, isUpdateList, null);
    }


    @Override
    public int queryCountFiltered(final Context context, final int layer, final String condition, final boolean isUpdateList, CancelFlag cancel) {
        BookshelfItem[] bookItems;
        int count = 0;
        LogUtil.debug(TAG,"title:layer:",layer,",condition",condition);
        // With no adapter or list view nothing is loaded and the count is 0.
        if (adapter == null || listView == null) {
            return 0;
        }

        if (layer == 1) {
        	// The cached list is reused unless it is missing or an update is asked for. Resetting
        	// it to null first means a fetch that throws leaves no old list behind.
        	if (titleItems == null || isUpdateList) {
        		titleItems = null;
	            ContentInfo2[] list = ContentManager.getSeries(context, cancel);
	            LogUtil.debug(TAG,"getTitleBookList count:",list == null ? "null" : list.length);
	            bookItems = toBookItems(list);
	            titleItems = bookItems;
        	}
        	count = titleItems != null ? titleItems.length : 0;
        } else if (layer == 2) {
        	// Layer 2 never uses a cache: both fields are cleared and refilled from
        	// getContentsByTag, with the condition passed as given.
        	seriesItems = null;
        	bookItems = null;
            ContentInfo2[] list = ContentManager.getContentsByTag(context, condition);
        	LogUtil.debug(TAG," getSeriesBookList count:", list == null ? "null" : list.length);
			bookItems = toBookItems(list);
            seriesItems = bookItems;
            count = seriesItems != null ? seriesItems.length : 0;
        }
        return count;
    }

    @Override
    public void restoreListPosition(final int layer, final int position) {
        LogUtil.debug(TAG,"position:",position,",topOffset",topOffset);
        // A missing adapter or list view is checked here, and then nothing is restored.
        if (adapter == null || listView == null) {
            return;
        }
        if (layer == 1) {
            adapter.setItems(titleItems);
        	adapter.refresh();
	        // At layer 1 the adapter is kept off the list while it has pending data or is
	        // reloading. At layer 2 only pending data matters.
	        if (!adapter.dataPending && !adapter.reloading) {
	            listView.setAdapter(adapter);
	        }
        } else if (layer == 2) {
            adapter.setItems(seriesItems);
        	adapter.refresh();
	        if (!adapter.dataPending) {
	            listView.setAdapter(adapter);
	        }
	        // Cleared after handover, so a second restore at layer 2 with no new query gives the
	        // adapter null.
	        seriesItems = null;
        }
        // Runs for every layer, including layers not handled above, using the inherited topOffset.
        listView.setSelectionFromTop(position, topOffset);
    }

    @Override
    public void addTabButton(final Context context, final View.OnClickListener listener) {
        if (tabView != null) {
            Button button = new Button(context);
            button.setOnClickListener(listener);
            button.setBackgroundResource(DrawableIds.drawable051);
            button.setText(ResourceIds.titleTabLabel);
            tabView.addTabButton(button, TAB_POSITION);
        }
    }

}
