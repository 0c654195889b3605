/*
 * Shows extended book content in an HTML web view and layers native overlays over it: inline
 * videos, full-screen linked movies, scrollable XMDF views and placeholder images, each placed by
 * a request and tagged with the request's path. Requests enter through onCreateView. While the
 * viewer is busy (paused, mid-effect, or with a palette, menu, gesture or navigation active) they
 * wait in an ordered list plus a path-keyed map until execJsCache replays them. lvfOpen loads the
 * page and marks the view open, clearViewParams captures the bookmark and tears everything down,
 * and reOpen chains both after rotation. In-page text search and paging calls are forwarded to the
 * web view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Vector;

import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.Mp4Atoms;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.ViewState;
import jp.co.welrirel.xmdf.xmdfng.ViewerOption;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.js.DrawCanvasJSInterface;
import jp.co.welrirel.xmdf.xmdfng.js.JsLogListener;
import jp.co.welrirel.xmdf.xmdfng.listener.BitmapListener;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.EffectableSurfaceFactory;
import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.LocatorInfo;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * 拡張コンテンツをWebBrowserViewで表示するためのクラス
 */
public class HtmlWebView extends AbsoluteLayout implements TextSearcher, ViewHost, CharSelectHost, NaviControl, EffectableSurfaceFactory, DictSearchListenerHolder {

    /**
     * Highest view-format version this viewer opens. lvfOpen compares it as a float, so "1.10"
     * reads as 1.1, and a content version of "1.2" (1.2 > 1.1) is rejected.
     */
    private static final String AVAILABLE_VIEW_VERSION = "1.10";

    /**
     * Values of VideoViewParams.index. For XMDF requests 0 means normal and 1 scrollable, while
     * for video requests the same 0 and 1 mean inline and linked, so the meaning depends on the
     * request's layer.
     */
    private static final int VIEW_TYPE_XMDF_NORMAL = 0;
    private static final int VIEW_TYPE_XMDF_SCROLLABLE = 1;
    private static final int VIEW_TYPE_VIDEO_INLINE = 0;
    private static final int VIEW_TYPE_VIDEO_LINKED = 1;

    /**
     * 拡張コンテンツを表示しているWebBrowserView
     */
    HtmlWebBasicView mHtmlWebBasicView = null;
    /**
     * Bridge exposed to page script as "XmdfApp". It also supplies the bookmark position string
     * and the page number, so those getters fall back to an empty string and 0 once it is
     * released.
     */
    PublicJsInterface mPublicJSInterface = null;
    private WebViewResourceBridge mDrawCanvasJSInterfaceEventListener = null;
    private JsErrorHandler mDrawCanvasJSInterfaceExceptionListener = null;
    private DrawCanvasJSInterface mDrawCanvasJSInterface = null;

    private static final int GET_SCREEN_SIZE_RETRY_COUNT = 5;
    private static final long GET_SCREEN_SIZE_SLEEP_TIME = 200;

    /**
     * Native overlay views created for the page, each tagged with its request path.
     * removeView(String) and isExistView find views by comparing that tag.
     */
    ArrayList mViewListOfJs = new ArrayList();

    ContentEventListener mContentEventListener = null;
    SettingToggle mPageCacheListener = null;
    LookaheadListener mLookaheadCompleteListener = null;

    /**
     * Shared fill-parent params reused for the HTML view and the linked movie view.
     */
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS_FILL_PARENT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    // ページ内検索用 >>
    private int mSearchHitCount; // 総ヒット数
    /**
     * Search position counter. firstTextSearch sets it to the hit count, nextTextSearch counts it
     * down toward 1, and prevTextSearch counts it up toward the hit count; each returns false when
     * it would pass the bound.
     */
    private int mCurSearchNo; // 後方検索のために現在のNOを保持しておく
    String mSearchString = null;
    private boolean mIsFirstSeachCalled = false; // 最初の検索が完了したか保持しておく
    boolean mIsPageLoadFinished = false; // WebViewの描画が終わったか
    private boolean mIsSearchNext = true; // Next方向なのか、Prev方向なのか
    boolean mIsSearchOrNaviPanel; // 検索中かナビゲーションパネルも中か判定
    private boolean mIsMenuKey; // メニューキーの押下かどうか。タッチで表示したかの判定用
    private boolean mIsSamePage; // パレットから戻った時の同一ページ判定

    // << ページ内検索用
    // 本のbookmark用
    String mBookmarkStrForMovie;

    BookMovieView mBookMovieView = null; // 連番・リンクアニメのmovie再生

    InlineVideoView mInlineVideoView = null; // インラインmovie再生
    BvaSession mContentManagerConnector = null; // ContentManagerアクセス用
    Daotbl_viewid mViewid = null; // Viewidの保持 Bindin,version, VideoViewFormat
    /**
     * Streaming sources to release on teardown. releaseMemory sets it to null, after which
     * addVideoNameToVector returns false without storing the name.
     */
    Vector<StreamingMediaSource> mTmpMovieNameVector = null;
    BookMarkListener mIBookMarkListener = null;
    boolean mOpenflag = false; // データを開いたかどうか

    private ViewState mOpenInfo;

    // notifyＸ関数で渡されるパラメータ
    StreamingMediaSource mMovieFileInfo = null; // movie再生で使用するファイル情報
    /**
     * The one video request currently being created. It is set before the progress bar is shown
     * and consumed by createInlineVideo or createLinkedVideo, and while it is set checkIsOpenVideo
     * refuses any other video request.
     */
    VideoViewParams mCreatingVideoViewInfo = null;
    /**
     * Must be true for isEnableCreateVideoView to allow video creation. lvfOpen resets it to false
     * on each open.
     */
    boolean mEnableDisplayProgressBar = false; // プログレスダイアログを表示しているかどうかを保持
    boolean mNowPageEffect = false; // ページエフェクト実行中かどうかを保持
    /**
     * Deferred requests in arrival order, replayed by execJsCache. mViewInfoCacheMap indexes the
     * same requests by path to reject duplicates, so both collections are always added to and
     * cleared together.
     */
    private ArrayList mViewInfoCacheList = new ArrayList(); // View作成要求をキャッシュするためのリスト
    private HashMap mViewInfoCacheMap = new HashMap(); // View作成要求をキャッシュするためのマップ
    boolean mIsPaleteStarted = false; // パレットが立ち上がっているかどうかのフラグ

    /**
     * Bound to the looper of the thread that constructs this view. It is used to post the loading
     * bar, first-search and palette-focus runnables.
     */
    Handler mHandler = new Handler();

    // 前に戻った場合のページ内検索処理のフラグ
    private boolean mPreviousFlag = false;

    private SearchResultListener mDictSearchListener = null;

    private int mMode;    // 範囲指定モード

    private PaletteControl mISelectPaletteListener = null;

    // サスペンド時に自動再生状況を保持するViewInfoの名前
    private final String VIEWINFO_NAME_FOR_SUSPEND_AUTORUN = "abc45456489641563156485645";

    // ナビゲーションパネルからの遷移が終了した事を通知されるリスナ保持
    NaviMoveCompleteListener mINaviMoveCompleteListener = null;

    // ローテート時、先読み処理を実行可能か否か
    boolean mCanLookaheadOnOrientationChanged = false;

    String _tmpMovieFile;

    private Runnable mLoadingBarRunnable = new LoadingProgressRunnable(this);


    // 回転時にローテート値を保持する(幅)
    private int mWindowWidth = 0;

    // 回転時にローテート値を保持する(高さ)
    private int mWindowHeight = 0;

    private ProgressBar mLoadingProgressBar;

    MediaManager mMediaManager = null;

    boolean mIsOnPause = false; // 一時停止したか

    boolean mEnableZoom = false;
    // 回転時のページリロードを有効にするか
    private boolean mIsEnableReloadOnRotate = false;
    
    private Context mContext = null;

    boolean mIsNotLoadCompletOnThisView = true; // 拡張コンテンツに遷移後、完全なページ切り替えがあったか判定
        /* true：視野枠切り替えによるloadurl無し
         * false:完全な、ページ切り替えあり */


    private boolean mIsSearchMode = false; // ページ内検索モードなのかを保持する為のフラグ

    /**
     * Viewer options from setHtmlSettingsParameter, kept so that lvfOpen and reOpen pass the same
     * set to ViewConfig and to the rebuilt HTML view.
     */
    private EnumSet mHtmlSettingList = EnumSet.noneOf(ViewerOption.class); // HTML_SETTINGテーブルの情報を保持する

    ViewConfig mHtmlWebViewManager = null;

    ViewMoveListener mViewMoveListener;

    private Runnable mSetPaletFocusForConfigChengd = new PaletFocusRunnable(this);

    private ActionHandlerBase inlineVideoProgressRunnable = new InlineVideoCreator(this);

    private ActionHandlerBase linkedVideoProgressRunnable = new LinkedVideoCreator(this);

    Handler mCreateVideoViewHandler = new VideoCreateHandler(this);

    /**
     * Message ids on the video-creation handler. They are removed on pause and on teardown so that
     * no queued creation runs afterwards.
     */
    private static final int MESSAGE_ID_CREATE_VIDEO_INLINE = 1;
    private static final int MESSAGE_ID_CREATE_VIDEO_LINLED = 2;


