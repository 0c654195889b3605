/*
 * Viewer callbacks for open, close, errors, index, path and mark changes, and palette visibility,
 * plus a clearMode query that returns a boolean.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

public interface ViewerListener {
	void onOpen();
	void onClose();
	void onError(Exception exception);
	boolean clearMode();
	void onIndexChanged(int index);
	void onPathChanged(String path);
	void onMarkChanged(XmdfMarkInfo mark, byte type);
	void setVisiblePalette(boolean visible);
}
