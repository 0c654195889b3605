package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.view.View;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Runs a book search for query on a worker thread and moves the current tab into the search
 * layout.
 */
class SearchResultLoadTask extends MarkerListBaseLoadTask {
    private static final String TAG = "SearchResultLoadTask";
    public String query;
    final MarkerListApp app4;
    private boolean hadError = false;

    SearchResultLoadTask(MarkerListApp app) {
        super(app);
        this.app4 = app;
    }

    protected Integer loadInBackground(Void... v) {
        LogUtil.trace(TAG, "doInBackground");
        int idx = app4.tabManager.getCurrentTabId();
        AbsTabState state = app4.tabManager.getTabState(idx);
        try {
            state.queryBookSearch(app4, query, super.dataStore);
        } catch (SQLiteFullException e) {
            hadError = true;
            LogUtil.error(TAG, e);
        } catch (Exception e2) {
            LogUtil.error(TAG, e2, "AsyncTask is still executing");
        }
        publishProgress(new Void[0]);
        return 0;
    }

    protected void finishLoad(Integer result) {
        LogUtil.trace(TAG, "onPostExecute");
        super.onPostExecute(result);
        app4.dismissProgressDialog();
        app4.setAllButtonEnabled(true);
    }

    protected void updateProgress(Void... values) {
        LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);
        int idx = app4.tabManager.getCurrentTabId();
        AbsTabState state = app4.tabManager.getTabState(idx);
        BookshelfAdapter adapter = app4.getListAdapter();
        // A cancelled task skips all UI changes.
        if (isCancelled()) {
            return;
        }
        if (hadError) {
            app4.showDbErrorDialog();
            hadError = false;
        }
        BookshelfListView lv = app4.getBookshelfListView();
        // On entering search from another layout, the current position is pushed so Return can
        // restore it.
        if (state.layoutId != 2) {
            MarkerListApp.setTitleText(app4, app4.getString(ResourceIds.searchTitle));
            MarkerListApp.applyListView(app4, lv);
            int savedPos = 0;
            int savedTop = 0;
            String itemId4 = "";
            if (lv.getChildCount() > 0) {
                View child0 = lv.getChildAt(0);
                // Visible part of the first row; 0 means it has scrolled fully above the padding.
                int top = child0.getBottom() - lv.getPaddingTop();
                savedPos = lv.getFirstVisiblePosition();
                // The first child is scrolled completely out of view, so remember the next one
                if (top == 0 && lv.getChildCount() > 0) {
                    // Saves the next row instead, e.g. first visible 4 becomes 5 with row 5's top.
                    savedPos++;
                    savedTop = lv.getChildAt(0 + 1).getTop();
                } else {
                    savedTop = lv.getChildAt(0).getTop();
                }
                // Key of the item just before the saved position.
                itemId4 = app4.getItemIdAt(savedPos - 1);
            } else {
                // An empty list saves position 0 and clears seriesFlag.
                state.seriesFlag = 0;
            }
            Bundle bundle = state.createStateBundle(state.layoutId, state.layer, savedPos, savedTop, state.titleBarText, state.dataCondition, state.markerId, state.searchId, state.seriesFlag);
            app4.getButton().pushState(bundle);
            int oldId = state.layoutId;
            state.setState(2, 3, -1, 0, app4.getString(ResourceIds.searchTitle), itemId4, "", query, "", "", 0);
            app4.applyLayoutMode(2, oldId);
        } else {
            // Already in search layout: the old results are cleared with no new history entry.
            app4.clearAdapterItems();
            state.setState(2, 3, -1, 0, app4.getString(ResourceIds.searchTitle), state.dataCondition, "", query, "", "", 0);
        }
        state.setListView(lv);
        state.setAdapter(adapter);
        state.showBookList(1);
        // An empty result shows not-found; 200 or more shows the too-many-results dialog.
        if (adapter.items != null) {
            if (adapter.items.length == 0) {
                app4.showNotFoundDialog();
            } else if (adapter.items.length >= 200) {
                app4.showWaitDialog();
            }
        }
    }

    @Override protected Object doInBackground(Object[] params) { return loadInBackground((Void[]) params); }
    @Override protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        app4.dismissProgressDialog();
        app4.setAllButtonEnabled(true);
    }
    @Override protected void onPostExecute(Object result) { finishLoad((Integer) result); }
    @Override protected void onPreExecute() {
        LogUtil.trace(TAG, "onPreExecute");
        super.onPreExecute();
        app4.showProgressDialog();
        app4.setAllButtonEnabled(false);
        app4.setListScrollBarEnabled(false);
        int idx = app4.tabManager.getCurrentTabId();
        AbsTabState state = app4.tabManager.getTabState(idx);
        // Previous results are dropped only when entering search, not on a repeat search.
        if (state.layoutId != 2) {
            if (state.searchResults != null) {
                for (int i = 0; i < state.searchResults.length; i++) {
                    state.searchResults[i] = null;
                }
            }
            state.searchResults = null;
        }
    }
    @Override protected void onProgressUpdate(Object[] values) { updateProgress((Void[]) values); }
}
