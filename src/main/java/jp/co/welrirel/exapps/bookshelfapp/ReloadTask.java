/*
 * Runs a book search for the current tab in the background and shows the results on the UI thread.
 * onPreExecute shows the searching dialog, disables buttons and the scrollbar, and clears the
 * tab's old results unless the tab is already in layout 2. doInBackground queries through the tab
 * state, noting a SQLiteFullException, then publishes progress. onProgressUpdate saves the screen
 * state, switches the tab to the search-result state and fills the list. onPostExecute and
 * onCancelled both remove the dialog and re-enable buttons.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.StringIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 検索結果の読み込み用タスク。
 */
class ReloadTask extends BaseLoadTask {

	final BookShelfApp activity;

	/** 検索キーワード */
	public String searchKeyword;

	/** ストレージ不足が発生した場合は true */
	private boolean storageFull = false;
	
	private static final String TAG = "SearchResultLoadTask";

	/**
	 * コンストラクタ。
	 * @param activity 本棚一覧画面アクティビティ
	 */
	ReloadTask(BookShelfApp activity) {
		super(activity);
		this.activity = activity;
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		LogUtil.trace(TAG, "doInBackground");
		// The tab is looked up here and again in each UI callback, so each step uses whichever tab
		// is current at that moment.
		int index = activity.mTabStateProcess.getCurrentTabId();
		AbsTabState state = activity.mTabStateProcess.getTabState(index);
		try {
			state.queryBookSearch(activity, searchKeyword, dataSource);
		}  catch (SQLiteFullException e) {
			storageFull = true;
			LogUtil.error(TAG, e);
		} catch (Exception e) {
			// Any other failure is only logged, and the task still publishes, so the list shows
			// whatever the query left.
			LogUtil.error(TAG, e, "AsyncTask is still executing");
		}
		// 検索結果の表示は UI スレッドで行う
        publishProgress();
		// The result is always 0, and onPostExecute only forwards it to the superclass.
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.trace(TAG, "onPostExecute");
		super.onPostExecute(result);
		activity.removeSearchingDialog();
		activity.setAllButtonEnabled(true);
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		LogUtil.trace(TAG, "onPreExecute");
		super.onPreExecute();
		activity.showSearchingDialog();
		activity.setAllButtonEnabled(false);
		activity.setListScrollBarEnabled(false);
		// 配列再初期化。
		int index = activity.mTabStateProcess.getCurrentTabId();
		AbsTabState state = activity.mTabStateProcess.getTabState(index);
		// Layout 2 is the one this task switches to. When the tab is already there, old results
		// are kept here and cleared by clearSearchResultObj in onProgressUpdate.
		if (state.layoutId != 2) {
			if (state.searchResults != null) {
				int length = state.searchResults.length;
				for (int i = 0; i < length; i++) {
					state.searchResults[i] = null;
				}
			}
			state.searchResults = null;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		LogUtil.trace(TAG, "onProgressUpdate");
        super.onProgressUpdate(values);

    	int index = activity.mTabStateProcess.getCurrentTabId();
    	AbsTabState state = activity.mTabStateProcess.getTabState(index);

        BookshelfAdapter adapter = activity.getListViewAdapter();
        // 既にキャンセルされている場合はなにもしない
        if (!isCancelled()) {
            // ストレージ不足の場合はダイアログの表示
            if(storageFull) {
                activity.showSDCardFullDialog();
                // Resetting the flag after the dialog makes it show at most once per failure.
                storageFull = false;
            }
            // リストビュー取得
            BookshelfListView listView = activity.getListView();

            if (state.layoutId != 2) {
                // 検索前が検索結果一覧でなければ、画面の状態を変更する。
            	activity.setTitleBarText(activity.getString(StringIds.searchResultTitle));
                
                // 一定距離移動のアニメーション
            	activity.execTranslateUpAnimation(listView);
                //最後に表示している項目の検索IDとスクロール位置を退避しておく
                String searchId = "";
                int firstPosition = 0;
                int top = 0;
                // When the first child's bottom sits exactly at the top padding, that child is
                // scrolled out, so the next child is saved instead. For example, first visible
                // position 3 becomes 4, with child 1's top as the offset.
                if(listView.getChildCount() > 0){
                    int y = listView.getChildAt(0).getBottom();
                    int paddingTop = listView.getPaddingTop();
                    // 画面の先頭にいる場合
                    if ((y-paddingTop) == 0) {
                        firstPosition = listView.getFirstVisiblePosition();
                        if(listView.getChildCount() > 1) {
                        	firstPosition += 1;
                        	top = listView.getChildAt(1).getTop();;
                        }
                    // 画面の先頭以外の場合
                    } else {
                    	firstPosition = listView.getFirstVisiblePosition();
                    	top = listView.getChildAt(0).getTop();
                    }
                    // Subtracting 1 turns the list position into an item index, because position 0
                    // is the adapter's top spacer.
                    searchId = activity.getId((firstPosition-1));
                } else {
                    // With no children, seriesFlag is reset and the saved position, top and search
                    // id stay 0, 0 and empty.
                    state.seriesFlag = 0;              
                }
                // 状態保存
                Bundle bundle = state.createStateBundle(state.layoutId, state.layer,
                        firstPosition, top, state.titleBarText,  state.dataCondition,
                        state.markerId, state.searchId, state.seriesFlag);
                // The pre-search state is pushed before setState overwrites the tab state.
                activity.getCommonButton().pushState(bundle);
                // 状態遷移設定
                int oriLayoutId = state.layoutId;
                state.setState(2, 3,
                    -1, 0, activity.getString(StringIds.searchResultTitle), searchId, "", 
                    searchKeyword, "", "", 0);
                activity.setCurrentLayout(2, oriLayoutId);
            } else {
                // 検索前から検索結果一覧である場合
                activity.clearSearchResultObj();

                // 状態遷移設定
                state.setState(2, 3,
                    -1, 0, activity.getString(StringIds.searchResultTitle), state.dataCondition, "", 
                    searchKeyword, "", "", 0);                    
            }

            // 配置情報設定
            state.setListView(listView);
            // アダプタ設定
            state.setAdapter(adapter);
            state.showBookList(1);

            // 表示後のダイアログ
            if (adapter.items != null) {
                // An empty result shows the empty-result dialog, and 200 or more items show the
                // overload dialog.
                if (adapter.items.length == 0) {
                    activity.showEmptySearchResultDialog();
                } else if (adapter.items.length >= 200) {
                    activity.showResultOverLoadDialog();
                }
            }
            
        }
	}

    /**
     * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the dialog and buttons
     * are restored here as well.
     */
    @Override
    protected void onCancelled() {
        LogUtil.trace(TAG, "onCancelled");
        super.onCancelled();
        activity.removeSearchingDialog();
        activity.setAllButtonEnabled(true);
    }
	
}
