/*
 * Drives dictionary search on a SearchListView and, when a preview view is supplied, draws the
 * selected entry into that view. Every constructor stores the context and then calls initialize.
 * That takes one engine reference through XmdfAppManager, creates the SearchListView and, when
 * there is a preview view, attaches a drawer, image decoder, timer and size listener. A search
 * configures the view for one book group with initializeSearch and then runs searchAll on it, and
 * the multi-book searchAll repeats this over every group of every book, collecting hits into a
 * GaijiListAdapter. releaseSearchListView frees the drawing objects, closes and destroys the view
 * and gives back the engine reference, and later search calls rebuild the view through initialize.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchAllListInfo;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

/**
 * 辞書検索用の基本クラスです.
 */
public class XmdfDictBase {
    /** 結果表示の制限数です. */
    public static final int RESULT_COUNT = 150;

    /** 検索対象のコンテンツ数です. */
    private static final int CONTENTS_COUNT = 1;

    /** プレビュー無しの場合のフラグ */
    private static long FLAG_NO_PREVIEW = 0x00000000L | 0x000000CA;

    /** プレビュー有りの場合のフラグ */
    private static long FLAG_EXISTS_PREVIEW = 0x00000000L | 0x000000ff;

    /** プレビュー表示用DrawView */
    private XmdfDrawView mXmdfPreviewDrawView = null;

    /** ハンドラのインスタンス */
    private Handler mHandler = new Handler();

    /** クラス毎の最大ヒープ数. */
    public static final int HEAP_SIZE = 2 * 1024 * 1024;

    /** 辞書を検索するためのクラスです */
    private SearchListView mSearchListView = null;

    /** XmdfException表示用のリスナ */
    OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    /** OutOfMemoryError発生時に登録するリスナ */
    OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;

    /** プレビュー描画用クラス */
    XmdfDraw mXmdfDraw = null;

    /** 辞書ファイル */
    String mDictionaryFile = null;

    /** 辞書用 フォント情報クラス */
    FontInfo mFontInfo = null;

    /** プレビュー用 フォント情報クラス */
    FontInfo mPreviewFontInfo = null;

    /** ランタイムで使用するフラグです */
    private long mFlag = FLAG_NO_PREVIEW;

    /** ウインドウ矩形 */
    private Rect mWinRect = null;

    /** コンテキストです */
    private Context mContext = null;

    /** 未作成の状態でジャンプしようとした時用のブックマークです */
    BookMark mPreviewBookMark = null;

    /** プレビュー画面更新用リスナ */
    private XmdfSurface.OnXMDFSurfaceListener mOnScrollLayoutSizeChangedListener =
        new SurfaceSizeListener(this);

    /**
     * コンストラクタ
     * @param context Context(A instance of the class which inherits Activity.)
     */
    public XmdfDictBase(Context context) {
        // Field initializers, including the Handler bound to the calling thread's looper, run
        // before this body. The context is set before initialize because initialize reads it to
        // pick the model group for engine setup, and every constructor follows this order.
        mContext = context;
        initialize(null, null, null);
    }

    /**
     * コンストラクタ
     * @param context Context(A instance of the class which inherits Activity.)
     * @param listener XMDFエンジンから例外をキャッチするためのリスナを指定します.
     */
    public XmdfDictBase(Context context, OnXmdfExceptionListener listener) {
        mContext = context;
        initialize(null, listener, null);
    }

    /**
     * コンストラクタ
     * @param context Context(A instance of the class which inherits Activity.)
     * @param exceptionListener XMDFエンジンから例外をキャッチするためのリスナを指定します.
     * @param outOfMemoryErrorListener
     *            OutOfMemoryErrorが発生した場合にキャッチするリスナを指定します.
     */
    public XmdfDictBase(Context context, OnXmdfExceptionListener exceptionListener,
        OnOutOfMemoryErrorListener outOfMemoryErrorListener) {
        mContext = context;
        initialize(null, exceptionListener, outOfMemoryErrorListener);
    }

    /**
     * コンストラクタ
     * @param context Context(A instance of the class which inherits Activity.)
     * @param xmdfDrawView プレビュー表示用View
     */
    public XmdfDictBase(Context context, XmdfDrawView xmdfDrawView) {
        mContext = context;
        initialize(xmdfDrawView, null, null);
    }

