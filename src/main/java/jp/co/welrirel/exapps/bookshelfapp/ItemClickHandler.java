/*
 * Handles a shelf item click sent as a message whose arg1 is the list position. For a book whose
 * limit date has expired, it only shows a dialog. Otherwise, unless an animation, search or scroll
 * is in progress, it pushes the current tab state onto the common button's state stack, switches
 * the title and layout, rewrites the tab state for the detail view and loads the book's bookmark
 * data.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.ResourceIds;

class ItemClickHandler extends Handler {
    ItemClickHandler(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Items that are not a BookshelfItem are ignored.
        Object tag = activity.getListViewAdapter().getItem(msg.arg1);
        if (tag instanceof BookshelfItem) {
            BookshelfItem bookItem = (BookshelfItem) tag;
            ContentInfo2 info = bookItem.book;
            // The expiry check comes before the busy check, so the dialog appears even while the
            // list is animating or scrolling.
            if (activity.isLimitDateExpired(info)) {
                activity.showLimitDateExpiredDialog();
            } else {
                if (activity.isAnimationExecuting() || activity.isSearching() 
                    || activity.isScrolling()) {
                    return;
                }      
                
                //---> save current item index
                AbsTabState currentTab = activity.mTabStateProcess.getTabState(
                        activity.mTabStateProcess.getCurrentTabId());
                // The position is stored before the bundle is built, so the pushed state points
                // back at the clicked item.
                currentTab.position = msg.arg1;      
                
                String strInputText = activity.mSearchText.getText().toString();
                // A blank or whitespace-only search box is saved as an empty condition. Any other
                // text is kept untrimmed, so " abc " stays " abc ".
                if(strInputText == null || "".equals((strInputText.trim()))){
                    String initString = "";
                    currentTab.searchCondition = initString;
                }else{
                    currentTab.searchCondition = strInputText; 
                }
                Bundle currentState = currentTab.createStateBundle(currentTab.layoutId, 
                        currentTab.layer, currentTab.position, 0,
                        currentTab.titleBarText, currentTab.dataCondition, currentTab.markerId,
                        currentTab.searchCondition, 0);
                //save current button's state data
                activity.getCommonButton().pushState(currentState);
                //<--- end
                String bookMarkId = "";
                // Only layout 2 carries a bookmark id, taken from the book's note. Other layouts
                // pass an empty one.
                if (currentTab.layoutId == 2) {
                    bookMarkId = info.getNote();
                }
                
                String markerId = activity.getString(ResourceIds.LIST_TITLE_ID);
                //set title bar text
                activity.setTitleBarText(markerId);
                
                BookshelfListView listView  = activity.getListView();
                
                //translateUp Animation
                activity.execTranslateUpAnimation(listView);
                // Receives the tab's layoutId as it stands before setState runs below.
                activity.setCurrentLayout(3, currentTab.layoutId);   
                
                // The clicked book's content id and bookmark id go into the tab state together
                // with the saved search condition.
                currentTab.setState(3, 4,
                        -1, 0, markerId, info.getContentId(), bookMarkId, currentTab.searchCondition,
                        "", "", 0);
                
                //load bookmark data and show
                activity.setBookMarkDetailAndListData(currentTab.dataCondition, true);
            }
        }
    }

    private final BookShelfApp activity;              
}
