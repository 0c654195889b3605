package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.view.BigImageView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlWebView;

/**
 * Listener that records view weights per view type.
 */
class PageWeightCollector implements ViewCallback {

    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * @param viewer the owning viewer
     */
    PageWeightCollector(BaseWebView viewer) {
        this.viewer = viewer;
    }

    /**
     * Stores the weight of the given view under the current view type.
     */
    @Override
    public void onViewClick(View view) {

        // The view type is 1 for HTML and 2 for a big image; otherwise it is looked up in
        // ViewTypeTable, with an unknown view stored under 0.
        int viewType;
        if (viewer.getSecondView() instanceof HtmlWebView) {
            viewType = 1;
        } else if (viewer.getSecondView() instanceof BigImageView) {
            viewType = 2;
        } else {
            viewType = ViewTypeTable.indexOfView(view);
            if (viewType == -1) {
                viewType = 0;
            }
        }

        // The view must implement NaviControl, or the cast throws.
        viewer.viewTypeSizes.put(viewType, ((NaviControl) view).getWeight());

        // Setting the count to 0 forces the total page count to be recomputed from the new
        // weights.
        viewer.totalPageCount = 0;
    }
}
