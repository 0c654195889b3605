package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/**
 * Contract through which the dictionary list view asks its owner to start and clear searches,
 * fetch batches of results, select a hit and drive preview rendering and error reporting.
 */
interface DictListController {
    void clearSearch();

    void destroyPreview();

    /**
     * startCellNo picks the first result cell to fetch. Callers check the result for null before
     * reading hits.
     */
    SearchResultListInfo getSearchResult(int startCellNo, boolean isResultAreaBack);

    GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener();

    void previewSetting(FontInfo fontInfo, Rect rect);

    void reset();

    void selectResult(SearchResultData searchResultData);

    void setPreviewListener(XmdfDraw.XmdfDrawPreviewListener xmdfDrawPreviewListener);

    void showError(Exception exc);

    boolean startSearch(String word);

    void updatePreview(BookMark bookMark);
}
