/*
 * Builds the My tag tab's two-level list: layer 1 is a list of key/label pairs, and layer 2 is the
 * books for the pair picked there. queryCountFiltered fills listItems or bookItems and returns
 * their size; for layer 2 the picked pair's key comes back in as the condition.
 * restoreListPosition then gives the matching list to the inherited adapter and scrolls.
 * queryCount is the same call without a cancel flag. The layer 1 list is cached across calls,
 * while the layer 2 list is reloaded on every query and dropped once it has been shown.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.content.TagRecord;
import jp.co.welrirel.bsfw.cmc.content.TagStore;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfItem;
import jp.co.welrirel.exapps.bookshelfapp.KeyValuePair;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 「マイタグ」タブの状態と、コンテントの表示状態に関する情報を保持するためのクラスです。
 *
 */
public class OtherTabState extends AbsTabState {

    private static final String TAG = "OtherTabState";

    /** 「マイタグ」タブ位置. */
    public static final int TAB_POSITION = 4;

    /** タグ情報. */
    public ArrayList listItems;

    /** タグ別コンテント. */
    public BookshelfItem[] bookItems;

    /**
     * Key of the favorites entry. A layer 2 condition equal to it selects the contents with
     * bookmarks.
     */
    public static final String EMPTY_TAG = "";
    /** Key of the new/unread entry; no tag id (tag ids are UUIDs, "0" and "-1"). */
    private static final String NEW_UNREAD_TAG = "-2";

    @Override
    public int queryCount(final Context context, final int layer,
    		final String condition, final boolean isUpdateList) {
    	return queryCountFiltered(context, layer, condition, isUpdateList, null);
    }

    @Override
    public int queryCountFiltered(final Context context, final int layer,
    		final String condition, final boolean isUpdateList, CancelFlag cancel) {
        int count = 0;

        LogUtil.debug(TAG,"Other:layer:",layer,",condition",condition);

        // With no adapter or list view nothing is loaded and 0 is returned.
        if (adapter == null || listView == null) {
            return 0;
        }
        if (layer == 1) {
        	if (listItems == null || isUpdateList) {
	            // Rebuilt from scratch so the two fixed entries always come first, followed by the
	            // tags in the order loadTagsFiltered returns them. With 3 tag records the count
	            // becomes 5; with a null tag array it is 2.
	            listItems = new ArrayList();
	            KeyValuePair pair = new KeyValuePair();
	            pair.key = EMPTY_TAG;
	            pair.value = context.getString(ResourceIds.favoriteTagLabel);
	            KeyValuePair pair2 = new KeyValuePair();
	            pair2.key = NEW_UNREAD_TAG;
	            pair2.value = context.getString(ResourceIds.newUnreadTagLabel);
	            listItems.add(pair);
	            listItems.add(pair2);

	            LogUtil.debug(TAG,"getTagList");
	            // タグ本棚登録
            	TagRecord[] tagrecords = TagStore.loadTagsFiltered(context, cancel);
            	LogUtil.debug(TAG," getTagList count:", tagrecords == null ? "null" : tagrecords.length);
            	if (tagrecords != null) {
                	for (int i = 0, size = tagrecords.length; i < size; i++) {
                      KeyValuePair keyValuePair = new KeyValuePair();
                      String tagName = tagrecords[i].getLabel();

                      // use the tag label as the displayed value and the tag key as the key.
                      keyValuePair.value = tagName;
                      keyValuePair.key = tagrecords[i].getKey();

                      listItems.add(keyValuePair);
                	}
            	}
        	}
        	count = listItems != null ? listItems.size() : 0;
        } else if (layer == 2) {
        	// Cleared before loading so the previous selection's books are not kept if this load
        	// throws.
        	bookItems = null;
        	ContentInfo2[] list;
        	// The condition is the key of the pair picked at layer 1. The two fixed keys select
        	// their own queries, and any other key, which comes from a tag record, is handed to
        	// getByTitleAndAuthor.
        	if (EMPTY_TAG.equals(condition)) {
                LogUtil.debug(TAG,"getFavoriteList");
       			list = ContentManager.getContentsWithBookmarks(context, 1, cancel);
        		LogUtil.debug(TAG," getFavoriteList count:", list == null ? "null" : list.length);
        	} else if (NEW_UNREAD_TAG.equals(condition)) {
        		LogUtil.debug(TAG,"getNewUnreadList");
        		list = ContentManager.getContentsList(context, 1, cancel);
        		LogUtil.debug(TAG," getNewUnreadList count:", list == null ? "null" : list.length);
        	} else {
	            LogUtil.debug(TAG,"getTagBookList");
	            list = ContentManager.getByTitleAndAuthor(context, condition);
        	}
        	bookItems = this.toBookItems(list);
        	if (bookItems != null) {
        		count = bookItems.length;
        	}
        }
        // Layers other than 1 and 2 load nothing and return 0.
        return count;
    }

    @Override
    public void restoreListPosition(final int layer, final int position) {
        LogUtil.debug(TAG,"position:",position,",topOffset",topOffset);
        if (layer == 1) {
            // listItems must already have been built by a layer 1 query. Its pairs are handed to
            // the adapter as an Object array.
            adapter.setItems(listItems.toArray());
            adapter.refresh();
            // At layer 1 the adapter is also kept off the list while it is reloading, not only
            // while data is pending.
            if (!adapter.dataPending && !adapter.reloading) {
                listView.setAdapter(adapter);
            }
            listView.setSelectionFromTop(position, topOffset);
        } else if (layer == 2) {
            adapter.setItems(bookItems);
            adapter.refresh();
            if (!adapter.dataPending) {
                listView.setAdapter(adapter);
            }
            listView.setSelectionFromTop(position, topOffset);
            // Dropped after use, so each return to layer 2 needs a new queryCountFiltered call
            // before books can be shown again.
            bookItems = null;
        }
    }


    @Override
    public void addTabButton(final Context context, final View.OnClickListener listener) {
        if (tabView != null) {
            Button button = new Button(context);
            button.setOnClickListener(listener);
            button.setBackgroundResource(DrawableIds.drawable050);
            button.setText(ResourceIds.otherTabLabel);
            tabView.addTabButton(button, TAB_POSITION);
        }
    }

}
