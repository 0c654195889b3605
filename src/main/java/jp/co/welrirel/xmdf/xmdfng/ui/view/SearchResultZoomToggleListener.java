package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * Toggles two-touch mode. Multi-touch, zoom, result-view mode and zoom button visibility are all
 * switched together so they stay in step.
 */
class SearchResultZoomToggleListener implements View.OnClickListener {

    final SearchResultView this$0;

    SearchResultZoomToggleListener(SearchResultView view) {
        this.this$0 = view;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        try {
            this$0.hideKeyboard();
            if (this$0.isFooterEnabled()) {
                this$0.storeColorFlag(false);
                this$0.setToggleBackground(false);
                this$0.resultList.setTwoTouchMode(false);
                this$0.toggleButton.setVisibility(View.GONE);
            } else {
                this$0.storeColorFlag(true);
                this$0.setToggleBackground(true);
                this$0.resultList.setTwoTouchMode(true);
                this$0.toggleButton.setVisibility(View.VISIBLE);
                // When turning the mode on, the view scrolls back to the current item to keep it
                // in view.
                this$0.resultList.setSelection(this$0.resultList.getFocusSelectedPosition());
            }
            this$0.requestLayout();
            this$0.requestFocus();
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this$0.exceptionListener);
        }
    }

}
