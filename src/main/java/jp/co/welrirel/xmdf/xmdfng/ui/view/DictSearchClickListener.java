/*
 * Handles the back click from dictionary search results: it clears the results, returns to the
 * palette or to character selection, and releases the shared resources lock.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class DictSearchClickListener implements View.OnClickListener {

    /**
     * DictSearchManager
     */
    final DictSearchManager searchManager;

    /**
     * ctor
     *
     * @param searchManager DictSearchManager
     */
    DictSearchClickListener(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    @Override
    public void onClick(View v) {
        searchManager.searchResultView.resetResults();

        // With a palette open, the query is put back into it and the palette is shown again;
        // otherwise the palette listener ends character selection and shows the bookmark icon
        // again.
        if (searchManager.palet != null) {
            // パレットモード用
            String selectedString = searchManager.searchResultView.getQuery();
            searchManager.palet.setSelectText(selectedString);
            searchManager.palet.refresh();
            searchManager.palet.setVisiblePalette(true);
        } else if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.endAnyCharSelect();
            searchManager.paletEventListener.showBookMarkIcon();
        }
        // Releases the lock taken in showSearchResult.
        searchManager.sharedResources.unlock();
    }
}
