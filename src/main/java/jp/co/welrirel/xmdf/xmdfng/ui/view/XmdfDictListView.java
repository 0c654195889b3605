/*
 * A full-screen frame that combines a search box, a result list and a preview area for dictionary
 * search, all inflated from one layout. search() asks the DictListController to start a search,
 * fetches up to 150 hits above and below, and puts them in a GaijiListAdapter. If more hits
 * remain, it posts MSG_SEARCH to the handler to continue. openSelectedBookmark turns the focused
 * hit into a BookMark for the controller's preview. buildSearchState saves the view into a
 * SearchCursor and showSearchResult restores it; meanwhile suppressSearch and restoreSearch stop
 * the restore from starting a fresh search. clear and release tear down the adapter, the preview
 * and the icons.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * 辞書検索結果一覧ビューのアプリケーション寄せクラス
 *
 */
public class XmdfDictListView extends FrameLayout {

    /** 一覧項目の左マージン(基準フォントサイズ換算前) */
    private static final int LEFT_MARGIN = 32;
    /** 辞書検索結果一覧のデフォルト文字サイズ */
    private static final int DEFAULT_FONT_SIZE = 32;
    /** 辞書検索結果一覧の項目の高さ */
    private static final int DEFAULT_TITLE_HEIGHT = 60;
    private static final int SEARCH_DELAY_MILLIS = 500;
    private static final int UPDATE_DELAY_MILLIS = 500;
    /** 一度に取得する検索結果の件数 */
    private static final int SEARCH_RESULT_LIMIT = 150;
    /** 検索継続のメッセージ */
    private static final int MSG_SEARCH = 1;
    /** 再レイアウト後に送るメッセージ */
    private static final int MSG_LAYOUT_REFRESH = 10;
    /**
     * Used both as the first list index and as a plain zero argument to the pitch info
     * constructors.
     */
    private static final int ZERO_INDEX = 0;

    /** 辞書検索結果一覧 */
    ExListView resultList = null;
    /** 検索条件の編集領域 */
    private DictAppEditAreaView editArea = null;
    /** 検索バー */
    EditText searchInput = null;
    /** プレビュー領域のフレーム */
    private FrameLayout previewFrame = null;
    /** プレビュー用のXmdfView */
    XmdfDrawView previewView = null;
    /** 検索領域の情報 */
    private DictEntry searchInfo = null;
    /** タイトル */
    private DictAppTitleTextView titleView = null;
    /** プレビュー用フォント情報 */
    FontInfo fontInfo = new FontInfo();
    /** プレビュー用のRect */
    Rect previewRect = null;
    /** 続きの検索を要求するかどうか */
    static boolean continueSearchFlag = false;

    int scrollOffset = 0;
    /** 検索を抑止するフラグ */
    boolean suppressSearch = false;
    /** 横向きレイアウトかどうか */
    private boolean landscape = false;
    /** 実際の検索テキスト */
    String searchText = null;
    /**
     * True only after cancelPendingSearch removed a queued MSG_SEARCH; refreshSearch reruns the
     * search only then, and showSearchResult lets a search through when it is set.
     */
    private boolean restoreSearch = false;

    /**
     * While true, requestInputFocus never moves focus to the result list and gives it to the
     * search box instead.
     */
    boolean keepEditFocus = true;

    /**
     * Replaced in init by a size scaled from DEFAULT_FONT_SIZE; used for the adapters and for the
     * search box text.
     */
    private float textSize = DEFAULT_FONT_SIZE;
    private int titleHeight = DEFAULT_TITLE_HEIGHT;
    /**
     * One instance shared by every adapter createAdapter builds, so the height and left margin set
     * in init apply to all list items.
     */
    private LinearLayout.LayoutParams itemLayoutParams = new DictListLayoutParams(this, LayoutParams.MATCH_PARENT, DEFAULT_TITLE_HEIGHT);

    boolean pendingFlag = false;
    /**
     * Receives MSG_SEARCH continuations and the MSG_LAYOUT_REFRESH posted after an orientation
     * change.
     */
    Handler handler = new DictListHandler(this);
    private OnTouchListener editTouchListener = new DictListTouchListener(this);

