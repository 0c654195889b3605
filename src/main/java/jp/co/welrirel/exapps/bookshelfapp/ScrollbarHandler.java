/*
 * Handler that shows the bookshelf scrollbar for every message it receives, ignoring the message
 * contents.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Handler;
import android.os.Message;

class ScrollbarHandler extends Handler {
    final BookShelfApp shelfApp;

    ScrollbarHandler(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public void handleMessage(Message msg){
        shelfApp.showScrollbar();
    }
}
