/*
 * Handler that acts on the scroll view's position when a message arrives. At scroll position 0, it
 * drops search focus when the hard keyboard is hidden, hides the fake list, resets the keyboard
 * state and runs any pending desk move, back or search. Otherwise, a keyboard state of 17 becomes
 * 1 and the buttons are re-enabled.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

class ScrollIdleHandler extends Handler {
    ScrollIdleHandler(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage (Message msg) {
        if (0 == activity.mBookshelfScrollView.getScrollY()) {
            if (activity.getResources().getConfiguration().hardKeyboardHidden == 
                Configuration.HARDKEYBOARDHIDDEN_YES) {
                activity.mSearchText.clearFocus();
            }
            activity.hideFakeList();  
            activity.mSoftKeyBoardState = 0;
            
            //to desk
            if (activity.mIsToDesk) {
                // The desk flag is cleared before toDesk runs. A pending back wins over a pending
                // search, and the search then stays flagged.
                activity.mIsToDesk = false;
                activity.toDesk();
            }
            
            //back key
            if (activity.mIsGoback) {
                activity.mIsGoback = false;
                activity.back(null);
            } else if (activity.mIsExecuteSearch) {
                //back the former layout while execute search
                String searchText = activity.mSearchText.getText().toString().trim();
                activity.doSearch(searchText);
                activity.mIsExecuteSearch = false;
            }
            
        } else if (17 == activity.mSoftKeyBoardState) {
            activity.mSoftKeyBoardState = 1;
            activity.setAllButtonEnabled(true);
        }
    }

    private final BookShelfApp activity;
}
