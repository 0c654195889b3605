/*
 * Declares the scene operations the list sprite hands over: view lifecycle calls (pause, resume,
 * refresh, finish, release, invalidate, reset), overlay show and hide, selection clearing,
 * animation start and stop, and show, hide, bind, unbind, update and removal of a zoom item keyed
 * by PageInfo. The handlers in this package call methods of these names on the sprite's callback,
 * each after a null check.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;

//@formatter:off
/**
 * Root3Dシーンにかかわる一部の操作をListViewSpriteに委譲してもらうインターフェイスを定義します
 */
//@formatter:on
public interface SceneListener {
	public abstract void resetView();
	public abstract void setFocusIndex(int value);
	public abstract void showDetail(SelectionState state);
	public abstract void showPageInfo(StateHolder info);
	public abstract void showZoomItem(PageInfo info);
	public abstract void startAnimation();
	public abstract void hideZoomItem(PageInfo info);
	public abstract void scrollToPage(int page);
	public abstract void clearSelection();
	public abstract void removeZoomItem(PageInfo info);
	/**
	 * MultiTouchHandler passes the clamped layout selection, 0 to 2, here and the same value to
	 * scrollToPage.
	 */
	public abstract void setMode(int mode);
	public abstract void showOverlay();
	public abstract void updateZoomItem(PageInfo info);
	public abstract void hideOverlay();
	public abstract void bindZoomItem(PageInfo info);
	public abstract void stopAnimation();
	public abstract void unbindZoomItem(PageInfo info);
	public abstract void pauseView();
	void resumeView();
	void invalidateView();
	void releaseView();
	void finishView();
	float[] getVertices();
	void refreshView();
}