    /**
     * コンストラクタ
     * @param context Context(A instance of the class which inherits Activity.)
     * @param xmdfDrawView プレビュー表示用View
     * @param listener XMDFエンジンから例外をキャッチするためのリスナを指定します.
     */
    public XmdfDictBase(Context context, XmdfDrawView xmdfDrawView,
        OnXmdfExceptionListener listener) {
        mContext = context;
        initialize(xmdfDrawView, listener, null);
    }

    /**
     * コンストラクタ
     * @param context Context:Activityのコンテクスト
     * @param xmdfDrawView プレビュー表示用View
     * @param exceptionListener XMDFエンジンから例外をキャッチするためのリスナを指定します.
     * @param outOfMemoryErrorListener
     *            OutOfMemoryErrorが発生した場合にキャッチするリスナを指定します.
     */
    public XmdfDictBase(Context context, XmdfDrawView xmdfDrawView,
        OnXmdfExceptionListener exceptionListener,
        OnOutOfMemoryErrorListener outOfMemoryErrorListener) {
        mContext = context;
        initialize(xmdfDrawView, exceptionListener, outOfMemoryErrorListener);
    }

    /**
     * リストのデータからブックマークを生成します.
     * @param data データ
     * @return ブックマーク
     */
    public static BookMark createBookMarkFromList(GaijiListData data) {
        // Returns null for null data. Otherwise the flow ID, block number and file name are copied
        // into a new BookMark, which updatePreview uses.
        BookMark bookMark = null;
        if (null != data) {
            bookMark = new BookMark();
            bookMark.setFlowID(data.getFlowID());
            bookMark.setBlockNo(data.getBlockNo());
            bookMark.setContentsName(data.getFileName());
        }

        return bookMark;
    }

    /**
     * 検索可能なグループ数を返します. このメソッドは以下の場合においてのみ有効です <br/>
     * ・{@link #initialize}のブックオブジェクトがある場合 <br/>
     * ・{@link #initializeSearch}実行後 <br/>
     *
     * @param bookName ブック名
     * @return 検索できるグループ数
     */
    public int getGroupNum(String bookName) {
        int result = 0;
        if (null != mSearchListView) {
            // Returns 0 once releaseSearchListView has cleared the view.
            result = XmdfDictBase.getGroupNum(mSearchListView, bookName);
        }
        return result;
    }

    /**
     *
     * XMDF内のBookNameを指定して引数で与えられたSearchListViewクラス内の
     * {@link SimpleBookInfo}からグループ数を取得します.<br>
     *
     * @param con SearchListViewクラス
     * @param bookName XMDF辞書の名前.
     * @return name で指定された辞書のグループ数です.
     */
    public static int getGroupNum(SearchListView con, String bookName) {
        // con must not be null, and the book info it returns for bookName is used without a null
        // check.
        return con.getSimpleBookInfo(bookName).getGroupNum();
    }

    /**
     * 検索可能なテーブル名を返します. このメソッドは以下の場合においてのみ有効です <br/>
     * ・{@link #initialize}のブックオブジェクトがある場合 <br/>
     * ・{@link #initializeSearch}実行後 <br/>
     *
     * @param bookName ブック名
     * @param groupIndex グループ
     * @return テーブル名
     */
    public String getTableName(String bookName, int groupIndex) {
        String result = null;
        if (null != mSearchListView) {
            result = XmdfDictBase.getTableName(mSearchListView, bookName, groupIndex);
        }
        return result;
    }

    /**
     * XMDF内のBookNameを指定して引数で与えられたSearchListViewクラス内の {@link SimpleBookInfo}からテーブル名を取得します.<br>
     *
     * @param con SearchListViewクラス
     * @param bookName XMDF辞書の名前.
     * @param groupIndex SimpleBookInfoのgroupIndex
     * @return groupIndex で指定された辞書に対するテーブル名を返します.<br>
     *         groupIndexがグループ数以上の場合はnullを返します.
     */
    public static String getTableName(SearchListView con, String bookName, int groupIndex) {
        // An index at or above the group count gives null, so with 3 groups index 3 returns null.
        // The index is narrowed to short for the lookup.
        if (groupIndex < con.getSimpleBookInfo(bookName).getGroupNum()) {
            return con.getSimpleBookInfo(bookName).getTableName((short) groupIndex);
        }
        return null;
    }

    /**
     * インスタンスを閉じます.
     */
    public void closeBooks() {
        // Closes the books but keeps the SearchListView, so isInitialized stays true;
        // releaseSearchListView does the full teardown.
        if (null != mSearchListView) {
            mSearchListView.closeBooks();
        }
    }


