package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.view.View;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Runs a book search for MarkerListApp on a worker thread and then shows the results in the search
 * layout, layoutId 2. onPreExecute shows a progress dialog, disables controls and drops old search
 * results when leaving another layout; doInBackground queries and publishes one update. The
 * update, on the UI thread, saves the previous layout's scroll state to the button's stack if
 * needed, switches the tab state to the search and shows the list, warning about empty or very
 * large results. hadError carries an SQLiteFullException across threads.
 */
class SearchResultLoadTask extends MarkerListBaseLoadTask {
    private static final String TAG = "SearchResultLoadTask";
    /**
     * The search text must be set before the task runs; it is passed to queryBookSearch and stored
     * in the new tab state.
     */
    public String query;
    final MarkerListApp markerListApp;
    private boolean hadError = false;

    SearchResultLoadTask(MarkerListApp app) {
        super(app);
        this.markerListApp = app;
    }

    /**
     * Worker-thread step: any exception is caught so the single progress update is always
     * published.
     */
    protected Integer loadInBackground(Void... params) {
        LogUtil.trace(TAG, "doInBackground");
        int tabId = markerListApp.tabManager.getCurrentTabId();
        AbsTabState state = markerListApp.tabManager.getTabState(tabId);
        try {
            state.queryBookSearch(markerListApp, query, super.dataStore);
        } catch (SQLiteFullException e) {
            hadError = true;
            LogUtil.error(TAG, e);
        } catch (Exception e) {
            LogUtil.error(TAG, e, "AsyncTask is still executing");
        }
        publishProgress(new Void[0]);
        return 0;
    }

    protected void finishLoad(Integer result) {
        LogUtil.trace(TAG, "onPostExecute");
        super.onPostExecute(result);
        markerListApp.dismissProgressDialog();
        markerListApp.setAllButtonEnabled(true);
    }

    protected void updateProgress(Void... values) {
        LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);
        int tabId = markerListApp.tabManager.getCurrentTabId();
        AbsTabState state = markerListApp.tabManager.getTabState(tabId);
        BookshelfAdapter adapter = markerListApp.getListAdapter();
        // A cancelled task stops here, so neither the layout switch nor the result dialogs happen.
        if (isCancelled()) {
            return;
        }
        // The database-error dialog is shown once and the flag cleared.
        if (hadError) {
            markerListApp.showDbErrorDialog();
            hadError = false;
        }
        BookshelfListView listView = markerListApp.getBookshelfListView();
        // Coming from another layout, the current view's layer, scroll position and conditions are
        // pushed to the button's state stack before switching to the search layout.
        if (state.layoutId != 2) {
            MarkerListApp.setTitleText(markerListApp, markerListApp.getString(ResourceIds.searchTitle));
            MarkerListApp.applyListView(markerListApp, listView);
            int savedPos = 0;
            int savedTop = 0;
            String itemId = "";
            if (listView.getChildCount() > 0) {
                View firstChild = listView.getChildAt(0);
                // top is the first child's bottom measured from the top padding; if the first
                // visible position is 4 and that bottom is exactly at the padding, savedPos
                // becomes 5 and savedTop is the second child's top.
                int top = firstChild.getBottom() - listView.getPaddingTop();
                savedPos = listView.getFirstVisiblePosition();
                // The first child is scrolled completely out of view, so remember the next one
                if (top == 0 && listView.getChildCount() > 0) {
                    savedPos++;
                    savedTop = listView.getChildAt(0 + 1).getTop();
                } else {
                    savedTop = listView.getChildAt(0).getTop();
                }
                // The item id is read at savedPos - 1.
                itemId = markerListApp.getItemIdAt(savedPos - 1);
            } else {
                // With no rows on screen, seriesFlag is zeroed before saving, and position and top
                // stay 0 and itemId empty.
                state.seriesFlag = 0;
            }
            Bundle bundle = state.createStateBundle(state.layoutId, state.layer, savedPos, savedTop, state.titleBarText, state.dataCondition, state.markerId, state.searchId, state.seriesFlag);
            markerListApp.getButton().pushState(bundle);
            // The old layoutId is kept so applyLayoutMode can switch from it to the search layout.
            int oldLayoutId = state.layoutId;
            state.setState(2, 3, -1, 0, markerListApp.getString(ResourceIds.searchTitle), itemId, "", query, "", "", 0);
            markerListApp.applyLayoutMode(2, oldLayoutId);
        } else {
            // Already in the search layout, only the adapter is cleared and the state is rewritten
            // with the new query and the existing dataCondition, with nothing pushed.
            markerListApp.clearAdapterItems();
            state.setState(2, 3, -1, 0, markerListApp.getString(ResourceIds.searchTitle), state.dataCondition, "", query, "", "", 0);
        }
        state.setListView(listView);
        state.setAdapter(adapter);
        // The results are always shown from position 1.
        state.showBookList(1);
        if (adapter.items != null) {
            // No results brings up the not-found dialog, and 200 or more results the wait dialog;
            // a null item array shows neither.
            if (adapter.items.length == 0) {
                markerListApp.showNotFoundDialog();
            } else if (adapter.items.length >= 200) {
                markerListApp.showWaitDialog();
            }
        }
    }

    @Override protected Object doInBackground(Object[] params) { return loadInBackground((Void[]) params); }
    /**
     * Cancellation dismisses the progress dialog and re-enables buttons, the same cleanup as
     * finishLoad.
     */
    @Override protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        markerListApp.dismissProgressDialog();
        markerListApp.setAllButtonEnabled(true);
    }
    @Override protected void onPostExecute(Object result) { finishLoad((Integer) result); }
    @Override protected void onPreExecute() {
        LogUtil.trace(TAG, "onPreExecute");
        super.onPreExecute();
        markerListApp.showProgressDialog();
        markerListApp.setAllButtonEnabled(false);
        markerListApp.setListScrollBarEnabled(false);
        int tabId = markerListApp.tabManager.getCurrentTabId();
        AbsTabState state = markerListApp.tabManager.getTabState(tabId);
        // Old search results are cleared, entry by entry and then the array, only when entering
        // the search from another layout; inside the search layout they remain until the new query
        // runs.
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
