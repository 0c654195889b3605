package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * Jumps to a bookmark once navigation has finished.
 */
 class NaviFinishedCallback implements NaviFinishedListener {
    	/** The adapter that created this callback. */
		final ViewerHostAdapter host;
		/** The bookmark to jump to when navigation finishes. */
		final BookmarkRecord location; 
		
		/**
		 * @param host the adapter that created this callback
		 * @param bookmark the bookmark to jump to when navigation finishes
		 */
		NaviFinishedCallback(ViewerHostAdapter host,BookmarkRecord bookmark) {
			// The adapter is held so that onFinished can reach the viewer when it runs.
			this.host=host;
			this.location=bookmark;
		}
		
        @Override
        public void onFinished() {
            // Transition to the target location
        	host.viewer.jumpToBookmark(location);
        }

    }