    private OnTouchListener previewTouchListener = new DictListPointerListener(this);

    private OnKeyListener editKeyListener = new DictListKeyListener(this);
    private AbsListView.OnScrollListener scrollListener = new DictListScrollListener(this);

    private AdapterView.OnItemSelectedListener itemSelectedListener = new DictListSelectionListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new DictListItemClickListener(this);
    private XmdfDraw.XmdfDrawPreviewListener previewListener = new DictListPreviewListener(this);

    /** ジェスチャーリスナー */
    private GestureDetector.SimpleOnGestureListener gestureListener = new DictListGestureListener(this);
    XmdfSurface.OnXMDFSurfaceListener surfaceListener = new DictListSurfaceListener(this);
    private OnXmdfExceptionListener exceptionListener = new DictListExceptionListener(this);

    private OnOutOfMemoryErrorListener outOfMemoryListener = new DictListOomListener(this);
    private OnFocusChangeListener focusChangeListener = new DictListFocusListener(this);
    private TextWatcher searchTextWatcher = new SearchTextWatcher(this);
    /** ダイアログ固有の処理を行っているクラスに送るリスナー */
    DictListController callback = null;
    LinearLayout layoutContainer;
    MenuGestureDetector gestureMenu;

    /**
     * コンストラクタ。
     *
     * @param context
     */
    public XmdfDictListView(Context context, DictListController callback) {
        super(context);
        // init runs before callback is assigned, so the clear() at the end of init sees a null
        // callback and skips destroyPreview.
        init();
        this.callback = callback;
        if (this.callback != null) {
            // The preview listener is registered at once, so preview results reach this view
            // before any search region is set.
            this.callback.setPreviewListener(previewListener);
        }
    }

    /**
     * ListViewのAdapterを生成します。
     *
     * @param info 辞書検索結果
     * @return Adapter
     */
    private GaijiListAdapter createAdapter(ArrayList info) {
        // With no controller the adapter gets a null gaiji image listener; font type 0 and the
        // shared item layout params are applied.
        GaijiListAdapter adapter = new GaijiListAdapter(getContext(), info, textSize
                , callback == null ? null : callback.getRequestGaijiImageListener(), exceptionListener, outOfMemoryListener);
        adapter.setFontTypeValue(0);
        adapter.setViewLayoutParam(itemLayoutParams);
        return adapter;
    }

    /**
     * Same as the list overload, but for the array returned by a search call.
     */
    private GaijiListAdapter createAdapter(SearchResultData[] info) {
        GaijiListAdapter adapter = new GaijiListAdapter(getContext(), info, textSize
                , callback == null ? null : callback.getRequestGaijiImageListener(), exceptionListener, outOfMemoryListener);
        adapter.setFontTypeValue(0);
        adapter.setViewLayoutParam(itemLayoutParams);
        return adapter;
    }

    /**
     * エラーを通知します。
     *
     * @param ex エラー
     */
    void reportError(Exception ex) {
        // With no controller, the error is rethrown inside a RuntimeException that keeps the
        // original stack trace, so the caller still sees it.
        if (callback == null) {
            RuntimeException rex = new RuntimeException();
            rex.initCause(ex);
            rex.setStackTrace(ex.getStackTrace());
            throw rex;
        }
        callback.showError(ex);
    }

