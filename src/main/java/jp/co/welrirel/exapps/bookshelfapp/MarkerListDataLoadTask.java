package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Loads list data on a worker thread. The result goes to the UI through a single publishProgress
 * call.
 */
class MarkerListDataLoadTask extends MarkerListBaseLoadTask {
    private static final String TAG = "ListDataLoadTask";
    final MarkerListApp app3;
    private boolean hadError = false;

    MarkerListDataLoadTask(MarkerListApp app) {
        super(app);
        this.app3 = app;
    }

    /**
     * Runs on the worker thread. Any exception is caught and logged, so publishProgress always
     * runs. Only SQLiteFullException sets the error flag.
     */
    protected Integer loadInBackground(Void... v) {
        LogUtil.trace(TAG, "doInBackground");
        BookshelfListView lv = app3.getBookshelfListView();
        BookshelfAdapter adapter = app3.getListAdapter();
        int idx = app3.tabManager.getCurrentTabId();
        AbsTabState state = app3.tabManager.getTabState(idx);
        state.setListView(lv);
        state.setAdapter(adapter);
        adapter.reset();
        // In MarkerList mode only the marker query runs, whatever the layout.
        if ("MarkerList".equals(app3.mode)) {
            try {
                state.queryMarkerList(app3, app3.contentId, true, super.dataStore);
                app3.pendingBooks = state.markerResults;
            } catch (SQLiteFullException e) {
                hadError = true;
                LogUtil.error(TAG, e);
            } catch (Exception e) {
                LogUtil.error(TAG, e, "AsyncTask is still executing");
            }
        } else {
            // Layout 0: removes expired content, but only in TitleList mode, then runs the
            // filtered count query. Cancellation is checked before each step.
            if (state.layoutId == 0 && !super.dataStore.isCancelled()) {
                if ("TitleList".equals(app3.mode)) {
                    try {
                        // Expired content is removed only when the time check returns 0.
                        if (new ServerTimeChecker(app3).checkTime() == 0) {
                            LogUtil.debug(TAG, "deleteExpiredContents");
                            ContentManager.removeExpiredContents(app3);
                        }
                    } catch (SQLiteFullException e2) {
                        hadError = true;
                        LogUtil.error(TAG, e2);
                    } catch (Exception e3) {
                        LogUtil.trace(TAG, "AsyncTask is still executing");
                    }
                }
                if (!super.dataStore.isCancelled()) {
                    try {
                        state.queryCountFiltered(app3, state.layer, state.dataCondition, true, super.dataStore);
                        app3.refreshTabItems();
                    } catch (SQLiteFullException e4) {
                        hadError = true;
                        LogUtil.error(TAG, e4);
                    } catch (Exception e5) {
                        LogUtil.error(TAG, e5, "AsyncTask is still executing");
                    }
                }
            } else if (2 == state.layoutId && !super.dataStore.isCancelled()) {
                try {
                    state.queryBookSearch(app3, state.searchCondition, super.dataStore);
                } catch (SQLiteFullException e6) {
                    hadError = true;
                    LogUtil.error(TAG, e6);
                } catch (Exception e7) {
                    LogUtil.error(TAG, e7, "AsyncTask is still executing");
                }
            } else if (!super.dataStore.isCancelled()) {
                try {
                    state.queryMarkerList(app3, state.dataCondition, true, super.dataStore);
                } catch (SQLiteFullException e8) {
                    hadError = true;
                    LogUtil.error(TAG, e8);
                } catch (Exception e9) {
                    LogUtil.error(TAG, e9, "AsyncTask is still executing");
                }
            }
        }
        // Publishes with no values; updateProgress reads state and hadError directly.
        publishProgress(new Void[0]);
        return 0;
    }

    /**
     * Runs on the UI thread after loading. In layout 3 or MarkerList mode it posts message 0,
     * which restores state through the handler.
     */
    protected void finishLoad(Integer result) {
        LogUtil.trace(TAG, "onPostExecute");
        super.onPostExecute(result);
        app3.setAllButtonEnabled(true);
        app3.isInitialLoad = false;
        app3.dismissLoadingDialog();
        int cur = app3.tabManager.getCurrentTabId();
        if (3 == app3.tabManager.getTabState(cur).layoutId || "MarkerList".equals(app3.mode)) {
            app3.mainHandler.sendEmptyMessage(0);
        }
    }

    /**
     * UI thread: reports a DB-full error once, then shows the list for the current layout.
     */
    protected void updateProgress(Void... values) {
        LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);
        BookshelfAdapter adapter = app3.getListAdapter();
        if (hadError) {
            app3.showDbErrorDialog();
            // Reset so the dialog appears once per error.
            hadError = false;
        }
        BookshelfListView lv = app3.getBookshelfListView();
        int idx = app3.tabManager.getCurrentTabId();
        AbsTabState state = app3.tabManager.getTabState(idx);
        state.setListView(lv);
        state.setAdapter(adapter);
        if ("MarkerList".equals(app3.mode)) {
            state.showMarkerList(1);
            app3.isInitialLoad = false;
        } else if (state.layoutId == 0) {
            app3.applyScrollPosition();
        } else if (2 == state.layoutId) {
            int cnt = app3.findItemIndex(state.extraCondition, state.extraConditionValue);
            // A load result of 1 resets the top offset to 0 before the list is shown.
            if (cnt == 1) {
                state.topOffset = 0;
            }
            state.showBookList(cnt);
        } else {
            // A position of -1 skips computeLoadResult and shows the marker list with 1.
            int cnt2 = 1;
            if (state.position != -1) {
                cnt2 = app3.findItemIndex(state.extraCondition, state.extraConditionValue);
                if (cnt2 == 1) {
                    state.topOffset = 0;
                }
            }
            state.showMarkerList(cnt2);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return loadInBackground((Void[]) params); }
    /**
     * Cancelling undoes the UI lockout that onPreExecute set up.
     */
    @Override protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        app3.setAllButtonEnabled(true);
        app3.isInitialLoad = false;
        app3.dismissLoadingDialog();
    }
    @Override protected void onPostExecute(Object result) { finishLoad((Integer) result); }
    /**
     * Blocks input and the scrollbar and shows the loading dialog until the task ends or is
     * cancelled.
     */
    @Override protected void onPreExecute() {
        LogUtil.trace(TAG, "onPreExecute");
        super.onPreExecute();
        app3.setAllButtonEnabled(false);
        app3.setListScrollBarEnabled(false);
        app3.showLoadingDialog();
    }
    @Override protected void onProgressUpdate(Object[] values) { updateProgress((Void[]) values); }
}
