/*
 * Message handler for the dictionary list view, acting on two message codes. Code 1 fetches the
 * next batch of search results and appends it to the list adapter; while the engine reports more
 * results to come, it reposts itself after scrollOffset milliseconds. Code 10 asks the frame, the
 * container and the view itself to lay out again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.widget.ListAdapter;

import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.util.ViewIds;

class DictListHandler extends Handler {
    final XmdfDictListView listView;

    DictListHandler(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void handleMessage(Message message) {
        SearchResultListInfo searchresultlistinfo;
        switch (message.what) {
            case 1:
                if (this.listView.callback != null) {
                    // Fetches starting at cell 150 with the result-area flag false. Nothing is
                    // appended when the result is null or reports zero hits.
                    searchresultlistinfo = this.listView.callback.getSearchResult(150, false);
                    if (searchresultlistinfo != null
                            && searchresultlistinfo.getHitDataNum() != 0) {
                        // The static flag gates both the append and the repost, so clearing it
                        // ends a chain of reposted messages after the current one.
                        if (XmdfDictListView.continueSearchFlag) {
                            ListAdapter adapter = this.listView.resultList.getAdapter();
                            if (adapter != null) {
                                ((GaijiListAdapter) adapter).addSearchResultData(searchresultlistinfo.getSearchResultData());
                                this.listView.resultList.invalidateViews();
                            }
                            if (searchresultlistinfo.getContinueFlg()) {
                                // The scroll and touch listeners set scrollOffset to 500 while the
                                // list is touched or flung and to 0 otherwise, so loading slows
                                // during scrolling.
                                this.listView.handler.sendEmptyMessageDelayed(1, this.listView.scrollOffset);
                            }
                        }
                    }
                }
                break;

            case 10:
                this.listView.findViewById(ViewIds.dictListFrame).requestLayout();
                this.listView.layoutContainer.requestLayout();
                this.listView.requestLayout();
                break;
        }
    }
}
