/*
 * Keeps the search box's hint, keyboard request and focus flags in step with its focus. Gaining
 * focus clears the hint and requests the keyboard. Losing focus restores the hint and, when the
 * hardware keyboard is hidden, hides the soft keyboard and makes the box unfocusable. While the
 * window has focus, the new focus state is stored in searchFocused.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final MarkerListApp app;

    SearchFocusChangeListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onFocusChange(View v, boolean focused) {
        app.isKeyboardRequested = focused;
        LogUtil.trace("MarkerListApp", " mSearchText onFocusChange:", Boolean.valueOf(focused));
        if (!focused) {
            if (app.getResources().getConfiguration().hardKeyboardHidden == 2) {
                app.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                app.searchEditText.setFocusable(false);
            }
            app.searchEditText.setHint(app.getString(ResourceIds.searchHint));
        } else {
            app.searchEditText.setHint("");
        }
        if (app.windowFocused) {
            app.searchFocused = focused;
        } else if (app.searchFocused && !app.isExiting && app.listContainer != null && app.listContainer.getVisibility() != 0) {
            app.isKeyboardRequested = true;
        }
    }
}
