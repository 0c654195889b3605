/*
 * Handles the end of the double-tap zoom effect by pushing the current position onto the shared
 * history stack and then asking the view mover to move to a record parsed from a viewer URL built
 * from fixed arguments. The page argument of onEnd is not read.
 */
package jp.co.welrirel.test;

import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class PageEffectListener implements EffectListener {

    final NewImageView owner;
    PageEffectListener(NewImageView owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd(int page) {
        // Nothing happens unless the built URL parses back into a record.
        BookmarkRecord rec = ViewerUtil.parseKjViewerUri(ViewerUtil.buildKjViewerUrl(1, Integer.toString(1)));
        if (rec != null) {
            BookmarkRecord locatorRecord = new BookmarkRecord();
            locatorRecord.setPage(owner.viewIdRecord.getCOLV_view_id());
            // Stored as one-based, the same form jump reads, so index 2 is recorded as "3".
            locatorRecord.setLocator(Integer.toString(owner.currentPage + 1));
            HistoryStack.getInstance().push(locatorRecord);
            if (owner.viewMover != null) {
                owner.viewMover.moveTo(rec.getPage(), rec, 2);
            }
        }
    }
}
