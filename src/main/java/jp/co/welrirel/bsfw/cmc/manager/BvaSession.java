/*
 * Keeps a path and a ContentManager per session and forwards reads, listings, size queries and
 * deletion to that manager. Either open overload stores the path, creates a fresh ContentManager
 * and marks the session OPENED. Until then, and again after close drops the manager, every other
 * data method returns ERROR or null. Several getters are aliases that call getLength, getPath,
 * getCapacity or readFile, so they always give the same results as those methods.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.content.ContentResolver;
import android.content.ContextWrapper;

import java.util.ArrayList;

/**
 * アプリからのデータ読み込みインターフェース
 *
 */
public class BvaSession {

    /** TAG */
    private static final String TAG = BvaSession.class.getSimpleName();

    /** 未処理状態 */
    public static final int ERROR = -1;

    /** オープン済み状態 */
    public static final int OPENED = 1;

    /** ContentManager保持オブジェクト */
    private ContentManager bridge = null;

    /** セッション状態 */
    private int state = ERROR;

    /** Resolverオブジェクト */
    private ContentResolver resolver = null;

    /** データパス */
    private String path = null;

    /** コンストラクタ */
    public BvaSession(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** セッション状態の取得 */
    public int getState() {
        return state;
    }

    /** データをオープンする */
    public int open(String srcPath, int limit) {
        // Bad arguments return ERROR before any field changes, so the path and manager of an
        // earlier open stay in use.
        if (srcPath == null || limit <= 0) return ERROR;

        path = srcPath;
        // Each open replaces the manager, so handles from an earlier open can no longer be reached
        // through this session.
        bridge = new ContentManager();
        if (bridge != null) {
            // The state becomes OPENED before openHandle runs, so getState reports OPENED whatever
            // value openHandle returns.
            state = OPENED;
            return bridge.openHandle(srcPath, limit);
        }

        return ERROR;
    }

    /** データの読み込み */
    public int read(String srcPath, int limit, int offset, byte[] buffer) {
        // With no open, or after close, there is no manager, so the read returns ERROR and the
        // buffer is left untouched.
        if (bridge != null) {
            return bridge.readData(srcPath, limit, offset, buffer);
        }

        return ERROR;
    }

    /** ContextWrapperを指定してデータをオープンする */
    public int open(String srcPath, int limit, ContextWrapper context) {
        // Uses the same checks as the two-argument open and also requires a context, which is
        // handed to openWithContext instead of openHandle.
        if (srcPath == null || limit <= 0 || context == null) return ERROR;

        path = srcPath;
        bridge = new ContentManager();
        if (bridge != null) {
            state = OPENED;
            return bridge.openWithContext(srcPath, limit, context);
        }

        return ERROR;
    }

    /** エントリ一覧の取得 */
    public ArrayList listEntries(String srcPath) {
        if (bridge != null) {
            return bridge.listItems(srcPath);
        }

        return null;
    }

    /** 範囲を指定したデータの読み込み */
    public DataBuffer readChunk(String srcPath, int limit, int offset) {
        if (bridge != null) {
            return bridge.readBlock(srcPath, limit, offset);
        }

        return null;
    }

    /** データサイズの取得（取得できない場合は-1を返す） */
    public int getLength(String srcPath) {
        if (bridge != null) {
            return bridge.getSize(srcPath);
        }

        return ERROR;
    }

    /** ファイル名の取得 */
    public String getFileName() {
        String name = null;

        if (path != null) {
            // For "/data/books/a.zip" the last slash is at 11, so the name starts at 12 and is
            // "a.zip"; a path with no slash gives -1 + 1 = 0 and returns the whole path.
            int pos = path.lastIndexOf('/') + 1;
            name = path.substring(pos, path.length());
        }

        return name;
    }

    /** パスの取得 */
    public String getPath() {
        return path;
    }

    /** データ読み込み */
    public DataBuffer readFile(String srcPath) {
        if (bridge != null) {
            return bridge.readAll(srcPath);
        }

        return null;
    }

    /** リセット */
    public int reset() {
        if (bridge != null) {
            return bridge.takeError();
        }

        return ERROR;
    }

    /** データの破棄 */
    public void discard(String srcPath) {
        if (bridge != null) {
            bridge.deleteFile(srcPath);
        }
    }

    /**
     * オープン済みデータからの読み込み
     */
    public DataBuffer readCurrent() {
        if (bridge != null) {
            return bridge.getEmptyResult();
        }

        return null;
    }

    /** メモリ確保サイズの取得 */
    public int getCapacity() {
        if (bridge != null) {
            return bridge.getHeapSize();
        }

        return ERROR;
    }

    /** バッファ最大値の取得 */
    public int getMaxSize() {
        if (bridge != null) {
            return bridge.getErrorCode();
        }

        return ERROR;
    }

    /** メモリ確保サイズの取得 */
    public int getHeap() {
        return getCapacity();
    }

    /** データサイズの取得（取得できない場合は-1を返す） */
    public int getFileSize(String srcPath) {
        return getLength(srcPath);
    }

    /** データサイズの取得（取得できない場合は-1を返す） */
    public int getResourceSize(String srcPath) {
        return getLength(srcPath);
    }

    /** パスの取得 */
    public String getFilePath() {
        return getPath();
    }

    /** パスの取得 */
    public String getContentPath() {
        return getPath();
    }

    /** エントリの検索（見つからない場合は null を返す） */
    public DataBuffer findEntry(String srcPath) {
        return readFile(srcPath);
    }

    /** セッションを閉じる */
    public void close() {
        // Only the manager and state are cleared; path is kept, so getPath and getFileName still
        // give the last opened path.
        bridge = null;
        state = ERROR;
    }

    /** エントリを取り出すのに要る空き容量（エントリのサイズ）の取得。ViewerUtil.calcFreeSpaceMb が空き容量と比べる */
    public long getFreeSpace(String srcPath) {
        // The int from getLength is widened to long, so the -1 returned when there is no manager
        // stays -1.
        return getLength(srcPath);
    }
}