    /**
     * 辞書アプリへ検索文字列を送信します。
     *
     * @param text 検索文字列
     */
    void search(String text) {
        // Any new search, even a suppressed one, forgets a continuation cancelled earlier.
        restoreSearch = false;
        // Set by showSearchResult while it restores text and focus, so search() returns before
        // touching the list.
        if (suppressSearch) {
            return;
        }

        // Empty text empties the list, but the preview is hidden only when the search box or the
        // list holds focus.
        if (TextUtils.isEmpty(text)) {
            resultList.setAdapter(null);
            if (searchInput.isFocused() || resultList.isFocused()) {
                setPreviewVisible(false);
            }
        } else {
            setPreviewVisible(true);

            int searchEndNum = 0;
            GaijiListAdapter adapter = null;
            boolean contFlg = false;

            // If the controller is missing or refuses startSearch, the adapter stays null and the
            // preview is hidden below.
            if (callback != null && callback.startSearch(text)) {
                // 文章検索要求のキャンセル
                if (handler.hasMessages(MSG_SEARCH)) {
                    handler.removeMessages(MSG_SEARCH);
                }
                // 範囲指定（上方向）
                SearchResultListInfo upInfo = callback.getSearchResult(SEARCH_RESULT_LIMIT, true);
                if(upInfo != null) {
                    if (upInfo.getHitDataNum() != 0) {
                        searchEndNum += upInfo.getHitDataNum();
                        adapter = createAdapter(upInfo.getSearchResultData());
                    }
                }
                // 範囲指定（下方向）
                SearchResultListInfo dwInfo = callback.getSearchResult(SEARCH_RESULT_LIMIT, false);
                if (dwInfo != null) {
                    if (dwInfo.getHitDataNum() != 0) {
                        if (adapter != null) {
                            adapter.addSearchResultData(dwInfo.getSearchResultData());
                        } else {
                            adapter = createAdapter(dwInfo.getSearchResultData());
                        }

                        // Only the downward batch decides whether more results remain, and only
                        // when it had hits.
                        contFlg = dwInfo.getContinueFlg();
                    }
                }

                if(adapter != null) {
                    setPreviewVisible(true);
                }
                // 文章検索要求の送出
                if (contFlg && continueSearchFlag) {
                    handler.sendEmptyMessage(MSG_SEARCH);
                }
            }
            resultList.setAdapter(adapter);
            // 検索結果なしの場合はプレビュー領域を非表示
            if (adapter == null) {
                setPreviewVisible(false);
            } else {
                // 検索文字動作時の一覧位置指定
                resultList.setSelection(searchEndNum);
            }
        }
    }

