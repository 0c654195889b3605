/*
 * Focus listener for the search text. It copies the focus state to the activity, clears the hint
 * while the field has focus and restores the hint from resources when focus is lost.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.res.Configuration;
import android.view.View;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class SearchTextFocusListener implements View.OnFocusChangeListener {
    SearchTextFocusListener(BookShelfApp activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        activity.mIsSearchTextGetFocus = hasFocus;
        LogUtil.trace("BookShelfApp", " mSearchText onFocusChange:", hasFocus);
        if (hasFocus){
            activity.mSearchText.setHint("");
        } else {
            // With the hard keyboard hidden, losing focus also hides the soft keyboard and makes
            // the field unfocusable. The field then cannot take focus again until it is made
            // focusable.
            if (activity.getResources().getConfiguration().hardKeyboardHidden == 
                Configuration.HARDKEYBOARDHIDDEN_YES) {
                activity.mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                activity.mSearchText.setFocusable(false);
            }
            activity.mSearchText.setHint(activity.getString(ResourceIds.SEARCH_HINT_ID));
        }
    }

    private final BookShelfApp activity;
}
