/*
 * Click handler that switches the search result view between two states, chosen by
 * isFooterEnabled. Each switch sets the stored color flag, the toggle background, the list's
 * two-touch mode and the toggle button's visibility. Turning the mode on also moves the list
 * selection to its focused position.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultZoomToggleListener implements View.OnClickListener {

    final SearchResultView owner;

    SearchResultZoomToggleListener(SearchResultView view) {
        this.owner = view;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        try {
            owner.hideKeyboard();
            if (owner.isFooterEnabled()) {
                owner.storeColorFlag(false);
                owner.setToggleBackground(false);
                owner.resultList.setTwoTouchMode(false);
                owner.toggleButton.setVisibility(View.GONE);
            } else {
                owner.storeColorFlag(true);
                owner.setToggleBackground(true);
                owner.resultList.setTwoTouchMode(true);
                owner.toggleButton.setVisibility(View.VISIBLE);
                owner.resultList.setSelection(owner.resultList.getFocusSelectedPosition());
            }
            // Layout is requested after the button's visibility changes, because GONE takes no
            // space while VISIBLE does.
            owner.requestLayout();
            owner.requestFocus();
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, owner.exceptionListener);
        }
    }

}
