/*
 * Lays edit boxes for dictionary search regions over a page and switches to a full-screen
 * XmdfDictListView for searching. setSearchDisplayInfo builds a DictEntry per region and one
 * editable DictAppEditAreaView per region inside editContainer. A single overlay area and the
 * title are drawn into the page bitmap. setMode moves between normal mode (edit boxes usable) and
 * list mode; list mode creates the list view once, wired to a DictViewController, and slides it
 * in. showIfReady and the searchActive and hasSearchInfo flags decide when the whole view becomes
 * visible.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.SearchDisplayInfo;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.DictSearchRequestListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewAnimator;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * 辞書検索ビューのアプリケーション寄せクラス。
 *
 */
public class XmdfDictView extends FrameLayout {

    /** 親に合わせる幅・高さ */
    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    /** 辞書検索ビューのタイトルの高さをビットマップ縦幅に対する割合で求めるための値 */
    private static final float TITLE_HEIGHT_RATIO = 0.07f;

    /** 辞書検索ビューのデフォルト状態を表すID */
    private static final int MODE_NORMAL = 0;

    /** 辞書一覧ビューの表示状態を表すID */
    private static final int MODE_DICT_LIST = 1;

    /** 内容に合わせる幅・高さ */
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

    /**
     * Either MODE_NORMAL or MODE_DICT_LIST; setMode updates it only after acting on the old value.
     */
    int mode = 0;
    /** 選択された編集ボックス */
    EditText activeEdit = null;
    DictViewCallback eventListener;

    private DictAppTitleTextView titleView = null;
    private FrameLayout editContainer = null;
    /**
     * Created on the first switch to list mode and kept afterwards.
     */
    XmdfDictListView listView = null;
    private FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    DictSearchRequestListener requestListener;
    /**
     * One DictEntry per input region in index order; editAreas and editTexts are built in the same
     * order.
     */
    ArrayList searchRegions = new ArrayList();
    private ArrayList editTexts  = new ArrayList();
    ArrayList editAreas = new ArrayList();
    boolean hasSearchInfo = false;
    /**
     * Set when a saved list is restored and cleared when list mode is entered; while true,
     * showIfReady never shows the view.
     */
    private boolean searchActive = false;
    /**
     * Only one exists at a time; it is created by createEditAreas when null and removed by
     * resetSearch.
     */
    private DictAppEditAreaView overlayEditArea = null;
    /**
     * Used as the animate flag when losing search info forces list mode back to normal.
     */
    boolean wasVisible = false;
    boolean pendingHide = false;
    /**
     * Default until setWindowRect computes it from the window height.
     */
    private int titleHeight = 60;

    private BoundsChangeListener layoutChangeListener = new DictViewLayoutListener(this);
    private Animation.AnimationListener animationListener = new DictViewAnimationListener(this);
    private OnTouchListener editTouchListener = new DictViewTouchListener(this);
    private DictListController listCallback = new DictViewController(this);

    /**
     * コンストラクタ。
     *
     * @param context
     */
    public XmdfDictView(Context context) {
        super(context);
        initViews();
    }

    /**
     * view をラッパーに追加します。
     *
     * @param rect 設定する領域
     * @param view 設定するView
     * @return ViewGroup 設定したラッパーViewGroup
     */
    private View wrapEditArea(Rect rect, DictAppEditAreaView view) {
        // The rect's top becomes the top margin and its height the area's height, at full width.
        // For example Rect(0,120,400,180) gives margin 120 and height 60.
        ViewGroup wrapper = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        param.topMargin = rect.top;
        param.width = MATCH_PARENT;
        param.height = rect.bottom - rect.top;
        view.setLayoutParams(param);
        wrapper.addView(view, param);
        return wrapper;
    }