    /**
     * 指定されたXMDF辞書の指定されたグループの中での位置情報を取得します.<br>
     * 取得できなかった場合は-1を返します.
     * @param groupIndex indexの辞書検索グループ
     * @param index 取得したい値で
     * @param bookName 辞書名
     * @return int 位置情報
     */
    public int getBookMark(int groupIndex, int index, String bookName) {
        // Returns -1 once the view has been released.
        if (null != mSearchListView) {
            return mSearchListView.getBookMark(groupIndex, index, bookName);
        } else {
            return -1;
        }
    }

    /**
     * 辞書アクセス部分の初期化です.
     * プレビュー表示用Viewがある場合は描画用のオブジェクトを準備します.
     * @param previewDrawView DrawView プレビュー表示用View.
     * @param onXmdfExceptionListener XMDFエンジンから例外をキャッチするためのリスナを指定します.<br>
     * @param onOutOfMemoryErrorListener OutOfMemoryErrorが発生した場合の動作をする時のリスナを指定します.<br>
     */
    private void initialize(XmdfDrawView previewDrawView,
        OnXmdfExceptionListener onXmdfExceptionListener,
        OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
        // The view and listener fields are overwritten with the arguments; the callers that
        // re-initialise pass the current fields back in, so they stay the same.
        this.mXmdfPreviewDrawView = previewDrawView;

        mOnXmdfExceptionListener = onXmdfExceptionListener;
        mOnOutOfMemoryErrorListener = onOutOfMemoryErrorListener;

        // Each call adds one engine reference, and only the first across the process runs engine
        // setup, with a 4 MiB heap (4194304 bytes). releaseSearchListView gives the reference
        // back.
        XmdfAppManager.initializeAll(4 * 1024 * 1024, DeviceCompat.getModelGroupIndex(mContext));

        mSearchListView = new SearchListView();

        if (null != mXmdfPreviewDrawView) {
            // The drawer, image decoder and timer all receive the Handler created with this object
            // and the same exception listener.
            mXmdfDraw = new XmdfDraw(mXmdfPreviewDrawView, mHandler, mOnXmdfExceptionListener,
                mOnOutOfMemoryErrorListener);
            mSearchListView.setImageUpdateListener(mXmdfDraw);
            // Size changes of the preview view go to the SurfaceSizeListener built with this
            // object; updatePreview leaves mPreviewBookMark for it when the view has no size yet.
            mXmdfPreviewDrawView.setOnSizeChangedListener(mOnScrollLayoutSizeChangedListener);
            mSearchListView.setDrawClass(mXmdfDraw);
            mSearchListView.setXmdfImageDecoder(new XmdfImageDecoder(mHandler,
                mOnXmdfExceptionListener));
            mSearchListView.setXmdfTimer(new XmdfTimer(mHandler, mOnXmdfExceptionListener));
            mSearchListView.setActiveObject();
            // The flag chosen here is what initializeSearch later passes to
            // setSearchDisplaySetting.
            mFlag = FLAG_EXISTS_PREVIEW;
        } else {
            mFlag = FLAG_NO_PREVIEW;
        }
    }

    /**
     * SimpleBookInfoクラスを取得します. このメソッドを使用する場合は、あらかじめ {@link #initialize}を実行してください
     * @param bookName ブック名
     * @return ブック情報
     */
    public SimpleBookInfo getSimpleBookInfo(String bookName) {
        SimpleBookInfo info = null;
        if (null != mSearchListView) {
            info = mSearchListView.getSimpleBookInfo(bookName);
        }
        return info;
    }

