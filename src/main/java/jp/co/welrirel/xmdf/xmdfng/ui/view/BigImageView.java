/*
 * Hosts a GimSurfaceView inside a FrameLayout and exposes it through the viewer's host, search,
 * navigation, character-select and lifecycle interfaces. Nearly every method forwards straight to
 * surfaceView, so page, search and menu state live there, and this class keeps only the content
 * event listener. The constructors build the surface view and a link box overlay on top of it.
 * lvfOpen checks the content's view version before handing the view state to surfaceView.openBook.
 * close and two bookmark getters catch exceptions from the surface view, report them to the
 * content event listener, and return a null or empty value instead; interface methods this view
 * does not support are empty or return fixed values.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.BitmapListener;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.Checkable;
import jp.co.welrirel.xmdf.xmdfng.listener.CallButtonListener;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.Resumable;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.view.gim.GimSurfaceView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;

/**
 * Implements TextSearcher, ViewHost, CallButtonListener, Resumable, CharSelectHost, NaviControl
 * and DictSearchListenerHolder by delegation. surfaceView is assigned only in initLayout, so every
 * call on one instance reaches the same surface.
 */
public class BigImageView extends FrameLayout implements TextSearcher,
      ViewHost, CallButtonListener, Resumable,
      CharSelectHost, NaviControl, DictSearchListenerHolder {
   /** View のバージョン情報 */
   private static final String VIEW_VERSION = "1.00";
   /** GIM コンテンツ表示ビュー */
   private GimSurfaceView surfaceView;
   /** コンテンツイベントリスナー */
   private ContentEventListener mListener;

   /**
    * コンストラクタ
    * @param context
    *            Activity
    */
   public BigImageView(Context context) throws XmdfException2 {
      // Each constructor lets FrameLayout finish its own setup before initLayout adds children,
      // and passes on any XmdfException2 from it, so a failed layout leaves the caller with no
      // instance.
      super(context);
      initLayout(context);
   }

   /**
    * コンストラクタ
    * @param context
    *            Activity
    */
   public BigImageView(Context context, AttributeSet attrs) throws XmdfException2 {
      super(context, attrs);
      initLayout(context);
   }

   /**
    * コンストラクタ
    * @param context
    *            Activity
    */
   public BigImageView(Context context, AttributeSet attrs, int defStyle) throws XmdfException2 {
      super(context, attrs, defStyle);
      initLayout(context);
   }

   /**
    * 各レイアウトを初期化
    * @param context
    *            Activity
    * @throws XmdfException2
    */
   private void initLayout(Context context) throws XmdfException2 {
      try {
         // surfaceView
         surfaceView = new GimSurfaceView(context);
         // Added first so it sits at the bottom of the FrameLayout's stack; children added later
         // draw over it.
         addView(surfaceView);

         // 画像リンクbox
         LinearLayout      ll = new LinearLayout(context);
         // The link box spans the full width and wraps its height; with no gravity in these params
         // FrameLayout places it at the top left, so it lies over the upper edge of the surface.
         ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
         addView(ll, layoutParams);
         // The surface view is given a reference to this layout while it stays a child of this
         // view, so both share the same link box object.
         surfaceView.setLinkBox(ll);
         ll.setGravity(Gravity.FILL_HORIZONTAL);

      } catch (Exception ex) {
         // Any failure while building children, runtime exceptions included, is rewrapped with the
         // same code pair, so callers only ever see XmdfException2 from construction.
         throw new XmdfException2(71012, "90022", ex);
      }
   }

   /**
    * ViewHost#beforeChangeView()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#beforeChangeView
    */
   public void beforeChangeView() {
      // The only step taken before the host changes views is pausing the surface view's current
      // page.
      surfaceView.pausePage();
   }

   /**
    * ViewHost#beforeCloseAnimation()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#beforeCloseAnimation
    */
   public void beforeCloseAnimation() {
   }

   /**
    * TextSearcher#cancelSearch(int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#cancelSearch
    */
   public boolean cancelSearch(int type) {
      return surfaceView.cancelSearch(type);
   }

   /**
    * NaviControl#clearMode()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#clearMode
    */
   public boolean clearMode() {
      return surfaceView.clearMode();
   }

   /**
    * ViewHost#close()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#close
    */
   public PageTitleInfo close() {
      // Starts as null, so a failure in surfaceView.close() returns null; the exception goes to
      // mListener when one is set and is otherwise dropped, so callers must accept a null result.
      PageTitleInfo bookmarkData = null;
      try {
         bookmarkData = surfaceView.close();
      } catch (Exception e) {
         if (mListener != null) {
            mListener.onViewerException(e);
         }
      }
      return bookmarkData;
   }

   /**
    * ViewHost#configOrientationChanged(int, int, int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#configOrientationChanged
    */
   public void configOrientationChanged(int oldOrientation, int orientation,
         int newOrientation) {
      // The three orientation arguments are not read; the view only requests a new measure and
      // layout pass so the surface and link box are sized again.
      this.requestLayout();
   }

   /**
    * ViewHost#drawFillBackColor()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#drawFillBackColor
    */
   public void drawFillBackColor() {
   }

   /**
    * TextSearcher#endSearch()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#endSearch
    */
   public void endSearch() {
      surfaceView.endSearch();
   }

   /**
    * TextSearcher#endSearchPalette()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#endSearchPalette
    */
   public void endSearchPalette() {
      surfaceView.endSearchPalette();
   }

   /**
    * TextSearcher#firstTextSearch(java.lang.String)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#firstTextSearch
    */
   public boolean firstTextSearch(String strSearch) {
      // The single-argument search forms, here and in nextTextSearch and prevTextSearch, go
      // through their two-argument overload with false.
      return firstTextSearch(strSearch, false);
   }

   /**
    * TextSearcher#firstTextSearch(java.lang.String, boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#firstTextSearch
    */
   public boolean firstTextSearch(String strSearch, boolean isPREVorNEXT) {
      return surfaceView.firstTextSearch(strSearch, false);
   }

   /**
    * getBackColor
    * 
    * @return int
    */
   public int getBackColor() {
      // The background color is read from the surface view, not from this FrameLayout.
      return surfaceView.getBackgroundColor();
   }

   /**
    * ViewHost#getBindind()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getBindind
    */
   public int getBindind() {
      return surfaceView.getBinding();
   }

   /**
    * ViewHost#getBookMarkText()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getBookMarkText
    */
   public String getBookMarkText() {
      // An empty string, not null, is returned when reading the page id fails, and the exception
      // is handed to mListener if one is set.
      String markText = "";
      try {
         markText = surfaceView.getPageId();
      } catch (Exception e) {
         if (mListener != null) {
            mListener.onViewerException(e);
         }
      }
      return markText;
   }

   /**
    * ViewHost#getCurrentRate()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getCurrentRate
    */
   public int getCurrentRate() {
      // The host's rate is the surface view's current page index here; jumpByRate passes its
      // argument to goToPage, so both directions of the interface work in page indexes.
      return surfaceView.getCurrentPageIndex();
   }

   /**
    * ViewHost#getEffectBitmap()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getEffectBitmap
    */
   public Bitmap getEffectBitmap() {
      // The bitmap used for page effects comes from surfaceView.loadCurrentBitmap for the current
      // page.
      return surfaceView.loadCurrentBitmap();
   }

   /**
    * NaviControl#getLabel(int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#getLabel
    */
   public String getLabel(int id) {
      // Navigation labels are the surface view's page string for the given id.
      return surfaceView.getPageString(id);
   }

   /**
    * @see ViewHost#getLinkString(int)
    */
   public String getLinkString(int link) {
      // Links carry no text in this view; callers get null for every link id.
      return null;
   }

   /**
    * ViewHost#getMaxPage()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getMaxPage
    */
   public int getMaxPage() {
      // The page count reported to the host is the surface view's volume number.
      return surfaceView.getVolumeNum();
   }

   /**
    * ViewHost#getTableList()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getTableList
    */
   public ArrayList getTableList() {
      // No table list is provided; the result is null rather than an empty list, so callers must
      // check for null before iterating.
      return null;
   }

   /**
    * ViewHost#getViewBookMarkData()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#getViewBookMarkData
    */
   public PageTitleInfo getViewBookMarkData() {
      // Same pattern as close: null on failure, with the exception passed to mListener when one is
      // set.
      PageTitleInfo bookmarkData = null;
      try {
         bookmarkData = surfaceView.getTitleInfo();
      } catch (Exception e) {
         if (mListener != null) {
            mListener.onViewerException(e);
         }
      }
      return bookmarkData;
   }

   /**
    * getWeight
    * 
    * @return int
    */
   public int getWeight() {
      // Fixed weight of 1 whatever the content.
      return 1;
   }

   /**
    * ViewHost#isCharSelect()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isCharSelect
    */
   public boolean isCharSelect() {
      return surfaceView.isCharSelect();
   }

   /**
    * ViewHost#isDisableDictionaryPage()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isDisableDictionaryPage
    */
   public boolean isDisableDictionaryPage() {
      return surfaceView.isDisableDictionaryPage();
   }

   /**
    * ViewHost#isDispContents()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isDispContents
    */
   public boolean isDispContents() {
      // Contents count as displayed once the surface view reports it has loaded.
      return surfaceView.isLoaded();
   }

   /**
    * ViewHost#isEnableForceOrientationLock(int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isEnableForceOrientationLock
    */
   public boolean isEnableForceOrientationLock(int type) {
      // Forced orientation lock is refused for every type value.
      return false;
   }

   /**
    * ViewHost#isNowEffecting()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isNowEffecting
    */
   public boolean isNowEffecting() {
      return surfaceView.isNowEffecting();
   }

   /**
    * ViewHost#isOnPageFinished()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isOnPageFinished
    */
   public boolean isOnPageFinished() {
      // Always reports the page as finished, so callers waiting on page completion never wait on
      // this view.
      return true;
   }

   /**
    * ViewHost#isRemoveJumpEffectBgImmediately()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#isRemoveJumpEffectBgImmediately
    */
   public boolean isRemoveJumpEffectBgImmediately() {
      // Inverse of isNowEffecting: the jump effect background may be removed at once only while no
      // effect is running.
      return !surfaceView.isNowEffecting();
   }

   /**
    * ViewHost#jump(BookmarkRecord)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#jump
    */
   public void jump(BookmarkRecord pageTitleInfo) {
      surfaceView.jumpToBookmark(pageTitleInfo);
   }

   /**
    * ViewHost#jumpByRate(int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#jumpByRate
    */
   public void jumpByRate(int rate) throws XmdfException2 {
      surfaceView.goToPage(rate);
   }

   /**
    * ViewHost#jumpTable(int)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#jumpTable
    */
   public boolean jumpTable(int indexNo) {
      // Table jumps always report failure, in line with getTableList returning null.
      return false;
   }

   /**
    * ViewHost#jumpToNextTopPage()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#jumpToNextTopPage
    */
   public boolean jumpToNextTopPage() {
      // Reports success without changing the page; jumpToPrevEndPage below does the same.
      return true;
   }

   /**
    * ViewHost#jumpToPrevEndPage()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#jumpToPrevEndPage
    */
   public boolean jumpToPrevEndPage() {
      return true;
   }

   /**
    * ビューのバージョンを確認し、表示データを開く。
    * @param viewState : 表示データ
    */
   public void lvfOpen(ViewState viewState) throws XmdfException2 {
      try {
         // view version check
         String versionNumber = viewState.getViewId().getCOLV_version();
         // getViewId() is called on viewState without a check, so a null state or view id throws
         // inside the try and is rewrapped below. A null version skips the check, so content with
         // no version opens without comparison.
         if (versionNumber != null) {
            Float viewVer = Float.parseFloat(VIEW_VERSION);
            Float verNumber = Float.parseFloat(versionNumber);
            // Both strings are parsed as floats and compared numerically against VIEW_VERSION, and
            // content is refused only when its version is higher: with 1.00 here, 1.01 fails while
            // 0.90 or 1.00 passes. A version that does not parse throws NumberFormatException,
            // which the catch below also wraps.
            if (verNumber.floatValue() > viewVer.floatValue()) {
                  // new content version error
               Logger.warn("view version  error!!");
               // This exception is itself caught by the enclosing catch and wrapped as the cause
               // of the 71012/90023 exception, so callers receive that pair rather than 79007
               // directly.
               throw new XmdfException2(79007);
            }
         }
         // Opening happens only after the version check passes; a failure inside openBook is
         // wrapped the same way.
         surfaceView.openBook(viewState);
      } catch (Exception ex) {
         throw new XmdfException2(71012, "90023", ex);
      }
   }

   /**
    * ViewHost#moveEnd()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#moveEnd
    */
   public void moveEnd() throws XmdfException2 {
      surfaceView.goToLastPage();
   }

   /**
    * ViewHost#moveNext()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#moveNext
    */
   public boolean moveNext() {
      return surfaceView.goNextPage();
   }

   /**
    * ViewHost#movePrev()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#movePrev
    */
   public boolean movePrev() {
      return surfaceView.goPreviousPage();
   }

   /**
    * ViewHost#moveTop()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#moveTop
    */
   public void moveTop() throws XmdfException2 {
      surfaceView.goToFirstPage();
   }

   /**
    * NaviControl#naviActivated(NaviPalet)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#naviActivated
    */
   public void naviActivated(NaviPalet callback) {
   }

   /**
    * NaviControl#naviFinished(NaviFinishedListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#naviFinished
    */
   public void naviFinished(NaviFinishedListener view) {
   }

   /**
    * TextSearcher#nextTextSearch(java.lang.String)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#nextTextSearch
    */
   public boolean nextTextSearch(String strSearch) {
      return nextTextSearch(strSearch, false);
   }

   /**
    * TextSearcher#nextTextSearch(java.lang.String, boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#nextTextSearch
    */
   public boolean nextTextSearch(String strSearch, boolean isPREVorNEXT) {
      return surfaceView.nextTextSearch(strSearch, false);
   }

   /**
    * NaviControl#onEndPalet(boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#onEndPalet
    */
   public void onEndPalet(boolean destory) {
   }

   /**
    * ViewHost#onHideMenu()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#onHideMenu
    */
   public void onHideMenu() {
      surfaceView.hideMenu();
   }

   /**
    * Resumable#onPause()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.Resumable#onPause
    */
   public void onPause() {
   }

   /**
    * ViewHost#onPrepareOptionMenu(MenuItemBuilder)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#onPrepareOptionMenu
    */
   public boolean onPrepareOptionMenu(MenuItemBuilder menu) {
      // Menu building is left entirely to the surface view, and its boolean result is passed back
      // unchanged.
      return surfaceView.buildMenu(menu);
   }

   /**
    * Resumable#onResume()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.Resumable#onResume
    */
   public void onResume() {
   }

   /**
    * ViewHost#onShowMenu()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#onShowMenu
    */
   public boolean onShowMenu() {
      return surfaceView.showMenu();
   }

   /**
    * NaviControl#onStartPalet()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#onStartPalet
    */
   public void onStartPalet() {
   }

   /**
    * ViewHost#onThumbnailOpen()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#onThumbnailOpen
    */
   public void onThumbnailOpen() {
      surfaceView.openThumbnail();
   }

   /**
    * TextSearcher#prevTextSearch(java.lang.String)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#prevTextSearch
    */
   public boolean prevTextSearch(String strSearch) {
      return prevTextSearch(strSearch, false);
   }

   /**
    * TextSearcher#prevTextSearch(java.lang.String, boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#prevTextSearch
    */
   public boolean prevTextSearch(String strSearch, boolean isPREVorNEXT) {
      return surfaceView.prevTextSearch(strSearch, false);
   }

   /**
    * Resumable#resume()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.Resumable#resume
    */
   public void resume() {
      // Only resume() reaches the surface view; the onPause and onResume lifecycle hooks are
      // empty.
      surfaceView.resume();
   }

   /**
    * NaviControl#removeCharSelDecideViewAndChangePoint()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#removeCharSelDecideViewAndChangePoint
    */
   public void removeCharSelDecideViewAndChangePoint() {
      surfaceView.removeCharSelDecideViewAndChangePoint();
   }

   /**
    * NaviControl#requestSearch(java.lang.String)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#requestSearch
    */
   public void requestSearch(String wordRead) {
      surfaceView.requestSearch(wordRead);
   }

   /**
    * NaviControl#returnStartPos()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#returnStartPos
    */
   public void returnStartPos() {
      surfaceView.returnStartPos();
   }

   /**
    * NaviControl#setBookMarkManagerListener(BookMarkListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#setBookMarkManagerListener
    */
   public void setBookMarkManagerListener(BookMarkListener bookMarkListener) {
   }

   /**
    * ViewHost#setCharSelectMode()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setCharSelectMode
    */
   public boolean setCharSelectMode() {
      return surfaceView.setCharSelectMode();
   }

   /**
    * ViewHost#setContentEventListener(ContentEventListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setContentEventListener
    */
    public void setContentEventListener(ContentEventListener listener) {
        // The listener is kept here as well as passed on because close and the bookmark getters
        // report caught exceptions to it; until it is set those failures are silently dropped.
        mListener = listener;
        surfaceView.setContentEventListener(listener);
    }

    /**
     * DAOリスナを設定する。
     * 
     * @param daoControl リスナ
     */
    public void setDaoListener(Checkable daoControl) {
       surfaceView.setDaoListener(daoControl);
    }

   /**
    * setDictSearchListener
    * 
    * @param dictListener
    *            辞書リスナ
    */
   public void setDictSearchListener(SearchResultListener dictListener) {
      surfaceView.setDictSearchListener(dictListener);
   }

   /**
    * setDirection
    * 
    * @return boolean
    */
   public boolean setDirection() {
      return false;
   }

   /**
    * ViewHost#setEffectView(RenderCallback)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setEffectView
    */
   public void setEffectView(RenderCallback bitmap) {
      // This view is passed as the second argument, giving the surface view a reference to its
      // host along with the render callback.
      surfaceView.setEffectView(bitmap, this);
   }

   /**
    * setISelectPaletteListener
    * 
    * @param listener
    *            lister
    */
   public void setISelectPaletteListener(PaletteControl listener) {
      surfaceView.setISelectPaletteListener(listener);
   }

   /**
    * setIXELoupe
    * 
    * @param listener
    *            BitmapListener
    * @return LoupeCallback 
    */
   public LoupeCallback setIXELoupe(BitmapListener listener) {
      // Returns whatever LoupeCallback the surface view gives for this bitmap listener.
      return surfaceView.setIXELoupe(listener);
   }

   /**
    * NaviControl#setLoadCompleteListener(PageLoadListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#setLoadCompleteListener
    */
   public void setLoadCompleteListener(PageLoadListener loadListener) {
   }

   /**
    * ViewHost#setLookaheadCompleteListener(LookaheadListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setLookaheadCompleteListener
    */
   public void setLookaheadCompleteListener(LookaheadListener listener) {
      surfaceView.setLookaheadCompleteListener(listener);
   }

   /**
    * NaviControl#setNaviListener(NaviListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#setNaviListener
    */
   public void setNaviListener(NaviListener naviListener) {
   }

   /**
    * ViewHost#setNaviMoveCompleteListener(NaviMoveCompleteListener)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setNaviMoveCompleteListener
    */
   public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener) {
      surfaceView.setNaviMoveCompleteListener(listener);
   }

   /**
    * NaviControl#setPageCacheListener(SettingToggle)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.NaviControl#setPageCacheListener
    */
   public void setPageCacheListener(SettingToggle setSetting) {
   }

   /**
    * ViewHost#setPaletShowNowListener(boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setPaletShowNowListener
    */
   public void setPaletShowNowListener(boolean isShow) {
      surfaceView.setPaletShowNowListener(isShow);
   }

   /**
    * ViewHost#setSettingChangeListener(ViewCallback)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.ViewHost#setSettingChangeListener
    */
   public void setSettingChangeListener(ViewCallback settingChangeListener) {
      surfaceView.setSettingChangeListener(settingChangeListener);
   }

   /**
    * CallButtonListener#setShowCallButton(boolean)
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.CallButtonListener#setShowCallButton
    */
   public void setShowCallButton(boolean show) {
      surfaceView.setShowCallButton(show);
   }

   /**
    * 表示ビューにフォーカスを設定する。
    */
   public void setViewFocus() {
      surfaceView.setViewFocus();
   }

   /**
    * ViewHost#setViewMoveListener()
    * @param l : リスナ
    */
   public void setViewMoveListener(ViewMoveListener l) {
      surfaceView.setViewMoveListener(l);
   }

   /**
    * 栞アイコン表示を行う
    */
   public void showBookMarkIcon() {
      surfaceView.showBookMarkIcon();
   }

   /**
    * TextSearcher#startSearch()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#startSearch
    */
   public void startSearch() {
      surfaceView.startSearch();
   }

   /**
    * TextSearcher#startSearchPalette()
    * 
    * @see jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher#startSearchPalette
    */
   public void startSearchPalette() {
      surfaceView.startSearchPalette();

   }

}