    /**
     * 表示状態（検索状態もしくは通常状態）を変更します。
     */
    void setMode(int newMode, boolean visible) {
        // Returning to normal re-enables the edit boxes and draw updates. The list slides out only
        // when animation is asked for and the list is shown; otherwise it is hidden at once, and
        // the whole view too when no search info remains.
        if (newMode == MODE_NORMAL) {
            setEditTextsEnabled(true);
            setEditTextsFocusable(true);
            showIfReady();
            pendingHide = false;
            if (requestListener != null) {
                requestListener.setIsEnableDrawUpdate(true);
            }
            if (mode == MODE_DICT_LIST) {
                if (listView != null) {
                    if (visible && listView.isShown()) {
                        ViewAnimator.slideOut(listView, animationListener);
                    } else {
                        listView.setVisibility(View.GONE);
                        if (!hasSearchInfo) {
                            setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            // Entering list mode makes the edit boxes unpressed and unfocusable; the title text
            // and height are copied only when the list view is first created.
            searchActive = false;
            setEditTextsPressed(false);
            setEditTextsFocusable(false);
            if (listView == null) {
                listView = new XmdfDictListView(getContext(), listCallback);
                listView.setTitle(titleView.getText().toString());
                addView(listView, fullScreenParams);
                listView.setTitleHeight(titleHeight);
            }
            if (activeEdit != null) {
                listView.setSearchInfo((DictEntry) activeEdit.getTag());
            }
            if (visible) {
                // The slide starts at the region's top minus the title height, e.g. 300 - 60 =
                // 240; this reads activeEdit's tag, so an active edit box must be set.
                ViewAnimator.slideIn(listView, (float) (((DictEntry) activeEdit.getTag()).getBounds().top - titleView.getHeight()));
                listView.requestFocus();
                listView.requestFocusFromTouch();
                listView.setFocusToEditText();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
        mode = newMode;
    }

    /**
     * エラーを通知します。
     *
     * @param ex エラー
     */
    void reportError(Exception ex) {
        // With no event listener, the error is rethrown inside a RuntimeException that keeps the
        // original stack trace.
        if (eventListener == null) {
            RuntimeException rex = new RuntimeException();
            rex.initCause(ex);
            rex.setStackTrace(ex.getStackTrace());
            throw rex;
        }
        eventListener.onError(ex);
    }

    /**
     * 辞書の検索範囲情報からビューを生成します。
     *
     * @param arg 検索範囲情報
     * @param buf プレビューに使用するビットマップ
     */
    private void buildRegions(SearchDisplayInfo arg, Bitmap buf) {
        // Old regions are cleared even when arg is null, which leaves no edit areas. Region i
        // takes element i of each coordinate and name array.
        searchRegions.clear();
        if (arg != null) {
            int numOfRegions = arg.getInputRegionNum();
            long spineId = arg.getFlowID();
            short dicDispKind = arg.getSearchType();
            String keyword = arg.getInputString();
            for (int i = 0; i < numOfRegions; ++i) {
                Rect bounds = new Rect(arg.getEditBoxStartXList()[i], arg.getEditBoxStartYList()[i],
                        arg.getEditBoxEndXList()[i], arg.getEditBoxEndYList()[i]);
                String dictionaryId = arg.getTableNameList()[i];
                // A null table name becomes the empty string, so DictEntry never receives null.
                if (dictionaryId == null || dictionaryId.equals("")) {
                    dictionaryId = "";
                }
                DictEntry info = new DictEntry(i, bounds, spineId, arg.getInputTypeList()[i], dicDispKind, keyword,
                        dictionaryId);
                searchRegions.add(info);
            }
        }
        // 編集領域を生成
        createEditAreas(buf);
    }

    /**
     * 編集領域のEditTextを有効化します。
     *
     * @param isEnabled 有効にするかどうか
     */
    private void setEditTextsEnabled(boolean isEnabled) {
        int length = editTexts.size();
        for (int i = 0; i < length; i++) {
            ((EditText)editTexts.get(i)).setEnabled(isEnabled);
        }
    }

    /**
     * 編集領域の前景背景ViewGroupを生成します。
     */
    private void createEditAreas(Bitmap buf) {
        // The overlay is built once, from region 0, and added to this view rather than
        // editContainer, so clearEditAreas leaves it alone.
        clearEditAreas();
        // 編集領域にDictAppEditAreaViewを追加
        for (int i = 0; i < searchRegions.size(); ++i) {
            if (overlayEditArea == null) {
                overlayEditArea = new DictAppEditAreaView(getContext());
                overlayEditArea.setViewMode(2);
                overlayEditArea.setSearchInfo((DictEntry)searchRegions.get(0));
                addView(wrapEditArea(((DictEntry)searchRegions.get(i)).getBounds(), overlayEditArea), fullScreenParams);
            }

            // Each region gets a mode 1 edit area whose edit text is tagged with its DictEntry and
            // starts unfocusable until normal mode enables focus.
            DictAppEditAreaView editArea = new DictAppEditAreaView(getContext());
            editArea.setViewMode(1);
            editArea.setSearchInfo((DictEntry)searchRegions.get(i));
            editAreas.add(editArea);

            EditText editText = editArea.getActiveEditText();
            editText.setOnTouchListener(editTouchListener);
            editText.setTag(searchRegions.get(i));
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editTexts.add(editText);

            editContainer.addView(wrapEditArea(((DictEntry)searchRegions.get(i)).getBounds(), editArea), fullScreenParams);
        }

        // The overlay and title are then drawn into the bitmap for the new regions.
        drawRegions(buf);
    }

    /**
     * 編集ボックスの押下状態を切り替えます。
     *
     * @param isPressed 押下状態
     */
    private void setEditTextsPressed(boolean isPressed) {
        int size = editTexts.size();
        for (int i = 0; i < size; i++) {
            ((EditText) editTexts.get(i)).setPressed(isPressed);
        }
    }

    /**
     * 編集領域EditTextのフォーカス状態を設定します。
     *
     * @param canFocus EditTextのフォーカス状態
     */
    private void setEditTextsFocusable(boolean canFocus) {
        int length = editTexts.size();
        for (int i = 0; i < length; i++) {
            ((EditText)editTexts.get(i)).setFocusable(canFocus);
            ((EditText)editTexts.get(i)).setFocusableInTouchMode(canFocus);
        }
    }

    /**
     * 子Viewとしてタイトル領域とEditTextのコンテナを生成します。
     */
    private void initViews() {
        // タイトル設定
        super.setVisibility(View.INVISIBLE);
        titleView = new DictAppTitleTextView(getContext());
        titleView.setVisibility(INVISIBLE);
        titleView.setText("");
        addView(titleView);

        // 編集コンテナ設置
        editContainer = new FrameLayout(getContext());
        addView(editContainer, fullScreenParams);
    }

    /**
     * 表示中の背景、前景Viewを削除します。
     */
    private void clearEditAreas() {
        // Listeners are detached and icons released before the views are dropped; the lists and
        // the container are emptied, but the overlay stays.
        int length = editAreas.size();
        for (int i = 0; i < length; i++) {
            ((DictAppEditAreaView)editAreas.get(i)).setOnLayoutChangeListener(null);
            ((DictAppEditAreaView)editAreas.get(i)).releaseIcons();
            ((DictAppEditAreaView)editAreas.get(i)).setVisibility(View.GONE);
        }
        invalidate();
        editAreas.clear();
        editContainer.removeAllViews();
        editTexts.clear();
    }

    /**
     * 処理中または表示中の検索を停止します。
     */
    final void cancelListSearch() {
        // Resets the list view's display if it exists.
        if (listView != null) {
            listView.resetView();
        }
    }

    /**
     * 利用後の検索ダイアログの状態をリセットします。
     */
    public void resetSearch() {
        // Does nothing until list mode has created the list view.
        if (listView != null) {
            listView.release();
            // The overlay's wrapper is removed and overlayEditArea cleared, so the next
            // createEditAreas builds the only overlay.
            if (overlayEditArea != null) {
                removeView((View) overlayEditArea.getParent());
            }
            overlayEditArea = null;
            clearEditAreas();
        }
    }

    /**
     * ビットマップのRectが変更された時のイベント。
     */
    public void onRectChanged(int l, int t, int r, int b) {
        // A bitmap size change clears the search, lets the list check its orientation, and drops
        // the edit areas, which are rebuilt on the next setSearchDisplayInfo.
        if (requestListener != null) {
            requestListener.clearSearch();
        }
        if (listView != null) {
            listView.checkLayoutFit(l, t, r, b);
        }
        clearEditAreas();
    }

    /**
     * 辞書検索のヒントをビットマップに描画します。
     *
     * @param buf 描画するビットマップ
     */
    public void drawRegions(Bitmap buf) {
        // Skipped for a missing or recycled bitmap, and when there is no overlay.
        if (buf == null || buf.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(buf);
        if ((overlayEditArea != null)) {
            // The listener is removed before each draw, so it stays registered only when a draw
            // fails and a redraw is still needed.
            titleView.setOnLayoutChangeListener(null);
            if (!titleView.drawToCanvas(canvas)) {
                // 描画できなければレイアウト変更時に再描画する
                titleView.setOnLayoutChangeListener(layoutChangeListener);
            }
            overlayEditArea.setOnLayoutChangeListener(null);
            // Stops at the first region that fails, leaving the retry to the layout change
            // listener.
            for (int i = 0; i < searchRegions.size(); ++i) {
                if (!overlayEditArea.drawWithSearchInfo(canvas, (DictEntry)searchRegions.get(i))) {
                    // 描画できなければレイアウト変更時に再描画する
                    overlayEditArea.setOnLayoutChangeListener(layoutChangeListener);
                    break;
                }
            }
        }
    }

    /**
     * 保存された状態を復元します。
     *
     * @param record 保存された状態
     * @param bookmark ブックマーク
     * @return 処理が行われた場合はtrue
     */
    public boolean handleListEvent(BookmarkRecord record, BookMark bookmark) {
        boolean handled = true;

        // Only a DictPreviewState is handled: the view becomes visible, enters list mode without
        // animation, restores the saved cursor, and stops draw updates.
        if (record instanceof DictPreviewState) {
            setVisibility(View.VISIBLE);
            setMode(MODE_DICT_LIST, false);
            searchActive = true;
            listView.showSearchResult(((DictPreviewState) record).getState());
            if (requestListener != null) {
                requestListener.setIsEnableDrawUpdate(false);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * 表示できる状態であればビューを表示します。
     */
    public void showIfReady() {
        // Shown only when no restored search is active, search info exists, regions exist and the
        // view is not already visible.
        if (!searchActive && hasSearchInfo && getVisibility() != View.VISIBLE && searchRegions.size() > 0) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 辞書検索可能領域のビットマップ内での座標を取得します。
     *
     * @return 辞書検索可能領域ビットマップ上の座標
     */
    public Rect getBottomRegionRect() {
        // Returns the bounds with the largest bottom; on a tie the earliest region wins, e.g.
        // bottoms 200, 350 and 350 give the second. Returns null with no regions.
        Rect rect = null;
        if (searchRegions.size() > 0) {
            for (int i = 0; i < searchRegions.size(); ++i) {
                if (rect != null && rect.bottom >= ((DictEntry)searchRegions.get(i)).getBounds().bottom) {
                    continue;
                }
                rect = ((DictEntry)searchRegions.get(i)).getBounds();
            }
        }
        return rect;
    }

    /**
     * 辞書検索ダイアログを表示できるか判定します。
     *
     * @return 辞書検索ダイアログが表示できる場合がtrue
     */
    public boolean canShowSearch() {
        // Needs a request listener reporting the search flow top, and the view must not already be
        // in list mode.
        return (requestListener != null) && requestListener.isSearchFlowTop() && mode != MODE_DICT_LIST;
    }

    /**
     * このビューに関連して、戻るキーや同等の処理をします。
     */
    public void handleBack() {
        // Forwards back handling to the list view only in list mode.
        if (listView != null && mode == MODE_DICT_LIST) {
            listView.handleBack();
        }
    }

    /**
     * 辞書が表示された時のみ、一覧ビューに検索リフレッシュリクエストを出します。
     */
    public void refreshSearch() {
        if (listView != null && mode == MODE_DICT_LIST) {
            listView.refreshSearch();
        }
    }

    /**
     * 辞書の利用状況を通知するリスナをアサインします。
     *
     * @param listener 辞書の利用状況を通知するリスナ
     */
    public void setDictSearchRequestListener(DictSearchRequestListener listener) {
        requestListener = listener;
    }

    /**
     * イベントリスナをアサインします。
     *
     * @param listener イベントリスナ
     */
    public void setOnXmdfDictViewEventListener(DictViewCallback listener) {
        eventListener = listener;
    }

    /**
     * 辞書検索のヒント情報を設定します。
     *
     * @param info 辞書検索のヒント情報
     * @param buf プレビュー表示するビットマップ
     */
    public void setSearchDisplayInfo(SearchDisplayInfo info, Bitmap buf) {
        // New info rebuilds the regions and may show the view. Null info ends search: list mode
        // returns to normal, while normal mode only disables the edit boxes.
        if (info != null) {
            buildRegions(info, buf);
            hasSearchInfo = true;
            showIfReady();
        } else {
            // 辞書ヒント情報が無ければ辞書検索機能は終了
            hasSearchInfo = false;
            if (mode == MODE_DICT_LIST) {
                setMode(MODE_NORMAL, wasVisible);
            } else if (mode == MODE_NORMAL) {
                setEditTextsEnabled(false);
            }
        }
    }

    /**
     * 辞書のタイトルを設定します。
     *
     * @param title 辞書の正式名称
     */
    public void setTitle(String title) {
        titleView.setText(title);
        if (listView != null) {
            listView.setTitle(title);
        }
    }

    /**
     * ウィンドウの領域からタイトルの高さを設定します。
     *
     * @param rect ウィンドウの領域
     */
    public void setWindowRect(Rect rect) {
        // The title height is 7% of the window's bottom edge, e.g. 1000 gives 70, and is passed to
        // the list view if it exists.
        titleHeight = (int) (rect.bottom * TITLE_HEIGHT_RATIO);
        titleView.setLayoutParamsHeight(titleHeight);
        if (listView != null) {
            listView.setTitleHeight(titleHeight);
        }
    }
}
