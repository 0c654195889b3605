package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public interface LinkJumpHandler {
	/**
	 * Jump count and a check for whether a jump is needed.
	 */
	public int getJumpCount();
	public boolean needJump(BookmarkRecord pos);
	public void doJump(BookmarkRecord pos);
}