    /**
     * プレビューの表示・非表示を変更します。
     *
     * @param show boolean
     */
    private void setPreviewVisible(boolean show) {
        // Does nothing before previewView is set. Hiding makes the preview GONE but leaves the
        // frame INVISIBLE, so the frame keeps its space in the layout.
        if (previewView != null) {
            if (show) {
                previewView.setVisibility(VISIBLE);
                previewFrame.setVisibility(VISIBLE);
            } else {
                previewView.setVisibility(GONE);
                previewFrame.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The container's orientation changes only when the landscape state flips, but layout is
     * always requested and MSG_LAYOUT_REFRESH is always posted.
     */
    private void applyOrientation(boolean isLandscape) {
        if (landscape != isLandscape) {
            landscape = isLandscape;
            if (landscape) {
                layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                layoutContainer.setOrientation(LinearLayout.VERTICAL);
            }
        }
        findViewById(ViewIds.dictListBody).requestLayout();
        layoutContainer.requestLayout();
        requestLayout();
        handler.sendEmptyMessage(MSG_LAYOUT_REFRESH);
    }

    /**
     * 初期化を行います。
     */
    private void init() {
        // Every findViewById call below depends on this layout being inflated and added first.
        addView(LayoutInflater.from(getContext()).inflate(LayoutIds.dictListView, null));
        /* 端末表示値で初期の各部値を設定 */
        Configuration config = getContext().getResources().getConfiguration();
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int basefontSize = FontInfoManager.getDefaultBaseFontSize(this.getContext());
        // The base font size is narrowed to a byte for both the size index and the base size.
        fontInfo.setCharSizeIndex((byte) basefontSize);
        fontInfo.setBaseFontSize((byte) basefontSize);
        /*フォント設定*/
        LtxCharPitchDataInfo ltx = new LtxCharPitchDataInfo(new int[] {ZERO_INDEX}, ZERO_INDEX);
        // Fixed pitch settings for the preview font, with a single line-pitch size entry.
        LtxLinePitchSizeInfo inf1 = new LtxLinePitchSizeInfo(ZERO_INDEX, ZERO_INDEX, 130, 250);
        LtxLinePitchSizeInfo[] inf = new LtxLinePitchSizeInfo[1];
        inf[0] = inf1;
        LtxLinePitchDataInfo lit = new LtxLinePitchDataInfo(inf, ZERO_INDEX, 25, 25);
        fontInfo.setLtxCharPitchDataInfo(ltx);
        fontInfo.setLtxLinePitchDataInfo(lit);

        /* ここから辞書View独自の部分の初期化 */
        textSize = FontInfoManager.getSizeFromBaseFontSize(this.getContext(), DEFAULT_FONT_SIZE);
        titleHeight = (int) FontInfoManager.getSizeFromBaseFontSize(this.getContext(), DEFAULT_TITLE_HEIGHT);

        /* タイトル領域の初期化 */
        titleView = (DictAppTitleTextView) findViewById(ViewIds.dictListTitle);
        // These params are shared, so this sets the height and margin of every list item.
        itemLayoutParams.height = titleHeight;
        itemLayoutParams.leftMargin = (int) FontInfoManager.getSizeFromBaseFontSize(this.getContext(), LEFT_MARGIN);

        /* 検索条件を入力する編集ボックスの初期化 */
        editArea = (DictAppEditAreaView) findViewById(ViewIds.dictListEditArea);
        // The search box is the active edit text owned by the edit area; it carries the text,
        // focus, touch and key listeners.
        searchInput = editArea.getActiveEditText();
        searchInput.addTextChangedListener(searchTextWatcher);

        searchInput.setOnFocusChangeListener(focusChangeListener);
        searchInput.setOnTouchListener(editTouchListener);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        searchInput.setOnKeyListener(editKeyListener);

        /* ListViewの初期化 */
        layoutContainer = (LinearLayout) findViewById(ViewIds.dictListContainer);
        resultList = (ExListView) findViewById(ViewIds.dictListResultList);
        resultList.setOnFocusChangeListener(focusChangeListener);
        resultList.setOnItemClickListener(itemClickListener);
        resultList.setOnItemSelectedListener(itemSelectedListener);
        /* スクロールリスナ */
        resultList.setOnScrollListener(scrollListener);
        // The list shares the search box's touch listener.
        resultList.setOnTouchListener(editTouchListener);
        // スクロールキャッシュを無効化する
        resultList.setScrollingCacheEnabled(false);
        // 2タッチ対応を有効化
        resultList.setTwoTouchMode(true);
        //フォーカス関連機能を有効化
        resultList.setIsEnableFocusManage(true);
        resultList.setIsEnableNoFocusItemSelect(true);
        resultList.setIsEnableFocusSelect(true);

        /* プレビューの初期化 */
        previewFrame = (FrameLayout) findViewById(ViewIds.dictListPreviewFrame);
        previewView = (XmdfDrawView) findViewById(ViewIds.dictListPreview);
        previewView.setImageViewMode(true);

        previewView.setEnabled(true);

        previewView.setFocusable(false);
        previewView.setFocusableInTouchMode(false);

        previewView.setScrollContainer(false);
        previewView.setOnTouchListener(previewTouchListener);
        previewView.setOnSizeChangedListener(surfaceListener);

        // Gestures are routed through a MenuGestureDetector with this view's gesture listener.
        gestureMenu = new MenuGestureDetector(getContext(), gestureListener);

        setBackgroundColor(Color.BLACK);
        // Starts with an empty list and an empty search box.
        clear();
    }

    /**
     * 検索バーにフォーカスを移します。
     */
    private void requestInputFocus() {
        // Does nothing while hidden. Hides the keyboard, then gives focus to the list only when
        // the list is shown and keepEditFocus is false; otherwise the search box gets it, unless a
        // menu is open.
        if (isShown()) {
            DialogUtils.hideKeyboard(this);
            if (resultList.isShown() && !keepEditFocus) {
                resultList.requestFocus();
            } else if (!MenuManager.getInstance().isMenuOpen()) {
                searchInput.requestFocus();
            }
        }
    }

    /**
     * 処理待ちの検索をキャンセルします
     */
    final void cancelPendingSearch() {
        // Records in restoreSearch whether a continuation was actually dropped, so refreshSearch
        // can rerun it later.
        if (handler.hasMessages(MSG_SEARCH)) {
            handler.removeMessages(MSG_SEARCH);
            restoreSearch = true;
        } else {
            restoreSearch = false;
        }
    }

    /**
     * 選択しているブックマークの内容をプレビュー領域に表示します。
     */
    final void openSelectedBookmark() {
        GaijiListAdapter adp = (GaijiListAdapter) resultList.getAdapter();
        // Goes on only when there is an adapter and either the focused position is below the item
        // count or the list is visible.
        if (adp != null
                && ((adp.getCount() > resultList.getFocusSelectedPosition()) || resultList.getVisibility() == VISIBLE)) {
            int pos = resultList.getFocusSelectedPosition();
            // With no focused item (negative position) and at least one hit, the first hit is
            // used: position -1 with 5 items gives item 0.
            if (adp.getCount() > ZERO_INDEX && pos < ZERO_INDEX) {
                pos = ZERO_INDEX;
            }
            SearchResultData info = (SearchResultData) adp.getItem(pos);
            if (info != null) {
                // The preview target is built from the hit's block, character and flow IDs.
                BookMark bm = new BookMark();
                bm.setBlockNo(info.getBlockNo());
                bm.setCharID(info.getCharID());
                bm.setFlowID(info.getFlowID());
                if (callback != null) {
                    callback.updatePreview(bm);
                }
            }
        }
    }

    /**
     * 決定を通知します。
     */
    final void confirmSelection() {
        // Hides the keyboard, then passes the focused hit to the controller and drops any queued
        // continuation.
        DialogUtils.hideKeyboard(searchInput);

        if (callback != null) {
            if (resultList.getAdapter() != null) {
                int pos = resultList.getFocusSelectedPosition();
                callback.selectResult((SearchResultData) resultList.getAdapter().getItem(pos));
                cancelPendingSearch();
            }
        }
    }

    /**
     * 表示をリセットします。
     */

    public void resetView() {
        clear();
        setPreviewVisible(false);
    }

    /**
     * レイアウトの向きを確認します。
     */
    public void checkLayoutFit(int oldw, int oldh, int w, int h) {
        // isLandscape is true only when the width shrank and the height grew, e.g. 1200x800 to
        // 800x1200; any other change gives false.
        applyOrientation(oldw > w && oldh < h);
    }

    /**
     * 保存された検索状態を復元します。
     *
     * @param hitresult 検索状態
     */
    public void showSearchResult(SearchCursor hitresult) {
        // The preview is made visible before the null check, so it stays visible even when there
        // is nothing to restore.
        setPreviewVisible(true);
        if (hitresult == null || hitresult.getCount() == 0) {
            // ヒット結果が存在しない場合は、何もしない

            return;
        }

        SearchCursor last = buildSearchState();
        // If the saved state equals the current one, only focus is restored. While focus moves,
        // search() is suppressed unless a cancelled continuation is waiting; then both flags are
        // reset.
        if (last.matches(hitresult)) {
            // 現在の状態と同じ場合はフォーカスのみ戻す
            suppressSearch = (!restoreSearch);

            resultList.requestFocus();
            resultList.requestFocusFromTouch();
            suppressSearch = false;
            restoreSearch = false;

        } else {
            // Otherwise the region, the text (cursor at the end) and the saved hit list are
            // rebuilt. search() is suppressed during this unless restoreSearch is set.
            suppressSearch = restoreSearch ? false : true;
            // 初期化
            setSearchInfo(hitresult.entry);
            // 検索文字列を復活
            searchInput.setText(hitresult.getText());
            searchInput.setSelection(searchInput.getText().length());
            // 前回の選択リスト（一覧）を復活
            resultList.setAdapter(createAdapter(hitresult.getEntries()));
            resultList.requestFocus();
            resultList.requestFocusFromTouch();
            suppressSearch = false;
            restoreSearch = false;
            // 選択位置を復活
            if (hitresult.getIndex() < resultList.getCount()) {
                resultList.setSelection(hitresult.getIndex());
            }
        }
    }

    /**
     * 表示しているリストの内容をクリアします。
     */
    public void clear() {
        // Drops a queued continuation, detaches the adapter from the list and then releases it,
        // destroys the controller's preview, and empties the search box.
        if (handler != null && handler.hasMessages(MSG_SEARCH)) {
            handler.removeMessages(MSG_SEARCH);
        }
        if (resultList.getAdapter() != null) {
            GaijiListAdapter adp = (GaijiListAdapter) resultList.getAdapter();
            resultList.setAdapter(null);
            adp.release();
        }
        if (callback != null) {
            callback.destroyPreview();
        }
        searchInput.setText("");
    }

    /**
     * 各種リソースを解放します。
     */
    public void release() {
        // Clearing restoreSearch first means a later refreshSearch does nothing; the preview view
        // and the edit-area icons are released after clear.
        if (searchInput != null) {
            DialogUtils.hideKeyboard(searchInput);
        }
        restoreSearch = false;
        clear();
        if (previewView != null) {
            previewView.releaseAll();
        }
        editArea.releaseIcons();
    }

    /**
     * 状態保存するための情報取得を行います。
     */
    public SearchCursor buildSearchState() {
        // The saved list is null when there is no adapter, and the saved position is the list's
        // focused position.
        GaijiListAdapter adp = (GaijiListAdapter) resultList.getAdapter();

        ArrayList info = null;
        if (adp != null) {
            info = adp.getSearchResultDataList();
        }

        return new SearchCursor(searchText, resultList.getFocusSelectedPosition(), searchInfo, info);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing the back key while this view is shown is consumed and passed to the
        // controller's reset; every other event, including the back key press, goes through normal
        // dispatch.
        boolean uc = true;
        if (isShown() && KeyEvent.ACTION_UP == event.getAction() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // バックをリセットとみなす
            if (callback != null) {
                callback.reset();
            }
        } else {
            uc = super.dispatchKeyEvent(event);
        }
        return uc;
    }

    /**
     * 戻る処理をします。
     */
    public void handleBack() {
        // Without a controller this does nothing; otherwise it drops any queued continuation,
        // recording that in restoreSearch, and then asks the controller to clear the search.
        if (callback != null) {
            cancelPendingSearch();
            callback.clearSearch();
        }
    }

    /**
     * キャンセルされた検索があれば再度検索要求を出します。
     */
    public void refreshSearch() {
        // Reruns the current search box text only when a continuation was cancelled.
        if (restoreSearch) {
            search(searchInput.getText().toString());
        }
    }

    /**
     * 設定されている検索領域の情報を返します。
     *
     * @return 検索領域の情報
     */
    public DictEntry getSearchInfo() {
        return searchInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches this view is consumed and only moves focus.
        requestInputFocus();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            requestInputFocus();
        }
    }

    /**
     * 検索バーにフォーカスを移します。
     */
    public void setFocusToEditText() {
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
    }

    /**
     * 選択された領域に対応した辞書検索の情報を設定します。
     *
     * @param info 辞書検索の情報
     */
    public void setSearchInfo(DictEntry info) {
        // Null is ignored. The edit area's height is set to the region's height, e.g. top 100 and
        // bottom 160 give 60.
        if (info != null) {
            this.searchInfo = info;
            editArea.setSearchInfo(searchInfo);

            ViewGroup.LayoutParams param = editArea.getLayoutParams();
            param.height = info.getBounds().bottom - info.getBounds().top;
            editArea.setLayoutParams(param);

            // プレビュー必要情報の設定
            if (callback != null) {
                // Preview settings go to the controller only once previewRect has been set.
                if (previewRect != null) {
                    callback.setPreviewListener(previewListener);
                    callback.previewSetting(fontInfo, previewRect);
                }
            }
        }
    }

    /**
     * タイトルを設定します。
     *
     * @param title タイトル
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * タイトルの高さを設定します。
     *
     * @param height タイトルの高さ
     */
    public void setTitleHeight(int height) {
        titleView.setLayoutParamsHeight(height);
    }
}
