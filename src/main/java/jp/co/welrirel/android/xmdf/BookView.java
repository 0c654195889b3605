package jp.co.welrirel.android.xmdf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Book表示のクラスです。本体部分（非Activity）の実装です。<br>
 */
public final class BookView extends XmdfViewer{

    /**
     * ロードライブラリ
     */
    static {
        // Loads the native library once per class so that every JNI_ method below can bind before
        // first use.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * コミックコントローラです。
     */
    private ComicController comicController = null;

    /**
     * バイブレーションのリスナーです。
     */
    private VibrationRequestListener cVibration = null;

    /**
     * バックライト操作のリスナーです。
     */
    private BackLightRequestListener cBackLight = null;

    /**
     * メディア操作のリスナーです。
     */
    private MediaControlCommandListener cMediaControlListener = null;

    /**
     * メディア情報の更新のリスナーです。
     */
    private MediaUpdateListener cMediaUpdateListener = null;

    /**
     * スクロール情報の更新のリスナーです。
     */
    private ScrollUpdateListener mScrollUpdateListener = null;

    /**
     * ブックマークを使用するかを表します。
     */
    private boolean mUseMark = false;

    /**
     * アーカイブを使用するかを表します。
     */
    private boolean mUseArchive = false;

    /**
     * UDTのファイルパスを保持します。
     */
    private String mUdtFilePath = null;

    /**
     * ヒープデータのポインタです。
     */
    private int mArchiveHeap = 0;

    /**
     * コンテンツのルートパスです。
     */
    private String mRootFilePath = null;

    /**
     * Initialisation mode: normal book display. The modes below are search, full translation, and
     * translation opened only as pretext.
     */
    public static final int INIT_BOOK_VIEWER = 0;

    /**
     * サーチ実行フラグです。
     */
    public static final int INIT_SEARCH_ALL = 1;

    /**
     * 全文翻訳実行フラグです。
     */
    public static final int INIT_TRANSLATE = 2;

    /**
     * 全文翻訳が実行されたが、プレテキストで開いているだけというフラグです。
     */
    public static final int INIT_TRANSLATE_PREVIEW = 3;

    //  関数の戻り値定義
    public static final int CHECK_UD_ERROR  = -99;
    public static final int CHECK_UD_OFF    = 0;
    /**
     * Values returned by JNI_checkUD. Note that "on" is -1 and "off" is 0, so callers must compare
     * against these constants, not treat the result as a boolean.
     */
    public static final int CHECK_UD_ON     = -1;


    // Open時のParam
    /** モード種別：通常モード */
    public static final int XE_OPEN_KIND_NORMAL             = 0x00;
    /** モード種別：XmdfEditView->XmdfViewer時 */
    public static final int XE_OPEN_KIND_CONNECTSUBFLOW     = 0x01;
    /** モード種別：連結全表示モード時 */
    public static final int XE_OPEN_KIND_ALLVIEWMODE        = 0x10;

    // searchBodyNextPrevの戻り値定義
    /** 指定されたテキストが見つかりました */
    public static final int SEARCH_BODY_FOUND       = 1;
    /** 指定されたテキストが見つかりませんでした */
    public static final int SEARCH_BODY_NOT_FOUND   = 2;
    /** 前/次のページが存在しません */
    public static final int SEARCH_BODY_END         = 256;
    /** これ以上検索する文字列がありません */
    public static final int SEARCH_BODY_DIVIDE      = 512;

    /** 文字選択モード */
    public static final int CHAR_SEL_NON                = 0x00;
    /** 文字選択モード */
    public static final int CHAR_SEL_CHAR               = 0x01;
    /** 文字選択モード */
    public static final int CHAR_SEL_JWORDENGWORD       = 0x02;
    /** 文字選択モード */
    public static final int CHAR_SEL_ENGWORD            = 0x03;
    /** 文字選択モード */
    public static final int CHAR_SEL_ENGWORDS           = 0x04;
    /** 文字選択モード */
    public static final int CHAR_SEL_ENGSENTENCE        = 0x05;
    /** 文字選択モード */
    public static final int CHAR_SEL_JWORDENGWORDS      = 0x06;
    /** 文字選択モード */
    public static final int CHAR_SEL_CHAR_GROUP         = 0x07;
    /** 文字選択モード：選択開始種別（通常） */
    public static final int CHAR_SEL_ENTERTYPE_NORMAL   = 0x10;
    /** 文字選択モード：選択開始種別（フォーカス保持） */
    public static final int CHAR_SEL_ENTERTYPE_FOCUSKEEP= 0x20;

    /** 文字選択状態 */
    public static final int XE_SELSTR_MODE_INITIALIZED      = 0;
    /** 文字選択状態 */
    public static final int XE_SELSTR_MODE_SELECTING_START  = 1;
    /** 文字選択状態 */
    public static final int XE_SELSTR_MODE_SELECTING_END    = 2;
    /** 文字選択状態 */
    public static final int XE_SELSTR_MODE_SELECTED         = 3;


    /**
     * BookViewを生成し、ヒープポインタを確保します。
     */
    public BookView() {
        // Acquires the native heap pointer into the inherited heapPtr field. Every native call,
        // and any ComicController created later, works on this heap.
        try {
        	heapPtr = JNI_initialize();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * BookViewの機能を完全撤廃するメソッドです。
     * 本クラスにあるメソッドは利用できなくなります。
     * 本クラスを扱う最後に呼ばなくてはいけない。
     */
    @Override
    public void destroy() {
        // Releases the native state. finalize() is a no-op, so this is the only release path; it
        // must be the last call made on this instance.
        try {
            JNI_finalize();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ファイナライザの動作をキャンセルするメソッドです。
     */
    @Override
    protected void finalize() {
        // 何もしない
    }

    /**
     * UD存在チェック<br>
     * @param cContentResolver  ContentResolver
     * @param cApplicationInfo  ApplicationInfo
     * @return                  実行結果
     */
    public static native int JNI_checkUD( ContentResolver cContentResolver, ApplicationInfo cApplicationInfo);

    /**
     * システムインターフェイス設定<br>
     * @param cContext          Context
     * @param cContentResolver  ContentResolver
     * @param cApplicationInfo  ApplicationInfo
     * @return                  実行結果
     */
    public static native int JNI_setSI( Context cContext, ContentResolver cContentResolver, ApplicationInfo cApplicationInfo);

    /**
     * 現在の表示状態を閉じます。
     * @return 表示していたところのブックマークを返す。
     */
    public BookMark close() {
        // Returns the bookmark of the position shown when the book is closed. getCloseInfo() does
        // not supply it and always returns null.
        try {
            return JNI_close();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Draws the cached native rendering into the given canvas rectangle. How flag is interpreted
     * is decided natively.
     */
    public void drawCacheOutput(android.graphics.Canvas canvas, int x, int y, int width, int height, int flag) {
        try {
            JNI_drawCacheOutput(canvas, x, y, width, height, flag);
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツの全ブロック数を取得します。
     * BookViewインスタンス保持時にsetArchiveHeapを呼び出していなければ、<br>
     * rootPath の初期値はnull, ArchiveFlagの初期値はfalse,
     * ArchiveHeapの初期値は0となる。
     * @param filePath ファイルパス
     * @param fileName ファイル名
     * @return 全ブロック数
     */
    public int getAllBlock(String filePath, String fileName) {
        // Uses the stored archive settings. If setArchiveHeap was never called, these are a null
        // root, heap 0 and archive off.
        return getAllBlock(mRootFilePath, filePath, fileName, mArchiveHeap, mUseArchive);
    }

    /**
     * コンテンツの全ブロック数を取得します。
     * @param rootPath ルートパス
     * @param filePath ファイルパス
     * @param fileName ファイル名
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return 全ブロック数
     */
    public int getAllBlock(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag) {
        try {
            return JNI_getAllBlockCount(rootPath, filePath, fileName, heapItem, archiveFlag);
        } catch (XmdfException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツの全ブロック数を取得します。
     * @param rootPath ルートパス
     * @param filePath ファイルパス
     * @param fileName ファイル名
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return 全ブロック数
     */
    private native int JNI_getAllBlockCount(String rootPath, String filePath,
            String fileName, int heapItem, boolean archiveFlag);

    /**
     * コンテンツの全セル数を取得します。
     * @return 全セル数
     */
    public int getAllCellCount() {
        try {
            return JNI_getAllCellCount();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツの全セル数を取得します。
     * @return 全セル数
     */
    private native int JNI_getAllCellCount();

    /**
     * BookViewの設定情報を取得する。
     * @return BookConfig BookViewの設定情報
     */
    public BookConfig getBookConfig() {
        try {
            return JNI_getBookConfig();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツの表示設定情報を取得します。
     * @return BookConfig BookViewの設定情報
     */
    private native BookConfig JNI_getBookConfig();

    /**
     * 表示している先頭のブロック番号を戻す。
     * @return BlockNo ブロック番号
     */
    public int getTopBlockNo() {
        try {
            return JNI_getTopBlockNo();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 表示している先頭のブロックのブックマークを取得する。
     * @return BookMark ブックマーク
     */
    public BookMark getBookMark() {
        try {
            return JNI_getBookMark();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 先頭ブックマークを取得します。
     * @return ブックマーク
     */
    private native BookMark JNI_getBookMark();

    /**
     * 表示している先頭のブロック番号を戻す。
     */
    private native int JNI_getTopBlockNo();

    /**
     * 終了情報を取得します。
     * @return 常にnull
     */
    public BookMark getCloseInfo() {
        return null;
    }

    /**
     * ファイルオープン<br>
     * UDTファイル・アーカイブの設定をBookOpenInfoに反映してからファイルを開く。
     * @param info BookOpenInfo
     * @param openkind 開き種類<br>
     *                 <ul><li>XE_OPEN_KIND_NORMAL：通常モード</li>
     *                     <li>XE_OPEN_KIND_CONNECTSUBFLOW：XmdfEditView->XmdfViewer時</li>
     *                     <li>XE_OPEN_KIND_ALLVIEWMODE：連結全表示モード時</li></ul>
     */
    public void open(BookOpenInfo info, int openkind) {
        try {
            // These must be written into info before JNI_open, because the native open reads the
            // UDT and archive settings from info. The caller's info object is modified as a side
            // effect.
            info.setUdtFileName(mUdtFilePath);
            info.setUseUdtFile(mUseMark);
            info.setArchiveHeap(mArchiveHeap);
            // mArchiveHeap is passed both inside info and as an argument; mUseArchive stays true
            // once setArchiveHeap has been called.
            JNI_open(info, mArchiveHeap, mUseArchive, openkind);
        } catch (XmdfException e) {
            throw e;
        } catch (SecurityException e) {
            throw e;
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ファイルオープン
     * @param info ファイルオープン情報
     * @param archiveHeap メモリ上のヒープ
     * @param isArchive ヒープかどうか
     * @param openkind 開き種類
     */
    private native void JNI_open(
            BookOpenInfo info, int archiveHeap, boolean isArchive, int openkind);

    /**
     * 目次開く
     * @param floatRect フロートウィンドウ矩形
     */
    public void openTableOfContents(Rect floatRect) {
        try {
            JNI_openTableOfContents(floatRect);
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 目次開くJNIメソッド
     * @param floatRect フロートウィンドウ矩形
     */
    private native void JNI_openTableOfContents(Rect floatRect);

    /**
     * 書誌情報開く
     * @param floatRect フロートウィンドウ矩形
     */
    public void openBookInfo(Rect floatRect) {
        try {
            JNI_openBookInfo(floatRect);
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 書誌情報開くJNIメソッド
     * @param floatRect フロートウィンドウ矩形
     */
    private native void JNI_openBookInfo(Rect floatRect);

    /**
     * Book表示とUDTブックマークを連携して使用する場合、<br>
     * 本メソッドを使用する。<br>
     * nullの場合は何もしない。
     * @param markFileName 同時に使うUDTのファイルパス
     */
    public void setMarker(String markFileName) {
        // A null argument keeps any earlier marker; there is no way here to switch UDT use off
        // again.
        if (markFileName != null){
            mUseMark = true;
            mUdtFilePath = markFileName;
        }
    }

    /**
     * アーカイブによるコンテンツ実行機能を使用する場合に使う。<br>
     * @param heapItem  ヒープデータのポインタ
     * @param rootPath  コンテンツのルートパス
     */
    public void setArchiveHeap(int heapItem, String rootPath) {
        // Enables archive mode for this instance from now on. getAllBlock, getContentInfo,
        // getContentType, getRecommendRect and open then use this heap and root.
        mUseArchive = true;
        mArchiveHeap = heapItem;
        mRootFilePath = rootPath;
    }

    /**
     * 終了情報を設定します。何もしません。
     * @param closeInfo 終了情報
     */
    public void setCloseInfo(CloseInfo closeInfo) {

    }

    /**
     * バイブレーションリクエストリスナーをセットします。
     * @param listener VibrationRequestListener
     */
    public void setVibrationRequestListener(VibrationRequestListener listener) {
        this.cVibration = listener;
    }

    /**
     * メディア制御コマンドリスナーをセットします。
     * @param listener MediaControlCommandListener
     */
    public void setMediaControlCommandListener(MediaControlCommandListener listener) {
        this.cMediaControlListener = listener;
    }

    /**
     * バックライト制御リスナーをセットします。
     * @param listener BackLightRequestListener
     */
    public void setBackLightRequestListener(BackLightRequestListener listener) {
        this.cBackLight = listener;
    }

    /**
     * スクロール情報の更新のリスナーをセットします。
     * @param listener ScrollUpdateListener
     */
    public void setScrollUpdateListener(ScrollUpdateListener listener) {
        this.mScrollUpdateListener = listener;
    }

    /**
     * メディア情報の更新のリスナーをセットします。
     * @param listener MediaUpdateListener
     */
    public void setMediaUpdateListener(MediaUpdateListener listener) {
        this.cMediaUpdateListener = listener;
    }

    /**
     * 保持しているリスナーを添えてアクティブオブジェクトを設定します。
     * @param mediaFileDir オブジェクト
     */
    public void setActiveObject(String mediaFileDir) {
        // Passes the listeners held at this moment. A listener set afterwards is only forwarded on
        // the next call to this method.
        super.setActiveObject(cVibration, cMediaUpdateListener,
                cBackLight, cMediaControlListener, mScrollUpdateListener, mediaFileDir);
    }

    /**
     * ユーザーブックマークを設定します。
     * @param markInfo  設定したいユーザーブックマークの情報
     * @return 設定したユーザーブックマーク
     */
    public XmdfMarkInfo setUserMark(XmdfMarkInfo markInfo) {
        // Returns the mark as the native side stored it, which may differ from the argument.
        return JNI_setUserMark(markInfo);
    }

    private native XmdfMarkInfo JNI_setUserMark(XmdfMarkInfo markInfo);

    /**
     * ブックマーククリア<br>
     * ｢指定ユーザーブックマークを削除する。
     * ｣
     * @param markInfo  削除したいユーザーブックマーク情報
     */
    public void markClear(XmdfMarkInfo markInfo) {
        JNI_markClear(markInfo);
    }

    /**
     * ブックマーククリアJNIメソッド
     * @param markInfo ブックマーク情報
     */
    private native void JNI_markClear(XmdfMarkInfo markInfo);

    /**
     * マークジャンプをします。<br>
     * ｢指定マークにジャンプする
     * ｣
     * @param markInfo マーク情報
     */
    public void markJump(XmdfMarkInfo markInfo) {
        JNI_markJump(markInfo);
    }

    /**
     * マークジャンプを行うJNIメソッド
     * @param markInfo マーク情報
     */
    private native void JNI_markJump(XmdfMarkInfo markInfo);

    /**
     * コミックコントローラを取得します。
     * @return コミックコントローラ
     */
    public ComicController getComicController() {
        try {
            // Created lazily on first request and reused afterwards, so every caller shares one
            // controller bound to this view's heap pointer.
            if (comicController == null) {
                comicController = new ComicControllerImpl(heapPtr);
            }
        } catch (RuntimeException e) {
            throw e;
        }

        return comicController;
    }

    /**
     * コンテンツ情報の取得。<br>
     * 保持しているルートパス・アーカイブ設定を使用します。
     * @param filePath 取得したいコンテンツのファイルパス
     * @param fileName 取得したいコンテンツのファイル名
     * @return 取得したコンテンツの情報
     */
    public ContentInfo getContentInfo(String filePath, String fileName) {
        // Same stored root, heap and archive defaults as getAllBlock(filePath, fileName).
        return getContentInfo(mRootFilePath, filePath, fileName, mArchiveHeap, mUseArchive);
    }

    /**
     * コンテンツ情報の取得。<br>
     * @param rootPath root
     * @param filePath 取得したいコンテンツのファイルパス
     * @param fileName 取得したいコンテンツのファイル名
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return 取得したコンテンツの情報
     */
    public ContentInfo getContentInfo(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag) {
        try {
            return JNI_getContentInfo(rootPath, filePath, fileName, heapItem, archiveFlag);
        } catch (XmdfException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツ情報の取得JNIメソッド
     * @param rootPath ルートのパス
     * @param filePath ファイルのパス
     * @param fileName ファイルの名前
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return コンテンツ情報
     */
    private native ContentInfo JNI_getContentInfo(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag);

    /**
     * コンテンツの種類を取得。
     * 保持しているルートパス・アーカイブ設定を使用します。
     * @param filePath 取得したいコンテンツのファイルパス
     * @param fileName 取得したいコンテンツのファイル名
     * @return コンテンツタイプ
     */
    public int getContentType(String filePath, String fileName) {
        // Same stored root, heap and archive defaults as getAllBlock(filePath, fileName).
        return getContentType(mRootFilePath, filePath, fileName, mArchiveHeap, mUseArchive);
    }

    /**
     * コンテンツの種類を取得
     * @param rootPath ルートのパス
     * @param filePath ファイルのパス
     * @param fileName ファイルの名前
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return コンテンツの種類
     */
    public int getContentType(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag) {
        try {
            return JNI_getContentType(rootPath, filePath, fileName, heapItem, archiveFlag);
        } catch (XmdfException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * コンテンツの種類を取得JNIメソッド
     * @param rootPath ルートのパス
     * @param filePath ファイルのパス
     * @param fileName ファイルの名前
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return コンテンツの種類
     */
    private native int JNI_getContentType(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag);

    /**
     * 推奨ブックサイズを取得。<br>
     * 保持しているルートパス・アーカイブ設定を使用します。
     * @param filePath 取得したいコンテンツのファイルパス
     * @param fileName 取得したいコンテンツのファイル名
     * @return 推奨ブックサイズ
     */
    public Rect getRecommendRect(String filePath, String fileName) {
        // Same stored root, heap and archive defaults as getAllBlock(filePath, fileName).
        return getRecommendRect(mRootFilePath, filePath, fileName, mArchiveHeap, mUseArchive);
    }

    /**
     * 推奨ブックサイズを取得
     * @param rootPath ルートのパス
     * @param filePath ファイルのパス
     * @param fileName ファイルの名前
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return 推奨ブックサイズ
     */
    public Rect getRecommendRect(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag) {
        try {
            return JNI_getRecommendRect(rootPath, filePath, fileName, heapItem, archiveFlag);
        } catch (XmdfException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 推奨ブックサイズを取得JNIメソッド
     * @param rootPath ルートのパス
     * @param filePath ファイルのパス
     * @param fileName ファイルの名前
     * @param heapItem ヒープポインタ
     * @param archiveFlag アーカイブフラグ
     * @return 推奨ブックサイズ
     */
    private native Rect JNI_getRecommendRect(String rootPath, String filePath, String fileName,
            int heapItem, boolean archiveFlag);

    /**
     * 本文サーチ開始<br>
     */
    public void startSearchBody() {
        try {
            JNI_startSearchBody();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * サーチ結果を次へ・前へ進める。<br>
     * @param searchString  検索文字列
     * @param allwords      フラグ
     * @param forward       検索方向
     * @param wordseq       フラグ
     * @return  <ul>
     *          <li>1    :指定された文字列が見つかりました</li>
     *          <li>2    :指定された文字列が見つかりませんでした</li>
     *          <li>256  :前/次のページが存在しません</li>
     *          <li>512  :これ以上検索する文字列がありません</li>
     *          </ul>
     */
    public int searchBodyNextPrev(String searchString, boolean allwords, int forward, boolean wordseq) {
        try {
            // The result is one of SEARCH_BODY_FOUND, NOT_FOUND, END or DIVIDE. END and DIVIDE are
            // powers of two above the first two values.
            return JNI_searchBodyNextPrev(searchString, allwords, forward, wordseq);

        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * サーチ結果の表示<br>
     * ｢検索結果をひとつ選んで文章を表示する。
     * ｣
     * @param bookMark 検索結果情報
     * @return 実行結果
     */
    public boolean getSearchResultOpen(SearchResultInfo bookMark) {
        try {
            // Opens the text at the chosen search result. Per the declared catch, an argument the
            // native side rejects surfaces as IllegalArgumentException.
            return JNI_searchResultOpen(bookMark);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * JUMP
     * @param value 数字
     */
    public void jumpDots(int value) {
        try {
            JNI_jumpDots(value);

        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * サーチ表示情報取得
     */
    public SearchDisplayInfo getSearchDisplayInfo() {
        try {
            return JNI_getSearchDisplayInfo();

        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * サーチ結果の取得<br>
     * ｢以前呼ばれた検索の結果一覧を取得する。
     * ｣
     * @param nRsltListCntInfo 結果一覧情報
     * @return サーチ結果
     */
    public SearchResultListInfo getSearchResultList(
            SearchResultListInfo nRsltListCntInfo) {
        try {
            return JNI_getSearchResultList(nRsltListCntInfo);

        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * アクティブブックの選択モードを取得します。
     * @return 選択モード
     */
    public int getSelectMode(){
        try {
            // Returns one of the CHAR_SEL_ modes. An ENTERTYPE flag (0x10 or 0x20) occupies bits
            // separate from the mode value 0x00 to 0x07.
            return JNI_getCharSelMode();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * アクティブブックの選択状態を取得します。
     * @return 選択状態
     */
    public int getSelectStatus(){
        try {
            // Returns one of the XE_SELSTR_MODE_ states, 0 to 3.
            return JNI_getCharSelStatus();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 文字選択モードの開始<br>
     * @param selMode       選択モード
     * @param selWordType   選択文字種類
     */
    public void startSelectMode(int selMode, int selWordType){
        try {
            // selMode is expected to be a CHAR_SEL_ mode, optionally combined with a
            // CHAR_SEL_ENTERTYPE_ flag.
            JNI_startSelectMode(selMode, selWordType);

        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * イベント種別の取得<br>
     * ｢イベント種別を取得する。
     * ｣
     * @return  イベント種別
     */
    public int getFocusedEventKind() {
        try {
            return JNI_getFocusedEventKind();

        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Fills and returns the external-character image described by gImage.
     */
    public GaijiImage getGaijiImg(GaijiImage gImage) {
        try {
            return JNI_getGaijiImage(gImage);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 現在のセル番号を取得する。
     * @return  現在のセル番号
     */
    public int getCurrentCellNumber() {
        try {
            return JNI_getCurrentCellNumber();

        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ピクセルからマークを取得
     * @param nXpos  X座標のピクセル位置
     * @param nYpos  Y座標のピクセル位置
     */
    public XmdfMarkInfo getMarkInfoByXYPos(int nXpos, int nYpos){
        return JNI_getMarkInfoByXYPos(nXpos, nYpos);
    }

    /**
     * マークの色 設定
     * @param cColor 色
     */
    public void setMarkColor(int cColor){
        JNI_setMarkColor(cColor);
    }

    /**
     * マークの色 取得
     * @return 色
     */
    public int getMarkColor() {
        return JNI_getMarkColor();
    }


    /**
     * マークの色 設定
     */
    private native void JNI_setMarkColor(int cColor);
    /**
     * ピクセルからマークを取得
     */
    private native XmdfMarkInfo JNI_getMarkInfoByXYPos(int nXpos, int nYpos);

    /**
     * マークの色 取得
     */
    private native int JNI_getMarkColor();

    /**
     * 文字選択モードの開始
     * @param startMode  選択モード
     * @param endMode    選択文字種類
     */
    private native void JNI_startSelectMode(int startMode, int endMode);

    /**
     * 閉じる処理
     */
    private native BookMark JNI_close();

    /**
     * オブジェクトイニシャライズ<br>
     * 本メソッドは本クラスのコンストラクタでのみ呼び出され、<br>
     * ヒープポインタを用立てる。<br>
     */
    private native int JNI_initialize();

    /**
     * オブジェクトファイナライズ<br>
     */
    private native void JNI_finalize();

    /**
     * 画像描画
     */
    private native void JNI_drawCacheOutput(Canvas canvas, int x, int y, int width, int height, int flag);

    /**
     * XMDFサーチ結果取得
     * @param nSearchCount 結果一覧情報
     * @return サーチ結果
     */
    private native SearchResultListInfo JNI_getSearchResultList(
            SearchResultListInfo nSearchCount);

    /**
     * サーチ表示情報取得
     */
    private native SearchDisplayInfo JNI_getSearchDisplayInfo();

    /**
     * JUMP
     * @param value 数字
     */
    private native void JNI_jumpDots(int value);

    /**
     * サーチ結果表示
     * @param bref 検索結果情報
     */
    private native boolean JNI_searchResultOpen(SearchResultInfo bref);

    /**
     * サーチ
     * @param str 文字列
     * @param hantei 判定
     * @param mode モード
     * @param flg フラグ
     */
    private native int JNI_searchBodyNextPrev(
            String str, boolean hantei, int mode, boolean flg);

    /**
     * サーチ
     */
    private native void JNI_startSearchBody();

    /**
     * 現在のセル番号を取得します。
     * @return セル番号
     */
    private native int JNI_getCurrentCellNumber();

    private native int JNI_getCharSelMode();
    private native int JNI_getCharSelStatus();
    private native int JNI_getFocusedEventKind();
    private native GaijiImage JNI_getGaijiImage(GaijiImage gImage);

    /**
     * Preview methods serve the pretext display used with INIT_TRANSLATE_PREVIEW.
     */
    private native void JNI_previewDestruction();
    private native void JNI_previewJump(BookMark wBookMark);
    private native void JNI_previewSetting(PreviewDispInfo wPreviewDispinfo);

    /**
     * 現在表示している位置の割合を取得<br>
     * @return 現在の割合
     */
    public int getCurrentRate() {
        try {
            return JNI_getCurrentRate();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * プレビュー解放<br>
     * ｢プレテキスト表示を解放する。
     * ｣
     */
    public void previewDestruction() {
        try {
            JNI_previewDestruction();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * プレビュー：ジャンプ<br>
     * 設定したBookMarkでジャンプ。<br>
     * @param wBookMark  ジャンプ先のブックマーク
     */
    public void previewJump(BookMark wBookMark) {
        try {
            JNI_previewJump(wBookMark);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * プレビューのパラメータを設定<br>
     * @param wPreviewDispinfo プレビュー表示情報
     */
    public void previewSetting(PreviewDispInfo wPreviewDispinfo) {
        try {
            JNI_previewSetting(wPreviewDispinfo);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 現在表示している位置の割合を取得<br>
     * @return 現在の割合
     */
    private native int JNI_getCurrentRate();

}
