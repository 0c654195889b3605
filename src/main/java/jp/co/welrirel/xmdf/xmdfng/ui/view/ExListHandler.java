/*
 * Restores the list's focused selection on the handler's thread in response to queued messages.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

class ExListHandler extends Handler {

    /**
     * ExListView
     */
    final ExListView listView;

    /**
     * ctor
     *
     * @param listView ExListView
     */
    ExListHandler(ExListView listView) {
        this.listView = listView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 1 and 2 both restore the focused selection, and other codes are ignored;
        // ExListScrollListener posts code 1 when scrolling stops.
        switch (msg.what) {
            case 1:
                listView.restoreFocusSelection();
                break;
            case 2:
                listView.restoreFocusSelection();
                break;
            default:
                break;
        }
    }
}
