package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfSoundHost;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/** Gives views access to the viewer's content manager and navigation. */
class ViewerHostAdapter implements XmdfSoundHost  {
    /** The containing viewer. */
	final BaseWebView viewer;

	/**
	 * @param viewer the owning viewer
	 */
	ViewerHostAdapter(BaseWebView viewer) {
		this.viewer=viewer;

		
	}

	@Override
	public BvaSession getSoundManager() {
		return viewer.contentManager;
	}

	@Override
	public void setCallback(BookmarkRecord bookmark) {
		try {
        	// Jump to the bookmark once navigation has finished
			viewer.naviFinished(new NaviFinishedCallback(this,bookmark));
        } catch (Exception e) {
            viewer.contentEventListener.onViewerException(e);
        }
	}

	@Override
	public int getPlaybackState() {
        // This returns the view id of the first entry, and 0 when the list is empty or that entry
        // is not a Daotbl_viewid.
        if (viewer.viewIdEntries.size() > 0) {
        	if (viewer.viewIdEntries.get(0) instanceof Daotbl_viewid) {
        		return ((Daotbl_viewid) viewer.viewIdEntries.get(0)).getCOLV_view_id().intValue();
            }
        }
        return 0;
	}

	@Override
	public boolean removeCallback(BookmarkRecord bookmark) {
		BookmarkRecord currentBk = viewer.getCurrentPosition();
		  // True when a position is unknown or the bookmark points at the current position
        return (currentBk == null
                ||bookmark==null
                || bookmark.getLocator() == null
                || (bookmark.getPage() == currentBk.getPage()
                && (bookmark.getLocator().equals(
                        currentBk.getLocator())
                || currentBk.getLocator().equals(""))));
	}

}
