/*
 * Loads MarkerListApp's list for the current tab. onPreExecute disables buttons and the scroll bar
 * and shows a loading dialog; doInBackground binds the tab state to the list view and adapter,
 * resets the adapter and runs one query chosen by mode and layoutId, then publishes one progress
 * update. On the UI thread that update shows any pending database-error dialog and displays the
 * results at a computed position, and onPostExecute or onCancelled re-enable buttons and dismiss
 * the loading dialog. hadError carries an SQLiteFullException from the worker thread to the
 * progress update.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.log.LogUtil;

class MarkerListDataLoadTask extends MarkerListBaseLoadTask {
    private static final String TAG = "ListDataLoadTask";
    final MarkerListApp markerListApp;
    /**
     * Set on the worker thread when a query throws SQLiteFullException; read and cleared in
     * updateProgress on the UI thread.
     */
    private boolean hadError = false;

    MarkerListDataLoadTask(MarkerListApp app) {
        super(app);
        this.markerListApp = app;
    }

    /**
     * Runs on the worker thread: MarkerList mode queries markers for contentId; otherwise layoutId
     * 0 counts filtered items, layoutId 2 repeats the book search and any other layout queries
     * markers by dataCondition. Non-MarkerList queries are skipped once dataStore is cancelled,
     * and each exception is caught so publishProgress is still reached.
     */
    protected Integer loadInBackground(Void... params) {
        LogUtil.trace(TAG, "doInBackground");
        BookshelfListView listView = markerListApp.getBookshelfListView();
        BookshelfAdapter adapter = markerListApp.getListAdapter();
        int tabId = markerListApp.tabManager.getCurrentTabId();
        AbsTabState state = markerListApp.tabManager.getTabState(tabId);
        state.setListView(listView);
        state.setAdapter(adapter);
        // The adapter is emptied before querying so stale rows from the previous load are not
        // mixed with new results.
        adapter.reset();
        if ("MarkerList".equals(markerListApp.mode)) {
            try {
                state.queryMarkerList(markerListApp, markerListApp.contentId, true, super.dataStore);
                // Marker results are kept in pendingBooks only when the query returned without
                // throwing.
                markerListApp.pendingBooks = state.markerResults;
            } catch (SQLiteFullException e) {
                hadError = true;
                LogUtil.error(TAG, e);
            } catch (Exception e) {
                LogUtil.error(TAG, e, "AsyncTask is still executing");
            }
        } else {
            if (state.layoutId == 0 && !super.dataStore.isCancelled()) {
                // Only in TitleList mode are expired contents removed before counting.
                if ("TitleList".equals(markerListApp.mode)) {
                    try {
                        // Expired contents are removed only when the server time check returns 0;
                        // any other result skips removal and goes straight to the count query.
                        if (new ServerTimeChecker(markerListApp).checkTime() == 0) {
                            LogUtil.debug(TAG, "deleteExpiredContents");
                            ContentManager.removeExpiredContents(markerListApp);
                        }
                    } catch (SQLiteFullException e) {
                        hadError = true;
                        LogUtil.error(TAG, e);
                    } catch (Exception e) {
                        // Exceptions other than SQLiteFullException from the time check are only
                        // traced, and the count query still runs.
                        LogUtil.trace(TAG, "AsyncTask is still executing");
                    }
                }
                // Cancellation is checked again because the expired-content removal may have taken
                // long enough for the task to be cancelled.
                if (!super.dataStore.isCancelled()) {
                    try {
                        state.queryCountFiltered(markerListApp, state.layer, state.dataCondition, true, super.dataStore);
                        markerListApp.refreshTabItems();
                    } catch (SQLiteFullException e) {
                        hadError = true;
                        LogUtil.error(TAG, e);
                    } catch (Exception e) {
                        LogUtil.error(TAG, e, "AsyncTask is still executing");
                    }
                }
            } else if (2 == state.layoutId && !super.dataStore.isCancelled()) {
                try {
                    state.queryBookSearch(markerListApp, state.searchCondition, super.dataStore);
                } catch (SQLiteFullException e) {
                    hadError = true;
                    LogUtil.error(TAG, e);
                } catch (Exception e) {
                    LogUtil.error(TAG, e, "AsyncTask is still executing");
                }
            } else if (!super.dataStore.isCancelled()) {
                try {
                    state.queryMarkerList(markerListApp, state.dataCondition, true, super.dataStore);
                } catch (SQLiteFullException e) {
                    hadError = true;
                    LogUtil.error(TAG, e);
                } catch (Exception e) {
                    LogUtil.error(TAG, e, "AsyncTask is still executing");
                }
            }
        }
        // One empty progress update hands control to updateProgress on the UI thread, which shows
        // the results.
        publishProgress(new Void[0]);
        return 0;
    }

    /**
     * Runs on the UI thread after the load: restores buttons, clears isInitialLoad and dismisses
     * the loading dialog, then sends empty message 0 to mainHandler for layoutId 3 or MarkerList
     * mode.
     */
    protected void finishLoad(Integer result) {
        LogUtil.trace(TAG, "onPostExecute");
        super.onPostExecute(result);
        markerListApp.setAllButtonEnabled(true);
        markerListApp.isInitialLoad = false;
        markerListApp.dismissLoadingDialog();
        int tabId = markerListApp.tabManager.getCurrentTabId();
        if (3 == markerListApp.tabManager.getTabState(tabId).layoutId || "MarkerList".equals(markerListApp.mode)) {
            markerListApp.mainHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs on the UI thread, so list and dialog calls here are made on the UI thread.
     */
    protected void updateProgress(Void... values) {
        LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);
        BookshelfAdapter adapter = markerListApp.getListAdapter();
        // The error dialog is shown once per failed load and the flag cleared so a later update
        // does not repeat it.
        if (hadError) {
            markerListApp.showDbErrorDialog();
            hadError = false;
        }
        BookshelfListView listView = markerListApp.getBookshelfListView();
        int tabId = markerListApp.tabManager.getCurrentTabId();
        AbsTabState state = markerListApp.tabManager.getTabState(tabId);
        // The current tab is looked up again on the UI thread, and its state is bound to the list
        // view and adapter before showing.
        state.setListView(listView);
        state.setAdapter(adapter);
        if ("MarkerList".equals(markerListApp.mode)) {
            state.showMarkerList(1);
            markerListApp.isInitialLoad = false;
        } else if (state.layoutId == 0) {
            markerListApp.applyScrollPosition();
        } else if (2 == state.layoutId) {
            // For the search layout, the position is looked up from extraCondition and its value;
            // a result of 1 also zeroes topOffset, so the list starts at its top without a
            // leftover offset.
            int position = markerListApp.findItemIndex(state.extraCondition, state.extraConditionValue);
            if (position == 1) {
                state.topOffset = 0;
            }
            state.showBookList(position);
        } else {
            // Position 1 is the default; a saved position of -1 skips the lookup, so
            // showMarkerList(1) is used with the existing topOffset.
            int position = 1;
            if (state.position != -1) {
                position = markerListApp.findItemIndex(state.extraCondition, state.extraConditionValue);
                if (position == 1) {
                    state.topOffset = 0;
                }
            }
            state.showMarkerList(position);
        }
    }

    /**
     * Raw AsyncTask callbacks forward to the typed methods with casts, so params and results must
     * be Void arrays and Integer.
     */
    @Override protected Object doInBackground(Object[] params) { return loadInBackground((Void[]) params); }
    /**
     * Cancellation does the same cleanup as finishLoad except the mainHandler message, so buttons
     * are usable again after a cancelled load.
     */
    @Override protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        markerListApp.setAllButtonEnabled(true);
        markerListApp.isInitialLoad = false;
        markerListApp.dismissLoadingDialog();
    }
    @Override protected void onPostExecute(Object result) { finishLoad((Integer) result); }
    /**
     * Buttons and the list scroll bar are disabled before the worker starts; the scroll bar is not
     * re-enabled anywhere in this class.
     */
    @Override protected void onPreExecute() {
        LogUtil.trace(TAG, "onPreExecute");
        super.onPreExecute();
        markerListApp.setAllButtonEnabled(false);
        markerListApp.setListScrollBarEnabled(false);
        markerListApp.showLoadingDialog();
    }
    @Override protected void onProgressUpdate(Object[] values) { updateProgress((Void[]) values); }
}
