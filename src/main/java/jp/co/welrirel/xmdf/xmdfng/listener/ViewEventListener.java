/*
 * Receives display events for a view: showing, hiding and building the menu, palette start and
 * end, pause and resume, opening a path at a bookmark position, orientation lock checks, thumbnail
 * opening, and page layout with left and right page numbers. It also exposes its first and second
 * views, effect view, effect bitmap and position.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfSoundHost;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * Viewの表示イベントを受けるインターフェースです。
 *
 */
public interface ViewEventListener{

    // 状態定義
    public static final int STATE_NONE = 0x00000000;

	/**
	 * Many members share name and signature with ViewHost (setDirection, onShowMenu, onHideMenu,
	 * onPrepareOptionMenu, onStartPalet, onEndPalet, onPause, onResume and others), so a class
	 * implementing both fulfils each pair with one method.
	 */
	public boolean setDirection();
	public void onHideMenu();
	public boolean onShowMenu();
	public void onStartPalet();
    public void onEndPalet(boolean effect);
    public boolean onPrepareOptionMenu(MenuItemBuilder menu);
    public void addMenu(MenuItemBuilder menu);
	public void beforeCloseAnimation();
	public void onResume();
    public void onPause();
    public void setContentEventListener(ContentEventListener ceListener);
    /**
     * Opening failures arrive as the checked XmdfException2; this is the only member here declared
     * to throw.
     */
    public void openPath(String path, BookmarkRecord pos) throws XmdfException2;
    public void drawFillBackColor();
    public View getFirstView();
    public View getSecondView();
    /**
     * getCurrentPosition and getPosition below are separate abstract methods that both return a
     * BookmarkRecord.
     */
    public BookmarkRecord getCurrentPosition();
    public XmdfSoundHost getEffectView();
    public Bitmap getEffectBitmap();
    public boolean isRemoveJumpEffectBgImmediately();
    public boolean isSamePosition(BookmarkRecord pos);
    public BookmarkRecord getPosition();
	public boolean isDispContents();
	public void setBookMarkManagerListener(BookMarkListener l);
    public boolean isEnableForceOrientationLock(int selfId);
	public void onThumbnailOpen();
	public void setTextSearchEffectListener(OptionPanel optionPanel);
	public void showBookMarkIcon();
	public void onLayout(int leftPageNo, int rightPageNo, int pageIndex);

	/** 表示を塗り直す(drawFillBackColor と同じ). */
	default void refresh() { drawFillBackColor(); }
}
