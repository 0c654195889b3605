/*
 * Dialog click listener that reopens the current content, whichever button was pressed.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class ReopenContentsClickListener implements DialogInterface.OnClickListener  {
	final XmdfUIActivity activity;

	ReopenContentsClickListener(final XmdfUIActivity xmdfUIActivity) {
		this.activity = xmdfUIActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The shared ContentType must carry the item's file name and folder before openContents
		// runs. The content opens at _contentPath with no bookmark, and out-of-memory is wrapped
		// as code 76426.
		try {
			// 콘텐츠명과 콘텐츠에 대한 경로를 반영
			ContentType.getInstance().setFileName(activity.mContentTableItem
					.getFileName());
			ContentType.getInstance().setFolderPath(
					activity.mContentTableItem.getFolderPath());
			activity.openContents(activity._contentPath, null);
		} catch (Exception ee) {
			activity.onViewerException(ee);
		} catch (OutOfMemoryError oom) {
			activity.onViewerException(new XmdfException2(
					76426, oom));
		}
	}

}
