/*
 * Handles a tap on one jump button. The target page and type are turned into a viewer URL and
 * parsed back into a BookmarkRecord once, at construction. On click, a move the listener refuses
 * reports error 74015. Otherwise the bookmark icon is hidden, the panel's current bookmark is
 * pushed onto the history stack, and the view moves to the target.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class ButtonClickListener implements View.OnClickListener {
    final ButtonPanel panel;
    private BookmarkRecord bookmark;

    public ButtonClickListener(ButtonPanel bPanel, int page, String type) {
        super();
        panel = bPanel;
        bookmark = ViewerUtil.parseKjViewerUri(ViewerUtil.buildKjViewerUrl(page, type));
    }

    @Override
    public void onClick(View v) {
        if(!panel.listener.canMoveTo(bookmark.getPage())) {
            GimSurfaceView.reportError(74015);
        } else {
            BookmarkControl.getInstance(panel.layout.getContext()).hideIcon();
            // Pushed before moving so the history holds the position being left.
            HistoryStack.getInstance().push(panel.bookmarkRecord);
            panel.listener.moveTo(bookmark.getPage(), bookmark, 2);
        }
    }
}
