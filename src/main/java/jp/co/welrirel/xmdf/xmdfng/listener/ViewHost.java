/*
 * Contract for the view that displays content. It opens content from an initial ViewState, follows
 * the activity's pause and resume, builds and reacts to the option menu, and fills its background.
 * It jumps to bookmark positions and closes returning a PageTitleInfo. It takes the listeners,
 * effect renderer and orientation changes the host passes in. lvfOpen is the only member declared
 * to throw XmdfException2.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;

import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * 表示を行うViewのインターフェイス定義。
 */
public interface ViewHost {


    /**
     * サムネイル表示時の処理
     */
    public void onThumbnailOpen();

    /**
     * (ViewerActivityのライフサイクル）現在の表示を一時停止
     */
    public void onPause();

    /**
     * (ViewerActivityのライフサイクル）一時停止状態の復帰
     */
    public void onResume();

    /**
     * 初期状態でコンテンツを開く
     * @param initialState 初期状態
     */
    public abstract void lvfOpen(ViewState initialState) throws XmdfException2;


    /**
     * オプションメニュー表示時の効果
     * @return true = ボックスメニューのメニューを表示する
     */
    public boolean onShowMenu();

    /**
     * オプションメニュー非表示時の効果
     */
    public void onHideMenu();

    /**
     * オプションメニュー（ボックスメニュー）を構築する
     * @return true  = 表示するメニュー項目あり、false = 表示するメニュー項目無し
     */
    public boolean onPrepareOptionMenu(MenuItemBuilder menu);


    /**
     * 背景色で塗りつぶす
     */
    public void drawFillBackColor();


    /**
     * ブックマーク読み込み
     * @return ブックマーク情報
     */
    public PageTitleInfo getViewBookMarkData();
    /**
     * 背景色を取得する。
     * @return 背景色
     */
    public int getBackColor();

    /**
     * 表示方向を設定する。
     */
    public boolean setDirection();


    /**
     * Palette start and end; onEndPalet takes a render flag and matches
     * ViewEventListener.onEndPalet(boolean) in signature.
     */
    public void onStartPalet();
    public void onEndPalet(boolean render);


    /**
     * コンテンツを表示中か。
     */
    public boolean isDispContents();
    /**
     * 強制的な画面向き固定が可能か。
     */
    public boolean isEnableForceOrientationLock(int selfId);

    /**
     * Takes the RenderCallback that draws effects for this view.
     */
    public void setEffectView(RenderCallback view);
    public void beforeChangeView();
    public void jump(BookmarkRecord pos);
    public void beforeCloseAnimation();
    /**
     * close hands back a PageTitleInfo, the same type getViewBookMarkData returns.
     */
    public PageTitleInfo close();
    public void setPageCacheListener(SettingToggle l);
    public Bitmap getEffectBitmap();
    public void setViewFocus();
    public void setBookMarkManagerListener(BookMarkListener l);
    public void setContentEventListener(ContentEventListener ceListener);
    public void setLookaheadCompleteListener(LookaheadListener lookaheadListener);
    public void setLoadCompleteListener(PageLoadListener clistener);
    public void showBookMarkIcon();
    public void setViewMoveListener(ViewMoveListener vmlistener);
    public boolean isRemoveJumpEffectBgImmediately();
    public String getBookMarkText();
    /**
     * Receives the new mode, width and height after an orientation change.
     */
    public void configOrientationChanged(int mode, int width, int height);

}
