/*
 * Loads the current tab's list on a worker thread and then shows it. onPreExecute disables the
 * buttons and the scrollbar and shows a loading dialog. doInBackground resets the adapter and runs
 * a query chosen by mode and layout id, passing the inherited cancel flag. publishProgress then
 * hands control to the UI thread, where the matching show call runs. Finally, onPostExecute or
 * onCancelled re-enables the buttons and removes the dialog.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.log.LogUtil;

class ListDataLoadTask extends BaseLoadTask {
    ListDataLoadTask(BookShelfApp activity) {
        super(activity);
    }
    
    /**
     * Runs on the UI thread after a normal finish. onCancelled does the same cleanup, except for
     * the scrollbar message.
     */
    protected void onListLoaded(Integer result) {
        LogUtil.trace(TAG, "onPostExecute");
        super.onPostExecute(result);
        activity.setAllButtonEnabled(true);
        activity.mIsFirstInitList = false;
        activity.removeLoadingDialog();
        
        int currentTabId = activity.mTabStateProcess.getCurrentTabId();
        AbsTabState currentTab = activity.mTabStateProcess.getTabState(currentTabId);
        // The scrollbar message is sent only for layout 3 or in MarkerList mode.
        if (3 == currentTab.layoutId ||
                "MarkerList".equals(activity.mMode)) {
            activity.mShowScrollbarHandle.sendEmptyMessage(0);
        }        
    }
    
    /**
     * Runs on the worker thread. The result is always 0, so the outcome is carried by the tab
     * state and sdCardFullPending rather than by the return value.
     */
    protected Integer loadListInBackground(Void... params) {
        LogUtil.trace(TAG, "doInBackground");
        BookshelfListView listView = activity.getListView();
        BookshelfAdapter listViewAdapter = activity.getListViewAdapter();
        Integer result = 0;
        int currentTabId = activity.mTabStateProcess.getCurrentTabId();
        AbsTabState currentTab = activity.mTabStateProcess.getTabState(currentTabId); 
        currentTab.setListView(listView);
        currentTab.setAdapter(listViewAdapter);
      
        //initialize list and listdata
        listViewAdapter.reset();
        
        // MarkerList mode is checked first and queries markers for the activity's content id
        // without looking at the cancel flag. Each later branch runs only while the task is not
        // cancelled.
        if ("MarkerList"
                .equals(activity.mMode)) {
            try {
                currentTab.queryMarkerList(activity, activity.mContentsId, 
                        true, dataSource);
            } catch (SQLiteFullException e) {
                // The flag defers the SD-card-full dialog to the UI thread in updateListProgress.
                sdCardFullPending = true;
                LogUtil.error(TAG, e);
            } catch(Exception e) {
                LogUtil.error(TAG, e, "AsyncTask is still executing");
            }
        } else if (0 == currentTab.layoutId 
                       && !dataSource.isCancelled()){
            // In TitleList mode, expired contents are removed before the count query, but only
            // when the server time check returns 0.
            if ("TitleList"
                    .equals(activity.mMode)) {
                try {
                    ServerTimeChecker mTimeChecker = new ServerTimeChecker(activity);
                    if (0 == mTimeChecker.checkTime()) {
                        LogUtil.debug(TAG, "deleteExpiredContents");
                        ContentManager.removeExpiredContents(activity);
                    }
                } catch (SQLiteFullException e) {
                    sdCardFullPending = true;
                    LogUtil.error(TAG, e);
                } catch(Exception e) {
                    LogUtil.trace(TAG, "AsyncTask is still executing");
                }
            }
            // Checked again, so a cancellation during the expiry cleanup skips the query.
            if (!dataSource.isCancelled()) {
                try {
                    currentTab.queryCountFiltered(activity, currentTab.layer,
                            currentTab.dataCondition, true, dataSource);
                    activity.cacheImages();
                } catch (SQLiteFullException e) {
                    sdCardFullPending = true;
                    LogUtil.error(TAG, e);
                } catch (Exception e) {
                    LogUtil.error(TAG, e, "AsyncTask is still executing");
                }
            }
        } else if (2 == currentTab.layoutId && !dataSource.isCancelled()) { 
            try {
                currentTab.queryBookSearch(activity, currentTab.searchCondition, 
                        dataSource);
            } catch (SQLiteFullException e) {
                sdCardFullPending = true;
                LogUtil.error(TAG, e);
            } catch(Exception e) {
                LogUtil.error(TAG, e, "AsyncTask is still executing");
            }
        } else if (!dataSource.isCancelled()){//marker layout
            // Any other layout queries markers by the tab's data condition instead of the
            // activity's content id.
            try {
                currentTab.queryMarkerList(activity, currentTab.dataCondition, 
                        true, dataSource);
            } catch (SQLiteFullException e) {
                sdCardFullPending = true;
                LogUtil.error(TAG, e);
            } catch (Exception e) {
                LogUtil.error(TAG, e, "AsyncTask is still executing");
            }
        }
        
        // Triggers updateListProgress on the UI thread even after a failed query. AsyncTask
        // delivers no progress update once the task is cancelled, so a cancelled load shows
        // nothing.
        publishProgress();
        return result;
    }

    /**
     * Runs on the UI thread and repeats the branch choice of loadListInBackground, so each query
     * is paired with its show call.
     */
    protected void updateListProgress(Void... values) {
        LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);
        BookshelfAdapter listViewAdapter = activity.getListViewAdapter();

        // SD error.
        if (sdCardFullPending) {
            activity.showSDCardFullDialog();
            sdCardFullPending = false;
        }

        final BookshelfListView listView = activity.getListView();
        int currentTabId = activity.mTabStateProcess.getCurrentTabId();
        AbsTabState currentTab = activity.mTabStateProcess.getTabState(currentTabId);
        currentTab.setListView(listView);
        currentTab.setAdapter(listViewAdapter);
        if ("MarkerList"
                .equals(activity.mMode)) {
            currentTab.showMarkerList(1);
            activity.mIsFirstInitList = false;
        } else if (0 == currentTab.layoutId) {
            activity.setBasicListData();
        } else if (2 == currentTab.layoutId) {
            // When getPosition returns 1, the top offset is zeroed as well.
            int position = activity.getPosition(currentTab.extraCondition, 
                    currentTab.searchId);
            if (position == 1) {
                currentTab.topOffset = 0;
            }
            currentTab.showBookList(position);
        } else { //marker list
            int position = 1 ;
            // A stored position of -1 skips the lookup and starts at position 1, leaving the top
            // offset as it is.
            if (currentTab.position != -1){
                position = activity.getPosition(currentTab.extraCondition, 
                        currentTab.searchId); 
                if (position == 1) {
                    currentTab.topOffset = 0;
                }
            } 
            currentTab.showMarkerList(position);
        }        
    }

    @Override
    protected void onPreExecute() {
        LogUtil.trace(TAG, "onPreExecute");
        super.onPreExecute();
        activity.setAllButtonEnabled(false);
        activity.setListScrollBarEnabled(false);
        activity.showLoadingDialog();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadListInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateListProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onListLoaded(result);
    }
    
    @Override
    protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        activity.setAllButtonEnabled(true);
        activity.mIsFirstInitList = false;
        activity.removeLoadingDialog();
    }
    
    private static final String TAG = "ListDataLoadTask";
    /**
     * Set on the worker thread and read and cleared on the UI thread. AsyncTask's handoff between
     * phases carries the write across threads.
     */
    private boolean sdCardFullPending = false;
}