    /**
     * 表示設定をセットします.
     * @param dic 辞書名
     * @param search 検索結果の最大数
     * @param font フォント
     * @param previewFontSize プレビュー用フォント
     */
    public void initializeSearch(String dic, FontInfo font, FontInfo previewFontSize, int search) {
        // A released view is rebuilt first, which also takes a new engine reference.
        if (null == this.mSearchListView) {
            this.initialize(mXmdfPreviewDrawView, this.mOnXmdfExceptionListener,
                this.mOnOutOfMemoryErrorListener);
        }

        Canvas canvas = null;
        if (null != mXmdfDraw) {
            // With a preview, the window rectangle is the drawer canvas's size and is passed for
            // both display areas. Without one, canvas is null and mWinRect keeps its earlier
            // value, which starts as null.
            canvas = mXmdfDraw.getForwardCanvas(true, null);
            mWinRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        this.mFontInfo = font;
        // Null fonts are replaced by default FontInfo objects and stored, so mFontInfo is not null
        // after this call; the multi-book searchAll reads its character size index.
        if (null == this.mFontInfo) {
            this.mFontInfo = new FontInfo();
        }
        this.mPreviewFontInfo = previewFontSize;
        if (null == this.mPreviewFontInfo) {
            this.mPreviewFontInfo = new FontInfo();
        }
        // search caps the hits for this configuration, and dic, a single name such as a book name
        // followed by a colon and a group index, is the only content searched.
        this.mSearchListView.setSearchDisplaySetting(mFlag, canvas, mWinRect, mWinRect,
            this.mFontInfo, this.mPreviewFontInfo, search, CONTENTS_COUNT, new String[] {dic},
            false);
        this.mDictionaryFile = dic;
    }

    /**
     * SearchListViewが初期化済みかを返します.
     */
    public boolean isInitialized() {
        // True from construction until releaseSearchListView, even after closeBooks.
        boolean result = false;
        if (null != mSearchListView) {
            result = true;
        }
        return result;
    }

    /**
     * 指定された位置（ブックマーク情報）にジャンプします.<br>
     * @param bookmark Bookmarkオブジェクト
     */
    public void jumpToBookMark(BookMark bookmark) {
        if (null != mSearchListView) {
            // Unlike updatePreview, this does not check whether the preview view has been laid
            // out.
            mSearchListView.getPageController().jumpToBookMark(bookmark);
        }
    }

    /**
     * SearchListView関連に使用しているオブジェクトを開放します。<br>
     * 本メソッドを必ずコールしてください。
     */
    public void releaseSearchListView() {
        // The view and the drawer's bitmaps are freed first, then the books are closed and the
        // view destroyed. The engine reference is returned only inside the null check, so a second
        // call does not release it twice.
        if (null != mXmdfPreviewDrawView) {
            mXmdfPreviewDrawView.releaseAll();
        }

        if (null != mXmdfDraw) {
            mXmdfDraw.releaseBitmap();
            mXmdfDraw.releaseMemory();
            mXmdfDraw = null;
        }

        if (null != mSearchListView) {
            mSearchListView.closeBooks();
            mSearchListView.destroy();
            mSearchListView = null;
            XmdfAppManager.destroyAll();
        }
    }

    /**
     * @ja 比較処理実行部分
     * @en Execution part of comparison process.
     * @param input 検索文字列
     * @param start 検索種別
     * @return 検索結果情報
     */
    public SearchAllListInfo searchAll(String input, int start) {
        // start is passed through as the search type argument, and the multi-book searchAll
        // supplies its header value here. Returns null once the view has been released.
        if (null != mSearchListView) {
            // 検索実行
            SearchAllListInfo searchAll = mSearchListView.searchAll(false, input, 0, 0, 0, start,
                0x2000, true);
            return searchAll;
        } else {
            return null;
        }
    }

    /**
     * 辞書検索を行います.
     * @param context Contextオブジェクト
     * @param bookNames 辞書名
     * @param sizeInfo FontInfo
     * @param previewSizeInfo FontInfo
     * @param inputString 該当文字列
     * @param isHinshi グループ毎のタイトル行を追加する場合true
     * @return 検索結果
     */
    public GaijiListAdapter searchAll(Context context, String[] bookNames, FontInfo sizeInfo,
        FontInfo previewSizeInfo, String inputString, boolean isHinshi) {
        // A null book list returns null before any search; an empty list also returns null,
        // because the loop never creates an adapter.
        if (null == bookNames) {
            return null;
        }

        // 辞書検索を実行する。
        SearchAllListInfo allListInfo = null;

        // 見出し語の表示
        int indexHeader = 0x8000;
        // 0x8000 is used for a single book or when group title rows are requested; 0x2000 is used
        // only when several books are searched without title rows.
        if (1 < bookNames.length) {
            if (!isHinshi) {
                // 見出し語複数
                indexHeader = 0x2000;
            }
        }

        // One hit budget is shared across all books and groups: each group's search is capped at
        // what remains, and the remaining count drops by that group's hits. For example, 100 hits
        // in the first group leave 50 for the next, and once the budget reaches 0 both loops stop.
        int searchHitResultNum = XmdfDictBase.RESULT_COUNT;
        // 多重検索の場合はdictグループ数分回して検索を行います。
        GaijiListAdapter gaijiAdapter = null;
        // Rebuilds a released view so that getGroupNum below does not return 0 for every book.
        if (mSearchListView == null) {
            this.initialize(mXmdfPreviewDrawView, mOnXmdfExceptionListener,
                mOnOutOfMemoryErrorListener);
        }

        for (int index = 0; index < bookNames.length; ++index) {
            if (searchHitResultNum <= 0) {
                break;
            }
            int groupNum = this.getGroupNum(bookNames[index]);
            for (int groupIndex = 0; groupIndex < groupNum; ++groupIndex) {
                if (searchHitResultNum <= 0) {
                    break;
                }
                // Each group is searched on its own under the name book:index, so group 2 of a
                // book named B is searched as B:2. initializeSearch reconfigures the same view
                // each time.
                this.initializeSearch(bookNames[index] + ":" + String.valueOf(groupIndex),
                    sizeInfo, previewSizeInfo, searchHitResultNum);
                allListInfo = this.searchAll(inputString, indexHeader);
                // allListInfo is not null here because the view was ensured above, and a group
                // with zero hits adds nothing.
                if (0 != allListInfo.getHitCount()) {
                    if (null == gaijiAdapter) {
                        // The adapter is created for the first group that has hits, using the
                        // character size of the font stored by initializeSearch; with no hits
                        // anywhere the method returns null.
                        gaijiAdapter =
                            new GaijiListAdapter(context, mSearchListView, new String[0],
                                this.mFontInfo.getCharSizeIndex(), null, null, null,
                                mOnXmdfExceptionListener, mOnOutOfMemoryErrorListener);
                    }
                    // With isHinshi, a title row carrying the group's table name is added before
                    // that group's results.
                    if (isHinshi) {
                        gaijiAdapter.addTitleItem(this.getTableName(this.mSearchListView,
                            bookNames[index], groupIndex), bookNames[index], groupIndex);
                    }
                    // Each group's result strings are appended along with the book name, flow ID,
                    // block number, group index and the book's position in bookNames.
                    gaijiAdapter.setGaijiListData(getResultString(allListInfo), bookNames[index],
                        allListInfo.getFlowID(), allListInfo.getBlockNo(), groupIndex, index);
                    searchHitResultNum -= allListInfo.getHitCount();
                }
            }
        }
        return gaijiAdapter;
    }

    /**
     * 文字列検索を実行結果を表します.
     * @param allListInfo 検索結果オブジェクト
     * @return 検索結果
     */
    public static String[] getResultString(SearchAllListInfo allListInfo) {
        String[] ret = null;
        if (null != allListInfo) {
            // Returns null rather than an empty array for a null result or zero hits; otherwise
            // there is one string per hit, in hit order.
            int count = allListInfo.getHitCount();
            if (0 != count) {
                ret = new String[count];
                for (int index = 0; index < count; ++index) {
                    ret[index] = allListInfo.getHitDataResultString(index);
                }
            }
        }
        return ret;
    }

    /**
     * 検索対象の SimpleBookInfo SearchAllFlag を取得します.
     * @param searchListView SearchListViewオブジェクト
     * @param bookName 辞書名
     * @return searchAllFlagの値
     */
    public static boolean getSearchAllFlag(SearchListView searchListView, String bookName) {
        // searchListView must not be null, and the book info for bookName is used without a null
        // check.
        return searchListView.getSimpleBookInfo(bookName).getSearchAllFlag();
    }

    /**
     * プレビュー画面を更新します.
     * @param data リストのデータ
     */
    public void updatePreview(GaijiListData data) {
        // Null data gives a null bookmark, which the other overload ignores after clearing any
        // pending one.
        BookMark bookMark = createBookMarkFromList(data);
        this.updatePreview(bookMark);
    }

    /**
     * プレビュー画面を更新します.
     * @param bookMark ブックマーク情報
     */
    public void updatePreview(BookMark bookMark) {
        // Any pending bookmark is dropped first, so only the latest request can be drawn later.
        mPreviewBookMark = null;
        if (null != mXmdfPreviewDrawView && null != mSearchListView) {
            if (null != bookMark) {
                // A zero width or height means the view is not laid out yet, so the bookmark is
                // kept in mPreviewBookMark for the size listener instead of jumping now. Without a
                // preview view, or after release, nothing happens.
                if (0 == mXmdfPreviewDrawView.getWidth() || 0 == mXmdfPreviewDrawView.getHeight()) {
                    // まだ表示されていない時はドローする状態ではないので、画面サイズが確定した時に描画する
                    // サイズ変更リスナ内で、ジャンプ・ドローします
                    mPreviewBookMark = bookMark;
                } else {
                    jumpToBookMark(bookMark);
                }
            }
        }
    }
}