    /**
     * Request layers. A VideoViewParams.layer of JS_CREATE_VIDEO or JS_CREATE_XMDF selects the
     * creation path, and the same codes, together with the destroy and error codes, are message
     * ids on mJavaScriptHandler that pause and teardown remove.
     */
    private static final int JS_CREATE_XMDF = 1001;
    private static final int JS_CREATE_VIDEO = 1002;
    private static final int JS_PLAY_SOUND = 1003;
    private static final int JS_DESTROY_ALL = 3000;
    private static final int JS_DESTROY_VIEW = 2000;

    private static final int JS_VIEWER_ERROR = 4000;

    Handler mJavaScriptHandler = new JsMessageHandler(this);

    private HtmlWebBasicEventListener mHtmlWebBasicEventListener = new PageEventCallback(this);
    
    private BookMovieEventListener mBookMovieListener = new MovieEventCallback(this);
    private VideoEventListener mInlineVideoListener = new VideoEventCallback(this);
    
    /**
     * Code used by lvfOpen to wrap every open failure.
     */
    private static final int ERROR_ID = 71010;

    DialogInterface.OnClickListener mMovieAlertClickListener = new TempMovieDeleteListener(this);

    private JsLogListener mDrawCanvasJSInterfaceLogListener = new JsLogBridge(this);

    private RenderCallback mEffectView;
    private View mNonExtendSurfaceTargetView;
    private EffectableSurfaceView mSurfaceView;

    /** First text search is done when PageFinished is all over. The time to wait for is preparing this runnable. */
    // 第一検索をページ読み込み終了時の処理で行う際に待機させるために使用するRunnable
    Runnable mFirstSearchForOnPageFinishedRunnable = new FirstSearchRunnable(this);

    /** パワーオフスイッチ */
    private RegistryHandle mPoweroffSwitch;

    /**
     * Script templates in which %s is filled with the request's path, the same string used as the
     * overlay view's tag.
     */
    private static final String URL_SCRIPT_NOTIFY_CREATE_XMDF = "javascript:notify_create_xmdf( \"%s \" )";
    private static final String URL_SCRIPT_NOTIFY_CREATE_VIDEO = "javascript:notify_create_video( \"%s \" )";
    private static final String URL_SCRIPT_ERROR_DESTROY_ALL = "javascript:notify_destroy_all()";
    private static final String URL_SCRIPT_ERROR_DESTROY_VIEW = "javascript:notify_destroy_view( \"%s \" )";
    private static final String URL_SCRIPT_CANNOT_CREATE_NORMAL_XMDF = "javascript:notify_error( \"can't create normal xmdfView\" )";
    private static final String URL_SCRIPT_ERROR_CREATE_XMDF = "javascript:notify_error( \"can't create xmdfView\" )";
    private static final String URL_SCRIPT_ERROR_CREATE_VIDEO = "javascript:notify_error( \"can't create videoView\" )";

    /**
     * Message ids on mSeekHandler. Both are removed before an inline video is released.
     */
    private final int SEEK_MSG_START = 1;
    private final int SEEK_MSG_REPEAT = 2;
    private final int SEEK_REPEAT_DELAY_MS = 100;
    Handler mSeekHandler = new VideoSeekHandler(this);

    /**
     * WebViewのコンストラクタ。
     *
     * @param context Viewのコンテキスト
     */
    public HtmlWebView(Context context) {
        // The layout is built on the application context, while the passed context goes to the
        // HTML view and is kept in mContext. Only reOpen reads mContext, and it passes it back to
        // initializeHtmlWebView.
        super(context.getApplicationContext());
        initializeHtmlWebView(context);
        setLayoutParams(LAYOUT_PARAMS_FILL_PARENT);
        mEnableZoom = false;
        this.mContext = context;
    }

