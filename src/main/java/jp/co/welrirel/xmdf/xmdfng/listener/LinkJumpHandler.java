/*
 * Checks and performs jumps to bookmark positions and reports a jump count. An implementation
 * needs only the three abstract methods, since the marker-named defaults forward to them and add
 * nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public interface LinkJumpHandler {
	public int getJumpCount();
	public boolean canJump(BookmarkRecord pos);
	public void doJump(BookmarkRecord pos);

	/** マーカーを追加します(canJump と同じ)。 */
	default boolean addMarker(BookmarkRecord pos) {
		return canJump(pos);
	}

	/** マーカーを削除します(doJump と同じ)。 */
	default void removeMark(BookmarkRecord pos) {
		doJump(pos);
	}

	/** マーカーの色を返します(getJumpCount と同じ)。 */
	default int getMarkColor() {
		return getJumpCount();
	}
}
