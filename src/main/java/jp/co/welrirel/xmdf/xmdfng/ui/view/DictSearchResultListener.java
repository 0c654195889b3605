/*
 * Shows and queries dictionary search results for the search manager. showSearchResult takes the
 * shared lock, builds the dictionary list and result view on first use, then fades the view in and
 * searches the selected dictionary; DictSearchClickListener releases the lock on back. The other
 * methods report state, pass on keys and check for a dictionary.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class DictSearchResultListener implements SearchResultListener {

    /**
     * DictSearchManager
     */
    final DictSearchManager searchManager;

    /**
     * ctor
     *
     * @param searchManager DictSearchManager
     */
    DictSearchResultListener(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultListener#showSearchResult(String)
     */
    public void showSearchResult(String keyword) {
        try {
            // Taken before any building, so the result view holds the shared resources until its
            // back click unlocks them.
            searchManager.sharedResources.lock();

            if (searchManager.dictionaryEntries == null) {
                // Dictionary titles are built lazily, here or in hasDictionary, whichever runs
                // first.
                searchManager.buildDictionaryTitles();
            }
            if (searchManager.searchResultView == null) {
                // The result view is created only once and kept as a child of the manager, with
                // the manager's exception, out-of-memory, back-click and content listeners
                // attached.
                searchManager.setContentEventListener((XmdfUIActivity) searchManager.getContext());
                searchManager.searchResultView = new SearchResultView(
                        searchManager.getContext(),
                        searchManager.exceptionListener,
                        searchManager.outOfMemoryListener
                        );
                searchManager.searchResultView.setBackClickListener(
                        searchManager.clickListener
                        );
                searchManager.searchResultView.setContentEventListener(
                        searchManager.contentEventListener
                        );
                searchManager.addView(
                        searchManager.searchResultView,
                        DictSearchManager.matchParentParams
                        );
            }
            searchManager.searchResultView.requestFocusFromTouch();
            searchManager.searchResultView.fadeIn();
            // Path, id and type all come from the entry at selectedIndex, which
            // DictSearchPageProvider updates each time it returns a title.
            searchManager.searchResultView.setDictionary(
                    searchManager.dictionaryEntries[searchManager.selectedIndex].getPath(),
                    searchManager.dictionaryEntries[searchManager.selectedIndex].getId(),
                    searchManager.dictionaryEntries[searchManager.selectedIndex].getType()
                    );
            searchManager.searchResultView.search(keyword);
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; it reaches the manager wrapped with code
            // 76426, and other throwables go to the caller.
            searchManager.handleException(
                    new XmdfException2(76426, e)
                    );
        }
    }

    /**
     * 辞書検索結果モードかチェックする
     *
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultListener#
     * isSearchActive()
     */
    public boolean isSearchActive() {
        // 辞書検索結果モードかチェックする
        return searchManager.isSearchShown();
    }

    /**
     * 検索結果キー処理 (文字選択で使用する）
     *
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultListener#dispatchKey(KeyEvent)
     */
    public boolean dispatchKey(KeyEvent event) {

        boolean result = false;

        if (searchManager.searchResultView != null) {
            // Without a result view, no key is handled and false is returned.
            result = searchManager.searchResultView.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * 辞書存在判定
     *
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultListener#hasDictionary()
     */
    public boolean hasDictionary() {
        if (searchManager.dictionaryEntries == null) {
            searchManager.buildDictionaryTitles();
        }
        // Index 0 does not count as a dictionary, so the result is true only when selectedIndex is
        // 1 or more.
        return searchManager.selectedIndex >= 1;
    }

}