    /**
     * JSのcreateMovieViewの実行処理を行う
     *
     * @param info movie情報
     */
    private void JsCreateVideoView(VideoViewParams info) {
        // Path for a new video request. If the viewer is busy the request is queued. Otherwise it
        // goes ahead only when no other video exists or is pending and the file passes
        // checkFileSize. The request is then stored in mCreatingVideoViewInfo, and the listener
        // shows a progress bar carrying the inline or linked creator runnable. An index other than
        // 0 or 1, or a missing listener, drops the request without any notice.
        if (info != null) {
            if(isEnableCreateVideoView() == false) {
                addCacheViewInfo(info);
            } else {
                if(checkIsOpenVideo(mContentEventListener) == false) {
                    if (checkFileSize(info.title)) {
                        if ( info.index == VIEW_TYPE_VIDEO_INLINE) {
                            if(mContentEventListener != null) {
                                mCreatingVideoViewInfo = info;
                                mContentEventListener.onShowProgressBar(inlineVideoProgressRunnable);
                            }
                        } else if ( info.index == VIEW_TYPE_VIDEO_LINKED) {
                            if(mContentEventListener != null) {
                                mCreatingVideoViewInfo = info;
                                mContentEventListener.onShowProgressBar(linkedVideoProgressRunnable);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * JSのcreateXmdfViewの実行処理を行う
     *
     * @param info View情報
     */
    private void JsCreateXmdfView(VideoViewParams info) {
        // Index 0 (normal) is refused. Index 1 builds a scrollable XMDF view opened on info.title,
        // and any other index adds a placeholder image. Both kinds of view are sized and placed by
        // info.bounds in absolute layout coordinates, tagged with info.path and tracked in
        // mViewListOfJs so they can be found and released later.
        if (info != null) {
            if ( info.index == VIEW_TYPE_XMDF_NORMAL) {
                jsLoadUrl(URL_SCRIPT_CANNOT_CREATE_NORMAL_XMDF);
            } else if ( info.index == VIEW_TYPE_XMDF_SCROLLABLE) {
                Logger.info("HtmlWebView before create SearchResultXMDFView");
                SearchResultXMDFView view = new SearchResultXMDFView(getContext());
                view.openBook(info.title, null, null, null);
                LayoutParams params = new LayoutParams(info.bounds.width(), info.bounds.height(), info.bounds.left, info.bounds.top);
                view.setLayoutParams(params);
                addView(view,params);
                view.setTag(info.path);
                mViewListOfJs.add(view);
                jsLoadUrl(String.format(URL_SCRIPT_NOTIFY_CREATE_XMDF, info.path));
                Logger.info("HtmlWebView after create SearchResultXMDFView");
            } else {
                Logger.info("baseWebView before create XMDF");
                ImageView view = new ImageView(getContext());
                view.setImageResource(DrawableIds.xmdf_placeholder);
                LayoutParams params = new LayoutParams(info.bounds.width(), info.bounds.height(), info.bounds.left, info.bounds.top);
                view.setLayoutParams(params);
                addView(view,params);
                view.setTag(info.path);
                mViewListOfJs.add(view);
                jsLoadUrl(String.format(URL_SCRIPT_NOTIFY_CREATE_XMDF, info.path));
                Logger.info("baseWebView created XMDF");
            }
        }
    }

    /**
     * JSのdestroyMovieViewの実行処理を行う
     */
    final void JsDestroyAll() {
        removeAllView();
        jsLoadUrl(URL_SCRIPT_ERROR_DESTROY_ALL);
    }

    /**
     * JSのdestroyMovieViewの実行処理を行う
     *
     * @param view movieを再生するView情報
     */
    final void JsDestroyView(String view) {
        removeView(view);
        jsLoadUrl(String.format(URL_SCRIPT_ERROR_DESTROY_VIEW, view));
    }

    /**
     * 再生していない動画のView情報をキャッシュしてその状態を示すbooleanを返す
     *
     * @param info キャッシュするView情報
     */
    private boolean addCacheViewInfo(VideoViewParams info) {
        // A path already present in the map throws RuntimeException. A null request returns false
        // and queues nothing. Through onCreateView, isExistView normally rejects such duplicates
        // before this point.
        boolean addRet = false;
        if (info != null) {
            if (mViewInfoCacheMap.containsKey(info.path)) {
                throw new RuntimeException();
            } else {
                mViewInfoCacheMap.put(info.path, info);
                mViewInfoCacheList.add(info);
                addRet = true;
            }
        }
        return addRet;
    }

    /**
     * 一時ファイルをリスト管理するVectorに名前を追加する
     *
     * @param name 追加する名前
     */
    final boolean addVideoNameToVector(StreamingMediaSource name) {
        boolean addRet = false;
        if (mTmpMovieNameVector != null) {
            mTmpMovieNameVector.add(name);
            addRet = true;
        }
        return addRet;
    }

    /** 親ActivityにPaletのフォーカス設定処理を呼び出させる */
    final void callSetPaletFocus() {
        if (mContentEventListener != null) {
            mContentEventListener.setPaletFocus();
        }
    }

    /**
     * 動画の最大サイズをチェックする
     *
     * @param movieFileName チェックするファイル名
     * @return true ファイルサイズが有効な範囲である場合<br/> false ファイルサイズが有効な範囲ではない場合
     */
    private boolean checkFileSize(String movieFileName) {
        // Checks run in this order. A length of 0 or less fails with alert 73008. A file with a
        // moov atom passes without any size limit. Other files fail with alert 79003 if they are
        // over 200 MB, and with alert 78021 if the free space returned by calcFreeSpaceMb for this
        // file is negative. Each failure first calls moviePlayError to drop the pending bookmark
        // string and request.
        boolean isEnable = false;
        String filePath = getMovieFilePath(movieFileName);
        int fileSize = mContentManagerConnector.getLength(filePath);
        if (fileSize <= 0) {
            moviePlayError(null);
            mContentEventListener.onShowAlertDialog(73008, null, 1);
        } else {
            if (Mp4Atoms.hasMoovAtom(mContentManagerConnector, filePath)) {
                // moovファイルのサイズチェックはしない
                isEnable = true;
            } else {
                final int MOVIE_MAX_SIZE_LIMIT = 200;
                
                // 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an int. A 250 MB file
                // (262,144,000 bytes) fails here.
                if (fileSize > MOVIE_MAX_SIZE_LIMIT * 1024 * 1024) {
                    moviePlayError(null);
                    mContentEventListener.onShowAlertDialog(79003, mMovieAlertClickListener, 1);
                } else {
                    double freeSize = ViewerUtil.calcFreeSpaceMb(fileSize);

                    if (freeSize < 0) {
                        moviePlayError(null);
                        // freeSize is negative on this branch. Its value, rounded by roundToScale
                        // to one decimal place with RoundingMode.UP, is negated before it is
                        // passed to the dialog.
                        mContentEventListener.onShowAlertDialog(78021, mMovieAlertClickListener, 1, -ViewerUtil.roundToScale(freeSize, 1, RoundingMode.UP));
                    } else {
                        isEnable = true;
                    }
                }
            }
        }
        return isEnable;
    }

    // 動画を開いているかどうかのチェック
    private boolean checkIsOpenVideo(ContentEventListener context) {
        // A live inline video, a live linked movie and a pending request all count as an open
        // video, so only one video exists at a time. Alert 79002 goes through the given listener,
        // or a warning is logged when the listener is null.
        boolean isOpen = false;

        if (mInlineVideoView != null || mBookMovieView != null || mCreatingVideoViewInfo != null) {
            isOpen = true;
            if (context != null) {
                context.onShowAlertDialog(79002, null, 1);
            } else {
                Logger.warn("error:already exists videoView");
            }
        }
        return isOpen;
    }

    /**
     * ViewのBookMarkデータをクリアする
     */
    private PageTitleInfo clearViewParams() {
        
        // Bookmark data is captured first because getBookMarkText and getCurrentRate read
        // mPublicJSInterface, which is destroyed below. An unfinished linked movie appends its
        // info text to the page position, a movie bookmark not yet replayed appends
        // mBookmarkStrForMovie, and otherwise the plain page bookmark is used.
        PageTitleInfo data = null;
        
        if (mBookMovieView != null && !mBookMovieView.isFinished()) {
            // 動画が終了していないブクマ
            String info = mBookMovieView.getInfoText(); // 動画情報をGet
            data = new PageTitleInfo(getBookMarkText() + info, getCurrentRate()); // html表示位置と本文
        } else if (mBookMovieView == null && mBookmarkStrForMovie != null) {
            // 動画再生が未だのブクマ
            data = new PageTitleInfo(getBookMarkText() + mBookmarkStrForMovie, getCurrentRate());
        } else {
            data = getViewBookMarkData();
        }

        // BookMovieViewが存在した場合
        if (mBookMovieView != null) {
            mBookMovieView.clear();
            mBookMovieView = null;
        }

        // handlerメッセージ削除 〜Video関係〜
        mJavaScriptHandler.removeMessages(JS_CREATE_VIDEO);
        // Pending script and video-creation messages are dropped so that none of them runs against
        // the torn-down view.
        mJavaScriptHandler.removeMessages(JS_CREATE_XMDF);
        mJavaScriptHandler.removeMessages(JS_PLAY_SOUND);
        mJavaScriptHandler.removeMessages(JS_DESTROY_ALL);
        mJavaScriptHandler.removeMessages(JS_DESTROY_VIEW);

        mCreateVideoViewHandler.removeMessages(MESSAGE_ID_CREATE_VIDEO_INLINE);
        mCreateVideoViewHandler.removeMessages(MESSAGE_ID_CREATE_VIDEO_LINLED);

        // 残っているMovieの後始末
        if (mTmpMovieNameVector != null) {
            // Temporary sources are released from the end of the vector, and each is removed after
            // release until the vector is empty.
            int len = mTmpMovieNameVector.size();
            while (len > 0) {
                mTmpMovieNameVector.lastElement().release();
                mTmpMovieNameVector.removeElementAt(len - 1);
                len--;
            }
        }
        
        if (mPublicJSInterface != null) {
            
            mPublicJSInterface.stopSound();
            mPublicJSInterface.destroy();
            mPublicJSInterface = null;
            
        }
        
        if(mDrawCanvasJSInterface != null) {
            mDrawCanvasJSInterface.releaseMemory();
            mDrawCanvasJSInterface = null;
        }

        if (mDrawCanvasJSInterfaceEventListener != null) {
            mDrawCanvasJSInterfaceEventListener.disable();
            mDrawCanvasJSInterfaceEventListener = null;
        }

        if (mDrawCanvasJSInterfaceExceptionListener != null) {
            mDrawCanvasJSInterfaceExceptionListener.disable();
            mDrawCanvasJSInterfaceExceptionListener = null;
        }

        mHtmlWebViewManager = null;

        // Overlays are removed before the HTML view itself is detached and destroyed. The HTML
        // view reference stays set, and reOpen replaces it.
        removeAllView();

        removeView(mHtmlWebBasicView);
        mHtmlWebBasicView.destroy();

        unshowLoadingProgressBar();
        
        // パワーオフスイッチ解除
        ObjectRegistry.releaseHandle(mPoweroffSwitch);
        // The registry handle has just been released. initializeHtmlWebView creates a new one when
        // the view is rebuilt.
        mPoweroffSwitch = null;

        ViewStubs.reset();

        // From here isDispContents returns false, and the creation paths, which all require
        // mOpenflag, refuse new overlays.
        mOpenflag = false;

        if (mMediaManager != null) {

            mMediaManager.releaseMemory();
            mMediaManager = null;

        }
        
        return data;
    }

    /**
     * インラインmovieを表示する
     */
    final void createInlineVideo() {
        // Runs later than the request was made, so every condition is checked again. The request
        // is taken out of mCreatingVideoViewInfo before checkIsOpenVideo runs; otherwise that
        // check would count this very request as an open video and always refuse it.
        if (mOpenflag && mCreatingVideoViewInfo != null && !mIsOnPause) {

            VideoViewParams info = mCreatingVideoViewInfo;
            mCreatingVideoViewInfo = null;

            if (isEnableCreateVideoView() == false) {

                addCacheViewInfo(info);
                dismissProgressBar();

            } else if (checkIsOpenVideo(mContentEventListener)) {

                dismissProgressBar();

            } else {

                // An inline video is positioned from page coordinates, so it is refused with a
                // toast while the page is zoomed. At default scale, zoom is switched off before
                // the view is added.
                if (!mHtmlWebBasicView.isDefaultScale()) {

                    dismissProgressBar();
                    DialogUtils.showToastResId(getContext(), ResourceIds.inline_video_zoom_error);

                } else {
                    // 拡大をリセットする
                    mHtmlWebBasicView.setZoom(false);

                    Logger.info("HtmlWebView before create InlineVideo");
                    mInlineVideoView = new InlineVideoView(getContext());
                    mInlineVideoView.setInlineVideoListener(mInlineVideoListener);

                    dismissProgressBar();
                    Logger.info("HtmlWebView content=" + info.title + ", (t, l, w, h)=(" + info.bounds.top + ", " + info.bounds.left + ", " + info.bounds.width() + ", " + info.bounds.height() + ")");
                    // mMovieFileInfo supplies the media source. Only when setVideoWithOptions
                    // accepts it is the view tagged, tracked, added and made visible. Otherwise
                    // the field is cleared, so isPlayingInlineVideo reports false.
                    if (mInlineVideoView.setVideoWithOptions(mMovieFileInfo, info.bounds.top, info.bounds.left, info.bounds.width(), info.bounds.height(), false, true, info.controls)) {

                        mInlineVideoView.setTag(info.path);
                        mViewListOfJs.add(mInlineVideoView);
                        addView(mInlineVideoView);

                        mInlineVideoView.setVideoVisibile(); // VisibleＯＮは、エラーチェックをくぐり抜けた場合のみ

                        Logger.info("HtmlWebView after create InlineVideo");
                        jsLoadUrl(String.format(URL_SCRIPT_NOTIFY_CREATE_VIDEO, info.path));
                    } else {
                        mInlineVideoView = null;
                        dismissProgressBar();
                    }
                }
            }
        }
    }



    /**
     * リンクアニメmovieを表示する
     */
    final void createLinkedVideo() {
        // Same rechecks as createInlineVideo, with the request consumed early for the same reason.
        // A full-size movie view is then added over the page and registered before startMovie
        // runs.
        if (mOpenflag && mCreatingVideoViewInfo != null && !mIsOnPause) {

            VideoViewParams info = mCreatingVideoViewInfo;
            mCreatingVideoViewInfo = null;

            if (isEnableCreateVideoView() == false) {

                addCacheViewInfo(info);
                dismissProgressBar();

            } else if (checkIsOpenVideo(mContentEventListener)) {

                dismissProgressBar();

            } else {

                mBookMovieView = new BookMovieView(getContext(), mHtmlWebBasicView);
                addView(mBookMovieView, LAYOUT_PARAMS_FILL_PARENT);

                dismissProgressBar();

                mBookMovieView.setTag(info.path);
                mViewListOfJs.add(mBookMovieView);

                mBookMovieView.setBookMovieListener(mBookMovieListener);
                mBookMovieView.setIsCompletionFinish(true);
                mBookMovieView.setContentEventListener(mContentEventListener);
                // On a successful start the bookmark listener is told that a movie bookmark
                // exists. removeAllView and removeView report false when the movie is removed.
                if (mBookMovieView.startMovie(mMovieFileInfo, false, info.inline, info.controls, info.key)) {

                    if (mIBookMarkListener != null) {
                        mIBookMarkListener.onBookMarkChanged(true);
                    }

                    Logger.info("HtmlWebView after create LinkedVideo");
                    jsLoadUrl(String.format(URL_SCRIPT_NOTIFY_CREATE_VIDEO, info.path));
                } else {
                    dismissProgressBar();
                }
            }
        }
    }

    /**
     * 一時ファイルを削除する
     */
    private void destroyTmpMoviewFiles() {
        // Unlike the loop in clearViewParams, this skips null entries and keeps the vector usable:
        // it is emptied, not set to null.
        if (mTmpMovieNameVector != null) {
            for (StreamingMediaSource l : mTmpMovieNameVector) {
                if (l != null) {
                    l.release();
                }
            }
            mTmpMovieNameVector.removeAllElements();
        }
    }

    /** プログレスバーを消す */
    final void dismissProgressBar() {
        if (mContentEventListener != null) {
            mContentEventListener.dismissProgressBar();
        }
    }

    /**
     * キャッシュしたView作成要求の実行
     */
    final void execJsCache() {
        // Replays queued requests in arrival order only when video can be created, routing each by
        // its layer. The queue and its map are cleared together after the loop. If a request
        // throws, the error goes to onException (an OutOfMemoryError is wrapped with code 76426),
        // and the queue is left uncleared.
        if (mViewInfoCacheList != null) {
            if (isEnableCreateVideoView()) {
                int len = mViewInfoCacheList.size();
                try {
                    for (int i = 0; i < len; i++) {
                        switch (((VideoViewParams) mViewInfoCacheList.get(i)).layer) {
                            case JS_CREATE_VIDEO:
                                JsCreateVideoView((VideoViewParams) mViewInfoCacheList.get(i));
                                break;
                            case JS_CREATE_XMDF:
                                JsCreateXmdfView((VideoViewParams) mViewInfoCacheList.get(i));
                                break;
                            default:
                                break;
                        }
                    }
                    mViewInfoCacheList.clear();
                    mViewInfoCacheMap.clear();
                } catch (Exception e) {
                    onException(e);
                } catch (OutOfMemoryError e) {
                    onException(new XmdfException2(76426, e));
                }
            }
        }
    }

    /**
     * ページ内検索の初回検索をPageFinishedの処理として行う<br>
     * 検索結果に応じて移動処理の通知を行う
     */
    final void firstSearchForOnPageFinished() throws InterruptedException {
        // Blocks the calling thread for 300 ms before searching. With no hit, a previous-page
        // search finishes; otherwise the listener moves to the next or previous page in the
        // current direction. With a hit, the search finishes on this page. mPreviousFlag is reset
        // only when a move listener is set.
        Thread.sleep(300);
        if (mViewMoveListener != null) {
            if (!firstTextSearch(mSearchString, false)) {
                if (mPreviousFlag) {
                    mViewMoveListener.finishSearchMove();
                } else if (mIsSearchNext) {
                    mViewMoveListener.moveNextForSearch();
                } else {
                    mViewMoveListener.movePrevForSearch();
                }

            } else {
                mViewMoveListener.finishSearchMove();
            }
            mPreviousFlag = false;
        }
    }

    /**
     * 動画ファイルのパスを返す
     *
     * @param fname 動画ファイル名
     * @return 動画のファイルパス
     */
    final String getMovieFilePath(String fname) {

        // Resolves a content-relative name against the view's root folder R. "./a.mp4" becomes
        // "R/a.mp4", "/a.mp4" and "../a.mp4" both become "a.mp4", and "a.mp4" becomes "R/a.mp4".
        // Requires a non-null name and mViewid, which lvfOpen sets.
        String ret_root = mViewid.getCOLV_root_folder();
        if (fname.startsWith("./")) {
            fname = ret_root + fname.substring(1);
        } else if (fname.startsWith("/")) {
            fname = fname.substring(1);
        } else if (fname.startsWith("../")) {
            fname = fname.substring(3);
        } else {
            fname = ret_root + "/" + fname;
        }
        return fname;
    }

    /**
     * WebViewの初期化処理<br>
     * WebViewと、関連するオブジェクトのインスタンス化とリスナの設定を行う
     *
     * @param i_context は Viewのコンテキスト
     * @see #HtmlWebView(Context i_context)
     */
    private void initializeHtmlWebView(Context i_context) {
        // HTML描画部分のView
        mHtmlWebBasicView = new HtmlWebBasicView(i_context, mHtmlWebBasicEventListener);
        // Registers this view's bridge under the script name "XmdfApp", and below, the canvas
        // bridge under "JavaCanvasManager". Page scripts reach the bridges by these names, so
        // renaming either breaks the page.
        mPublicJSInterface = new PublicJsInterface(this);
        mHtmlWebBasicView.addJavascriptInterface(mPublicJSInterface, "XmdfApp");
        addView(mHtmlWebBasicView, LAYOUT_PARAMS_FILL_PARENT);

        mTmpMovieNameVector = new Vector();

        /* パワーオフスイッチをオンにしてパワーオフを抑制する */
        mPoweroffSwitch = ObjectRegistry.createHandle();

        // The display size is recorded here, and configOrientationChanged replaces it on rotation.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        mWindowWidth = display.getWidth();
        mWindowHeight = display.getHeight();

        // The canvas bridge is given its resource, error and log listeners before it is exposed to
        // script.
        mDrawCanvasJSInterface = new DrawCanvasJSInterface();
        mDrawCanvasJSInterfaceEventListener = new WebViewResourceBridge(this);
        mDrawCanvasJSInterface.initialize(mDrawCanvasJSInterfaceEventListener);
        mDrawCanvasJSInterfaceExceptionListener = new JsErrorHandler(this);
        mDrawCanvasJSInterface.setExceptionListener(mDrawCanvasJSInterfaceExceptionListener);
        mDrawCanvasJSInterface.setLogListerner(mDrawCanvasJSInterfaceLogListener);

        mHtmlWebBasicView.addJavascriptInterface(mDrawCanvasJSInterface, "JavaCanvasManager");

    }

    /**
     * 現在の状態が、動画をすぐに作成出来る状態かチェック
     *
     * @return true 動画がすぐに再生出来る状態である場合<br/> false 動画がすぐに再生出来ない状態である場合
     */
    private boolean isEnableCreateVideoView() {
        // Video may be created only when content is open, the view is not paused and
        // mEnableDisplayProgressBar is set. In addition, no page effect, search or navigation
        // panel, gesture, palette or menu may be active, and the effect controller must be off.
        // Failing any one condition sends the request to the queue instead.
        if (mOpenflag && !mIsOnPause && mEnableDisplayProgressBar && !mNowPageEffect && !mIsSearchOrNaviPanel && !mHtmlWebBasicView.isGestureInProgress() &&
            !mIsPaleteStarted && !mHtmlWebBasicView.isMenuAvailable() &&
            !EffectController.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * view情報がキャッシュ状態にあるかを判定する
     *
     * @param viewName キャッシュ状態を確認するView情報
     * @return true キャッシュ状態にある場合<br/> false キャッシュ状態ではない場合
     */
    private boolean isExistCacheViewInfo(String viewName) {
        return mViewInfoCacheMap.containsKey(viewName);
    }

    /**
     * view情報がすでに存在するかを判定する
     *
     * @param info 存在チェックするView情報
     * @return true 完全ではないが作成途中である場合<br>完全にJavaScriptのView作成が行われた場合
     * <br/> false それ以外
     */
    private boolean isExistView(VideoViewParams info) {
        // A path counts as existing if a live overlay has it as its tag, if it is queued, or if it
        // is the pending request. onCreateView rejects such duplicates.
        boolean ret = false;

        for (View view : (ArrayList<View>) mViewListOfJs) {
            if (info.path.equals(view.getTag())) {
                ret = true;
                break;
            }
        }

        if(!ret) {
            if (isExistCacheViewInfo(info.path)) {
                ret = true;
            } else if (mCreatingVideoViewInfo != null) {
                if (info.path != null && info.path.equals(mCreatingVideoViewInfo.path)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * JavaScriptの実行要求を受け付ける（処理は行わない）
     *
     * @param js 文字列
     */
    final void jsLoadUrl(String js) {
    }

    // 動画再生限界を越えた場合と、動画再生エラーが発生した場合に呼ばれる処理
    final void moviePlayError(Exception e) {
        // Drops the movie bookmark and the pending request, so a failed video neither blocks the
        // next one through checkIsOpenVideo nor is written into the bookmark.
        mBookmarkStrForMovie = null;
        mCreatingVideoViewInfo = null;
        jsLoadUrl(URL_SCRIPT_ERROR_CREATE_VIDEO);
        if (e != null) {
            Logger.error(e);
        }
    }

    /**
     * 動画の追加を行う
     *
     * @param info View作成要求
     */
    final void onCreateView(VideoViewParams info) {
        // Entry point for overlay requests. The call returns at once when no move listener is set,
        // navigation is active, the view is closed or it is paused. A duplicate path throws inside
        // the try and, like any other failure, is logged as a warning and reported as a video
        // creation error instead of propagating.
        boolean isDoingNavi;
        try {
            isDoingNavi = mViewMoveListener.isNaviActive();
        } catch(NullPointerException e) {
            return;
        }
        if (!isDoingNavi) {
            if (mOpenflag && !mIsOnPause) {
                try {
                    if (isExistView(info)) {
                        throw new RuntimeException();
                    }
                    switch (info.layer) {
                        case JS_CREATE_VIDEO:
                            JsCreateVideoView(info);
                            break;
                        case JS_CREATE_XMDF:
                            JsCreateXmdfView(info);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                    jsLoadUrl(URL_SCRIPT_ERROR_CREATE_VIDEO);
                }
            }
        }
    }


    // 本文処理中のエラーをViewerActivityに渡す
    final void onException(Exception e) {
        // Without a listener, the error is rethrown as an unchecked RuntimeException that carries
        // the original cause and stack trace. With a listener, the error is handed over and this
        // method returns normally.
        if (mContentEventListener == null) {
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        mContentEventListener.onViewerException(e);
    }

    /**
     * 再生中のインラインムービーの一時停止
     */
    private void pauseMovie() {
        if (mInlineVideoView != null) {
            mInlineVideoView.suspendPlayback();
        }
    }

    /**
     * 動画の再生再開処理を行う
     */
    private void playMovie() {
        // パレット起動時は、再生しない
        if (!mIsPaleteStarted) {
            // Resuming also replays requests that were queued while the palette or menu was open.
            if (mInlineVideoView != null) {
                mInlineVideoView.restorePlayback();
            }
            execJsCache();
        }
    }

    /**
     * 音声の再生
     *
     * @param request 再生する音声情報
     */
    final void playSound(SoundPlayRequest request) {
        // Any current BGM is stopped before the new one starts, and a result of -1 from playBgm
        // shows alert 79008. Without a media manager, the request's source is released so it is
        // not left open.
        if (mMediaManager != null) {
            mMediaManager.stopBgm();
            if (mMediaManager.playBgm(request.request, request.loop) == -1) {
                mContentEventListener.onShowAlertDialog(79008, null, 1);
            }
        } else {
            request.request.release();
            Logger.info("can not PlaySound!!!");
        }
    }

    /** 前回open時の設定でWebViewを再オープンする */
    private void reOpen() throws XmdfException2 {

        // Rebuilds the HTML view from scratch. clearViewParams tears everything down, a new view
        // and bridges are created on mContext, and settings, listeners and effect views are
        // reapplied before lvfOpen reloads mOpenInfo. Settings must be applied first because
        // lvfOpen builds its ViewConfig from mHtmlSettingList. Nothing happens if content was
        // never opened.
        if (mOpenflag && mOpenInfo != null) {
            clearViewParams();
            removeView(mHtmlWebBasicView);
            mHtmlWebBasicView = null;
            initializeHtmlWebView(mContext);
            setHtmlSettingsParameter(mHtmlSettingList);
            setViewMoveListener(mViewMoveListener);
            mHtmlWebBasicView.setEffectView(this, mEffectView);
            mHtmlWebBasicView.setContentEventListener(mContentEventListener);
            lvfOpen(mOpenInfo);
            mHtmlWebBasicView.setSearchMode(mIsSearchMode);
            setINonExtendSurfaceView(mEffectView, mNonExtendSurfaceTargetView, mSurfaceView);
        }
    }

    private void releaseMemory() {
        // Final release after close. Pending runnables and messages are removed first so nothing
        // posted runs against the nulled fields; then listeners, media, temporary sources, the
        // HTML view and the canvas bridge are released. The loading bar is removed only while a
        // move listener is still set.
        mHandler.removeCallbacks(mLoadingBarRunnable);
        mHandler.removeCallbacks(mFirstSearchForOnPageFinishedRunnable);

        if (mViewMoveListener != null) {
            unshowLoadingProgressBar();
            mViewMoveListener = null;
        }
        if (mPublicJSInterface != null) {
            mPublicJSInterface.stopSound();
        }
        if(mMediaManager != null) {
            mMediaManager.releaseMemory();
            mMediaManager = null;
        }
        mContentEventListener = null;
        mHtmlWebBasicEventListener = null;
        mINaviMoveCompleteListener = null;
        mBookMovieListener = null;
        mInlineVideoListener = null;
        destroyTmpMoviewFiles();
        mTmpMovieNameVector = null;
        mSearchString = null;
        mJavaScriptHandler.removeMessages(JS_CREATE_XMDF);
        mJavaScriptHandler.removeMessages(JS_CREATE_VIDEO);
        mJavaScriptHandler.removeMessages(JS_PLAY_SOUND);
        mJavaScriptHandler.removeMessages(JS_DESTROY_VIEW);
        mJavaScriptHandler.removeMessages(JS_DESTROY_ALL);
        mJavaScriptHandler.removeMessages(JS_VIEWER_ERROR);
        mJavaScriptHandler = null;
        mMovieAlertClickListener = null;
        if (mBookMovieView != null) {
            mBookMovieView.clear();
            mBookMovieView.removeAllViews();
        }
        mContentManagerConnector = null;
        mViewid = null;
        _tmpMovieFile = null;
        mIBookMarkListener = null;
        mPageCacheListener = null;
        if (mHtmlWebBasicView != null) {
            mHtmlWebBasicView.destroy();
            mHtmlWebBasicView = null;
        }
        if(mDrawCanvasJSInterface != null) {
            mDrawCanvasJSInterface.releaseMemory();
            mDrawCanvasJSInterface = null;
        }
        mContext = null;
        mOpenInfo = null;
        mEffectView = null;
        mNonExtendSurfaceTargetView = null;
        mSurfaceView = null;
    }

    final void removeAllView() {
        // Sound started by page script is stopped before the overlays go.
        if (mPublicJSInterface != null) {
            mPublicJSInterface.stopSound();
        }

        // The loop runs over a copy because entries are removed from the list during it. Each
        // overlay is released by kind before it is detached: an inline video loses its pending
        // seek messages and is released, a linked movie ends playback and reports the bookmark
        // gone, and an XMDF view releases its book.
        if (mViewListOfJs != null) {
            // 走査中にリストから削除するため、コピーを走査する
            for (View l : new ArrayList<View>((ArrayList<View>) mViewListOfJs)) {
                mViewListOfJs.remove(l);
                if (l instanceof InlineVideoView) {
                    mSeekHandler.removeMessages(SEEK_MSG_START);
                    mSeekHandler.removeMessages(SEEK_MSG_REPEAT);
                    ((InlineVideoView) l).releaseVideo();
                    mInlineVideoView = null;
                } else if (l instanceof BookMovieView) {
                    mBookMovieView.onPlaybackEnd();
                    mBookMovieView = null;
                    if (mIBookMarkListener != null) {
                        mIBookMarkListener.onBookMarkChanged(false);
                    }
                } else if( l instanceof SearchResultXMDFView )
                {
                    ((SearchResultXMDFView) l).releaseBook();
                }
                // This calls ViewGroup.removeView(View), not the String overload defined below.
                removeView(l);
            }
        }
        // Queued requests are dropped as well, and a pending request is cancelled together with
        // its progress bar.
        removeCacheViewInfo(); // キャッシュをクリア

        if (mCreatingVideoViewInfo != null) {
            dismissProgressBar();
            mCreatingVideoViewInfo = null;
        }
    }

    /** キャッシュ状態のViewを全て削除する */
    private void removeCacheViewInfo() {
        if (mViewInfoCacheList != null) {
            mViewInfoCacheList.clear();
            mViewInfoCacheMap.clear();
        }
    }

    /**
     * キャッシュ状態のViewを一部削除する
     *
     * @param tag 削除するViewのtagに保持しているデータ
     */
    private boolean removeCacheViewInfo(String tag) {
        // The map is checked first, so a missing tag costs no list scan. The first list entry with
        // that path is removed together with its map key, and true is returned.
        if (tag != null && mViewInfoCacheList != null) {
            if (mViewInfoCacheMap.containsKey(tag)) {
                int len = mViewInfoCacheList.size();
                for (int i = 0; i < len; i++) {
                    if (tag.equals(((VideoViewParams) mViewInfoCacheList.get(i)).path)) {
                        mViewInfoCacheList.remove(i);
                        mViewInfoCacheMap.remove(tag);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 引数 view を削除する
     *
     * @param view 削除するViewのtagにセットされているデータ
     */
    private void removeView(String view) {
        // 走査中にリストから削除するため、コピーを走査する
        for (View l : new ArrayList<View>((ArrayList<View>) mViewListOfJs)) {
            // Removes the overlay whose tag equals the given path and releases it the same way
            // removeAllView does. It then drops any queued request with that path and cancels the
            // pending request if its path matches.
            if (view.equals(l.getTag())) {
                mViewListOfJs.remove(l);

                if (l instanceof InlineVideoView) {
                    
                    mSeekHandler.removeMessages(SEEK_MSG_START);
                    mSeekHandler.removeMessages(SEEK_MSG_REPEAT);
                    
                    ((InlineVideoView) l).releaseVideo();
                    mInlineVideoView = null;
                    
                } else if (l instanceof BookMovieView) {
                    
                    mBookMovieView.onPlaybackEnd();
                    mBookMovieView = null;
                    
                    if (mIBookMarkListener != null) {
                        mIBookMarkListener.onBookMarkChanged(false);
                    }
                    
                } else if (l instanceof SearchResultXMDFView) {
                    ((SearchResultXMDFView) l).releaseBook();
                }
                removeView(l);
            }
        }
        removeCacheViewInfo(view); // キャッシュから削除
        if (view != null && mCreatingVideoViewInfo != null) {
            if (view.equals(mCreatingVideoViewInfo.path)) {
                dismissProgressBar();
                mCreatingVideoViewInfo = null;
            }
        }
    }

    /**
     * パレットの表示を切り替える
     */
    private void setVisiblePalette(boolean flag) {
        if (mISelectPaletteListener != null) {
            mISelectPaletteListener.setVisiblePalette(flag);
        }
    }

    final void showLoadingProgressBar() {
        if (mViewMoveListener != null) {
            // A bar is added only when navigation is inactive, no page effect runs and no bar
            // exists yet, so repeated posts of the loading runnable do not stack bars. It is
            // centered and handed to the move listener, which places it.
            if (!mViewMoveListener.isNaviActive() && (mLoadingProgressBar == null)
                    && (!mNowPageEffect)) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mLoadingProgressBar = (ProgressBar) inflater.inflate(
                        LayoutIds.loading_progress_bar, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mViewMoveListener.addLoadingView(mLoadingProgressBar,
                        params);
            }
        }
    }

    /** 先読みを依頼する */
    final void startLookahead() {
        // Forward lookahead is tried first, and backward only if the forward request is refused.
        // The cache listener is told which direction started. Nothing happens without a cache
        // listener.
        if (mPageCacheListener != null) {
            if (mHtmlWebBasicView.requestMove(true)) {
                mPageCacheListener.onLookaheadStart(true);
            } else if (mHtmlWebBasicView.requestMove(false)) {
                mPageCacheListener.onLookaheadStart(false);
            }
        }
    }

    final void unshowLoadingProgressBar() {
        // Clearing the reference lets showLoadingProgressBar add a new bar later.
        mViewMoveListener.removeLoadingView(mLoadingProgressBar);
        mLoadingProgressBar = null;
    }

    @Override
    public void beforeChangeView() {
        beforeCloseAnimation();
    }

    @Override
    public void beforeCloseAnimation() {
        // Overlays and temporary sources are released before the close animation, and invalidate
        // and requestLayout redraw the view without them.
        removeAllView();
        destroyTmpMoviewFiles();

        invalidate();
        requestLayout();
    }

    @Override
    public void bringToFront() {
        // The loading bar is raised afterwards so that it stays above this view.
        super.bringToFront(); // 先にスーパークラスの同処理を実行する
        if(mLoadingProgressBar != null){
            mLoadingProgressBar.bringToFront();
        }
    }

    @Override
    public boolean cancelSearch(int searchType) {
        return false;
    }

    @Override
    public boolean clearMode() {
        mMode = 0;
        return true;
    }

    @Override
    public PageTitleInfo close() {
        // clearViewParams must run before releaseMemory because it reads the bridges and the HTML
        // view that releaseMemory nulls. The returned data is the bookmark taken before teardown.
        PageTitleInfo data = clearViewParams();
        releaseMemory();
        return data;
    }

    @Override
    public void configOrientationChanged(int orientation, int wWidth, int wHeight) {
        // On rotation the new window size is stored, the HTML view is released, and both page
        // cache and lookahead are cleared; mPageCacheListener must already be set. The page is
        // then rebuilt through reOpen when reload-on-rotate is enabled, or lookahead restarts if
        // it is allowed.
        mWindowWidth = wWidth;
        mWindowHeight = wHeight;

        if(mHtmlWebBasicView != null) {
            mHtmlWebBasicView.release();
        }
        mPageCacheListener.clearPageCache(true);
        mPageCacheListener.clearLookahead(true);

        if(mIsEnableReloadOnRotate) {
            try {
                reOpen();
            } catch (XmdfException2 e) {
                onException(e);
            }
        } else if (mCanLookaheadOnOrientationChanged) {
            startLookahead();
        }
    }

    @Override
    public EffectableSurfaceView createEffectableSurfaceView(RenderCallback renderer, Context context) {
        // Only a PagingEffect renderer can provide a surface; any other renderer yields null.
        return renderer instanceof PagingEffect ? ((PagingEffect) renderer).createSurfaceView(context) : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // メニューキー押下を記憶する
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // onShowMenu reads and clears this flag to tell a menu key press apart from a touch.
            mIsMenuKey = true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void drawFillBackColor() {
    }

    @Override
    public void endSearch() {
        // Highlights are cleared only while the view is shown with a non-zero size.
        if (mHtmlWebBasicView.isShown()) {
            if (mHtmlWebBasicView.getHeight() > 0 && mHtmlWebBasicView.getWidth() > 0) {
                mHtmlWebBasicView.clearMatches(); // 強調表示を削除
            }
        }

        // 検索文字列のリセット
        mSearchString = null;
        // 初回検索のチェック
        mIsSearchNext = true;
        mIsFirstSeachCalled = false;

        mIsSearchOrNaviPanel = false;

        // Search steps clear the bookmark, so it is saved again here.
        showBookMarkIcon();
    }

    @Override
    public void endSearchPalette() {

        if (mHtmlWebBasicView.isShown()) {
            if (mHtmlWebBasicView.getHeight() > 0 && mHtmlWebBasicView.getWidth() > 0) {
                mHtmlWebBasicView.clearMatches();
            }
        }

        // 検索文字列のリセットは行わない

        mIsSearchMode = false;
        // Unlike endSearch, this keeps the search string and flags. Search mode is switched off
        // and the page reloaded, which also removes every overlay.
        mHtmlWebBasicView.setSearchMode(mIsSearchMode);

        reLoad();
    }

    @Override
    public boolean firstTextSearch(String text) {
        return firstTextSearch(text, false);
    }

    @Override
    public boolean firstTextSearch(String text, boolean previousFlag) {
        // If the page has not finished loading, nothing is searched: true is returned and the
        // direction is set to next. Otherwise all matches are counted, the hit count is shown, and
        // the result is true only for at least one hit.
        boolean ret = true;
        mSearchString = text;

        // 前に戻った場合の処理であれば、前方移動操作であることを記憶しておく
        if (previousFlag) {
            mPreviousFlag = previousFlag;
        }

        if (!mIsPageLoadFinished) {
            // 描画が終わっていなかったら検索しない
            // 次に進む方向でフラグを立てておく
            mIsSearchNext = true;
        } else {

            mHtmlWebBasicView.clearBookmark();
            if (mHtmlWebBasicView.isShown()) {
                mHtmlWebBasicView.clearMatches();
            }

            mSearchHitCount = mHtmlWebBasicView.findAll(mSearchString);

            try {
                // setFindIsUp is looked up on WebView by reflection. If it is absent or the call
                // fails, the error is logged and the search continues.
                Method method = WebView.class.getDeclaredMethod("setFindIsUp", new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(mHtmlWebBasicView, new Object[] { true });

            } catch(Exception e) {

                Logger.info("setFindIsUp:" + e);
            }


            // 検索後処理
            mViewMoveListener.showSearchHitCount(mSearchHitCount); // 検索結果表示

            mIsFirstSeachCalled = true;
            ret = mSearchHitCount > 0; // 1件以上ある場合のみTRUE

            // With 3 hits the counter starts at 3. A backward first search instead steps to a
            // match once with findNext(false), sets the counter to 1 and turns the direction back
            // to next.
            mCurSearchNo = mSearchHitCount;
            if (!mIsSearchNext) {
                if (mSearchHitCount > 0) {
        
                    mHtmlWebBasicView.findNext(false);
                    
                    mCurSearchNo = 1;
                    mIsSearchNext = true;
        
                }
            }
        }
        return ret;
    }

    @Override
    public int getBackColor() {
        // Returns -1 once the canvas bridge is released.
        return (mDrawCanvasJSInterface != null) ? mDrawCanvasJSInterface.getBackColor() : -1;
    }

    @Override
    public int getBindind() {
        return mViewid.getCOLV_binding();
    }

    @Override
    public String getBookMarkText() {
        return (mPublicJSInterface != null) ? mPublicJSInterface.getPosString() : "";
    }

    public Bitmap getCurrentBitmap() {
        return mHtmlWebBasicView.captureView();
    }

    @Override
    public int getCurrentRate() {
        return (mPublicJSInterface != null) ? mPublicJSInterface.getCurrentPageNum() : 0;
    }

    @Override
    public Bitmap getEffectBitmap() {
        return getCurrentBitmap();
    }

    @Override
    public String getLabel(final int type) {
        return "1";
    }

    @Override
    public String getLinkString(final int index) {
        return mHtmlWebBasicView.getPageTitle(index);
    }

    @Override
    public int getMaxPage() {
        return 0;
    }

    @Override
    public ArrayList getTableList() {
        return null;
    }

    @Override
    public PageTitleInfo getViewBookMarkData() {
        return new PageTitleInfo(getBookMarkText(), getCurrentRate());
    }

    @Override
    public int getWeight() {
        return 1;
    }

    @Override
    public boolean isCharSelect() {
        return false;
    }

    @Override
    public boolean isDisableDictionaryPage() {
        return false;
    }

    @Override
    public boolean isDispContents() {
        return mOpenflag;
    }

    @Override
    public boolean isEnableForceOrientationLock(int direction) {
        // Only direction 0 can ask for a lock, and only while a movie bookmark is waiting to be
        // replayed.
        boolean flag = false;
        if (direction == 0) {
            if (mBookmarkStrForMovie != null) {
                // 動画のブックマークがある場合
                flag = true;
            }
        }
        return flag;
    }

    public boolean isEnableZoom() {
        return mEnableZoom;
    }

    @Override
    public boolean isNowEffecting() {
        return false;
    }

    @Override
    public boolean isOnPageFinished() {
        return mIsPageLoadFinished;
    }

    public boolean isPaleteStarted() {
        return mIsPaleteStarted;
    }

    public boolean isPlayingInlineVideo() {
        return (mInlineVideoView != null);
    }

    @Override
    public boolean isRemoveJumpEffectBgImmediately() {
        // With no HTML view, the jump background may be removed at once.
        return (mHtmlWebBasicView != null) ? mHtmlWebBasicView.isPageStable() : true;
    }

    @Override
    public void jump(BookmarkRecord rec) {
        if (mHtmlWebBasicView != null) {
            mHtmlWebBasicView.movePosition(rec);
        }
    }

    @Override
    public void jumpByRate(int rate) {
        // Marks a navigation move. If the view does not move, completion is reported at once, so
        // the listener still receives it.
        mIsSearchOrNaviPanel = true;
        if (!mHtmlWebBasicView.movePage(rate)) {
            if (mINaviMoveCompleteListener != null) {
                mINaviMoveCompleteListener.onMoveComplete();
            }
        }
    }

    /** jumpTable */
    @Override
    public boolean jumpTable(int tableNo) {
        return mHtmlWebBasicView.movePage(tableNo);
    }

    /** 次のTOPへGO */
    @Override
    public boolean jumpToNextTopPage() {
        return true;
    }

    /** 最後のENDへGO */
    @Override
    public boolean jumpToPrevEndPage() {
        return true;
    }

    @Override
    public void lvfOpen(ViewState openInfo) throws XmdfException2 {
        try {
            // Checks the view format version, builds the ViewConfig, works out the start URL from
            // the bookmark location, loads it and marks the view open. Every failure, including
            // the version error 79007, reaches the catch and is rethrown as XmdfException2 with
            // ERROR_ID and the original as its cause.
            boolean baseFlag = false;
            String view_version = openInfo.getViewId().getCOLV_version();
            // Example: "1.9" parses to 1.9, which exceeds 1.1, so it is rejected even though
            // "1.10" looks larger as text.
            if (view_version != null) {
                // android側で対応しているViewFormatVersionより大きい番号の場合はエラー
                if (Float.parseFloat(view_version) > Float.parseFloat(AVAILABLE_VIEW_VERSION)) {
                    Logger.warn("view version  error!!");
                    throw new XmdfException2(79007);
                }
            }
            // mOpenInfo is kept for reOpen.
            mOpenInfo = openInfo;
            mPoweroffSwitch.close();
            mEnableDisplayProgressBar = false;
            mHtmlWebViewManager = new ViewConfig(openInfo.getManager(), openInfo.getViewId(), mHtmlSettingList);

            mBookmarkStrForMovie = null;

            String url = null;

            String freeSpaceUrl = "content://jp.co.welrirel.xmdffileprovider/" + openInfo.getManager().getPath();
            // The default URL is built from the resource template, a content URI formed from the
            // manager's path, and the view's root folder.
            url = getResources().getString(ResourceIds.html_content_url, freeSpaceUrl, openInfo.getViewId().getCOLV_root_folder());
            BookmarkRecord location = openInfo.getContentItem();
            LocatorInfo locatorInfo = null;

            if (location != null) {
                // For expanded content, a locator that already contains the default URL replaces
                // it. A locator with "/SND" after its first character is rebased onto external
                // storage from that point. Any other locator leaves the default URL.
                if (mHtmlWebViewManager.isExpanded()) {
                    // 拡張データの場合
                    String locator = location.getLocator();
                    if (locator != null && locator.length() > 0) {
                        String loc = location.getLocator();
                        if (!loc.contains(url)) {
                            if (loc.indexOf("/SND") > 0) {
                                loc = loc.substring(loc.indexOf("/SND"));
                                loc = "content://jp.co.welrirel.xmdffileprovider/".concat(ExternalStorage.getStorageDirectory().toString()).concat(loc);
                                url = loc;
                            }
                        } else {
                            url = locator;
                        }
                    }
                } else {
                    // 拡張データでない
                    location.parseLocator();
                    // For other content, the parsed locator is kept as the movie bookmark string,
                    // which clearViewParams appends to the bookmark if the movie has not been
                    // replayed.
                    locatorInfo = location.getLocatorInfo();
                    if (locatorInfo != null) {

                        mBookmarkStrForMovie = locatorInfo.toString();

                    }
                }
            }

            // baseFlag is always false here, so the fourth argument is true only when isFlagF and
            // mIsNotLoadCompletOnThisView are both true.
            mHtmlWebBasicView.loadContent(url, openInfo.getViewId().getCOLV_view_id(), openInfo.getViewId().getCOLV_binding(), (openInfo.isFlagF() && mIsNotLoadCompletOnThisView) ? true : baseFlag, openInfo.isFlagG(), mHtmlWebViewManager);

            mContentManagerConnector = openInfo.getManager();
            mViewid = openInfo.getViewId();

            // Set only after loading has started, because the video creation paths check it.
            mOpenflag = true;

            // The loading bar is shown through a post.
            mHandler.post(mLoadingBarRunnable);

            // A section-type locator replays its movie. A video request with the fixed
            // suspend-autorun name, a 1x1 placeholder rectangle, the locator's name prefixed with
            // "/" and layer JS_CREATE_VIDEO goes through onCreateView, which queues it if the
            // viewer is not ready.
            if (locatorInfo != null && locatorInfo.isSectionType()) {
                String filePath = "/" + locatorInfo.getName();
                VideoViewParams viewInfo = new VideoViewParams(this, VIEWINFO_NAME_FOR_SUSPEND_AUTORUN, new Rect(0, 0, 1, 1), filePath, 1, locatorInfo.isInvalid(), locatorInfo.isHighlight(), JS_CREATE_VIDEO);

                viewInfo.key = locatorInfo.getFontSize();

                onCreateView(viewInfo);
            }
        } catch (Exception e) {
            throw new XmdfException2(ERROR_ID, e);
        }
    }

    public void menuFromKey() {
        mIsMenuKey = true;
    }

    @Override
    public void moveEnd() {
        mIsSearchOrNaviPanel = true;
        if (!mHtmlWebBasicView.moveLastPage()) {
            if (mINaviMoveCompleteListener != null) {
                mINaviMoveCompleteListener.onMoveComplete();
            }
        }
    }

    @Override
    public boolean moveNext() {
        mIsSearchOrNaviPanel = true;
        return mHtmlWebBasicView.moveNextPage();
    }

    @Override
    public boolean movePrev() {
        mIsSearchOrNaviPanel = true;
        return mHtmlWebBasicView.movePrevPage();
    }

    @Override
    public void moveTop() {
        mIsSearchOrNaviPanel = true;
        if (!mHtmlWebBasicView.moveFirstPage()) {
            if (mINaviMoveCompleteListener != null) {
                mINaviMoveCompleteListener.onMoveComplete();
            }
        }
    }

    @Override
    public void naviActivated(NaviPalet navi) {
    }

    @Override
    public void naviFinished(NaviFinishedListener listener) {
    }

    @Override
    public boolean nextTextSearch(String text) {
        return nextTextSearch(text, false);
    }

    @Override
    public boolean nextTextSearch(String text, boolean nextFlag) {
        // Counts toward 1. With 3 hits the counter goes 3, 2, 1, each step with findNext(true). A
        // further call clamps it at 1 and returns false without moving. The text argument is not
        // used.
        boolean ret = true;
        mHtmlWebBasicView.clearBookmark();

        mCurSearchNo--;
        mIsSearchNext = true;
        if (mCurSearchNo < 1) {
            mCurSearchNo = 1;
            ret = false;
        } else {
            mHtmlWebBasicView.findNext(true);
        }

        return ret;
    }

    @Override
    public void onEndPalet(boolean isSamePage) {
        // Lookahead restarts only when the palette ended a search or navigation session on the
        // same page, and the movie resumes only on the same page. Focus always returns to the HTML
        // view.
        mIsSamePage = isSamePage;
        mIsPaleteStarted = false;

        // ナビゲーションパネル操作終了後、同一ページの場合に限って先読み処理を行う
        if (mIsSearchOrNaviPanel) {
            mIsSearchOrNaviPanel = false;
            if (isSamePage) {
                startLookahead();
            }
        }
        if (isSamePage) {
            // 同一ページ時のみ動画を再生
            playMovie();
        }
        mHtmlWebBasicView.requestFocus();
    }

    @Override
    public void onHideMenu() {
        // onShowMenu sets mIsSamePage to true, so closing a menu resumes playback unless a palette
        // later reported a page change.
        if (mIsSamePage) {
            playMovie();
        }
        if (!mIsPaleteStarted) {
            mHtmlWebBasicView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        // Pausing blocks new creation through mIsOnPause and drops pending creation and sound
        // messages. It removes the inline video outright, clears the linked movie, and stops sound
        // and BGM. onResume only clears the flag, so nothing removed here is recreated by it.
        mIsOnPause = true;
        mJavaScriptHandler.removeMessages(JS_CREATE_VIDEO);
        mJavaScriptHandler.removeMessages(JS_PLAY_SOUND);
        mCreateVideoViewHandler.removeMessages(MESSAGE_ID_CREATE_VIDEO_INLINE);
        mCreateVideoViewHandler.removeMessages(MESSAGE_ID_CREATE_VIDEO_LINLED);
        removeInlineVideoView();
        if (mBookMovieView != null) {
            mBookMovieView.clear();
        }
        dismissProgressBar(); // プログレスバーを消す
        if (mMediaManager != null) {
            mMediaManager.stopSound();
            mMediaManager.stopBgm();
        }
    }

    @Override
    public boolean onPrepareOptionMenu(MenuItemBuilder menu) {
        menu.setItemEnabled(12, true);
        menu.setItemEnabled(3, true);
        menu.setItemEnabled(22, true);
        menu.setItemEnabled(0, true);
        menu.setItemEnabled(2, true);
        menu.setItemEnabled(11, true);
        menu.setItemEnabled(24, true);
        return true;
    }

    @Override
    public void onResume() {
        mIsOnPause = false;
    }

    @Override
    public boolean onShowMenu() {
        // The menu may open only when no progress bar is showing and either the menu key was
        // pressed or the HTML view reports a change. The view must also not be in active mode, the
        // menu must be enabled or key-triggered, and no linked movie may be active. The menu-key
        // flag is consumed on each call that passes the progress check. Opening the menu pauses
        // the inline video.
        boolean ret = false;
        // ProgressDialogが起動していないか
        if(!mContentEventListener.isProgressBarDisplayed()) {
            boolean isKeyDown = mIsMenuKey;
            mIsMenuKey = false;
            if (isKeyDown || mHtmlWebBasicView.isChanged()) {
                mHtmlWebBasicView.resetChanged();
                if (!mHtmlWebBasicView.isActiveMode() && (mHtmlWebBasicView.isMenuEnabled() || isKeyDown)) {
                    if (mBookMovieView == null || !mBookMovieView.isActive()) {
                        mIsPaleteStarted = false; // パレットが起動しているかどうかのステータスをリセットする
                        mIsSamePage = true;
                        pauseMovie();
                        ret = true;

                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onStartPalet() {
        mIsPaleteStarted = true;
        pauseMovie();
    }

    @Override
    public void onThumbnailOpen() {

    }

    /**
     * 前方検索処理
     */
    @Override
    public boolean prevTextSearch(String text) {
        return prevTextSearch(text, false);
    }

    @Override
    public boolean prevTextSearch(String text, boolean prevFlag) {
        // Before loading finishes, only the backward direction is recorded. Before any first
        // search, a first search runs in the backward direction. After that the counter rises
        // toward the hit count, for example 1, 2, 3 with 3 hits, and a call past the last hit
        // clamps it and returns false without moving.
        boolean ret = true;
        mSearchString = text;

        // 前に戻った場合の処理であれば、前方移動操作であることを記憶しておく
        if (prevFlag) {
            mPreviousFlag = prevFlag;
        }

        if (!mIsPageLoadFinished) {
            // 描画が終わっていなかったら検索しない
            // 前に進む方向でフラグを立てておく
            mIsSearchNext = false;
        } else if (!mIsFirstSeachCalled) {
            // 第一検索を行う
            mIsSearchNext = false;
            ret = firstTextSearch(text, false);
        } else {
            mHtmlWebBasicView.clearBookmark();
            mCurSearchNo++;

            if (mCurSearchNo > mSearchHitCount) {
                mCurSearchNo = mSearchHitCount;
                ret = false;
            } else {
                mHtmlWebBasicView.findNext(false);
            }

        }
        return ret;
    }

    /**
     * リロード処理
     */
    public void reLoad() {
        // Lookahead after rotation stays disabled until something enables it again. Overlays are
        // removed before the page under them reloads.
        mCanLookaheadOnOrientationChanged = false;
        removeAllView();
        mHandler.post(mLoadingBarRunnable);
        mHtmlWebBasicView.reload();
    }

    @Override
    public void removeCharSelDecideViewAndChangePoint() {

    }

    public void removeInlineVideoView() {
        // Removal goes through the tag, so the list, seek messages, queue and pending request are
        // cleaned up as for any other overlay.
        if (mInlineVideoView != null) {
            if (mInlineVideoView.getTag() != null) {
                removeView((String) mInlineVideoView.getTag());
            }
        }
    }

    @Override
    public void requestSearch(String selectedText) {
        if (mDictSearchListener != null) {
            mDictSearchListener.showSearchResult(selectedText);
        }
    }

    @Override
    public void returnStartPos() {
        // Clears highlights and reruns the first search, so the counter restarts from the hit
        // count.
        if (mHtmlWebBasicView.isShown()) {
            mHtmlWebBasicView.clearMatches();
        }
        if (mSearchString != null) {
            firstTextSearch(mSearchString, false);
        }
    }

    @Override
    public void setBookMarkManagerListener(BookMarkListener listener) {
        this.mIBookMarkListener = listener;
    }

    @Override
    public boolean setCharSelectMode() {
        mMode = 3;
        return true;
    }

    @Override
    public void setContentEventListener(ContentEventListener listener) {
        this.mContentEventListener = listener;
        // The HTML view receives the same listener.
        mHtmlWebBasicView.setContentEventListener(listener);
    }

    @Override
    public void setDictSearchListener(SearchResultListener listener) {
        this.mDictSearchListener = listener;
    }

    @Override
    public boolean setDirection() {
        return false;
    }

    @Override
    public void setEffectView(RenderCallback view) {
        this.mEffectView = view;
        // Kept so that reOpen can hand it to the rebuilt HTML view.
        mHtmlWebBasicView.setEffectView(this, view);
    }
    
    public void setHtmlSettingsParameter(EnumSet settingList) {
        // Zoom and reload-on-rotate are read from the set. The set is stored for lvfOpen and
        // reOpen and forwarded to the HTML view.
        mEnableZoom = settingList.contains(ViewerOption.zoom);
        mIsEnableReloadOnRotate = settingList.contains(ViewerOption.reload_on_rotate);
        this.mHtmlSettingList = settingList;
        mHtmlWebBasicView.setHtmlSettingsParameter(settingList);
    }

    @Override
    public void setINonExtendSurfaceView(RenderCallback effectView, View targetView, EffectableSurfaceView surfaceView) {
        // Stored so that reOpen can apply them again.
        this.mEffectView = effectView;
        this.mNonExtendSurfaceTargetView = targetView;
        this.mSurfaceView = surfaceView;
        mHtmlWebBasicView.setINonExtendSurfaceView(effectView, targetView, surfaceView);
    }

    @Override
    public void setISelectPaletteListener(PaletteControl listener) {
        mISelectPaletteListener = listener;
    }

    @Override
    public LoupeCallback setIXELoupe(BitmapListener bitmapLsn) {
        return null;
    }

    @Override
    public void setLoadCompleteListener(PageLoadListener listener) {
    }

    @Override
    public void setLookaheadCompleteListener(LookaheadListener listener) {
        this.mLookaheadCompleteListener = listener;
    }

    @Override
    public void setNaviListener(NaviListener listener) {
    }

    @Override
    public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener) {
        this.mINaviMoveCompleteListener = listener;
    }

    @Override
    public void setPageCacheListener(SettingToggle listener) {
        this.mPageCacheListener = listener;
    }

    @Override
    public void setPaletShowNowListener(boolean visible) {
    }

    @Override
    public void setSettingChangeListener(ViewCallback lsn) {
    }

    @Override
    public void setViewFocus() {
        // Palette focus is posted so that it runs after these focus requests have been handled.
        mHtmlWebBasicView.setFocusable(true);
        mHtmlWebBasicView.requestFocus();
        requestFocus();

        // パレットのフォーカス設定はPost処理にする
        mHandler.post(mSetPaletFocusForConfigChengd);
    }

    @Override
    public void setViewMoveListener(ViewMoveListener moveListener) {
        // Forwarded to the HTML view and kept for reOpen, search moves and the loading bar.
        mHtmlWebBasicView.setViewMoveListener(moveListener);
        this.mViewMoveListener = moveListener;
    }

    @Override
    public void showBookMarkIcon() {
        if (mHtmlWebBasicView != null) {
            mHtmlWebBasicView.saveBookmark();
        }
    }

    @Override
    public void startSearch() {
        // Resets search state so the next previous or first search starts fresh. It also marks a
        // search session, which defers video creation and lets onEndPalet restart lookahead.
        mSearchString = null; // 前回の検索文字列
        mIsFirstSeachCalled = false; // 最初の文字列検索フラグ
        mIsSearchOrNaviPanel = true;
        mHtmlWebBasicView.clearBookmark();
    }

    @Override
    public void startSearchPalette() {
        // Only search mode changes here; endSearchPalette switches it off again and reloads.
        mIsSearchMode = true;
        mHtmlWebBasicView.setSearchMode(mIsSearchMode);
    }

}
