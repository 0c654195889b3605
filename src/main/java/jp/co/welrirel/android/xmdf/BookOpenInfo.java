/*
 * Carries the settings for opening and laying out a book: file paths, password, window rectangle,
 * starting bookmark, font information, drawing canvas, open kind and heap type, plus layout tuning
 * values. Every field has a plain getter and setter that stores the value as given, with no range
 * or null checks. Unset values default to DPI NO_DPI_ANALYZE (0), 25 to 40 characters per column,
 * a 33 ms drawing interval and default font sizes from 16 to 80.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

public class BookOpenInfo {
    private static int NO_DPI_ANALYZE      = 0;

    // 書籍ファイルパス
    private String mBookFileName           = null;
    // ルートファイル
    private String mRootFileName           = null;
    // UDTファイル
    private String mUdtFileName            = null;
    // UDT使用フラグ
    private boolean mUseUdtFile            = false;
    // 書籍アクセスパスワード
    private String mPassword               = null;
    // ウィンドウ矩形
    private Rect mWindowRect               = null;
    // ブックマーク情報
    private BookMark mBookmark             = null;
    // フォント情報
    private FontInfo mFontInfo             = null;
    // 出力先
    private Canvas  mDrawOutput            = null;
    // 書籍保持形態
    private int mOpenKind                  = 0;
    // EXPAND_ARCHIVEの場合ヒープタイプ
    private int mArchiveHeap = 0;

    /**
     * Takes the value of NO_DPI_ANALYZE when the object is created; only setDpi changes it
     * afterward.
     */
    private int mDpi = NO_DPI_ANALYZE;
    // 段組み文字数
    private int mColumnMinChar = 25;
    /**
     * The setters never compare the two limits, so a minimum above the maximum (say 50 and 40) is
     * stored as given.
     */
    private int mColumnMaxChar = 40;

    // 描画時の処理中断時間の間隔(ミリ秒)
    private int mThreadInterval = 33;
    // 最小デフォルトフォントサイズ(X)
    private int mMinDefaultFontSize = 16;
    // 最大デフォルトフォントサイズ(X)
    private int mMaxDefaultFontSize = 80;

    public int getArchiveHeap() {
        return mArchiveHeap;
    }
    public String getBookFileName() {
        return mBookFileName;
    }
    public BookMark getBookmark() {
        return mBookmark;
    }
    public int getColumnMaxChar() {
        return mColumnMaxChar;
    }
    public int getColumnMinChar() {
        return mColumnMinChar;
    }
    public int getDpi() {
        return mDpi;
    }
    public Canvas getDrawOutput() {
        return mDrawOutput;
    }
    public FontInfo getFontInfo() {
        return mFontInfo;
    }
    public int getMaxDefaultFontSize() {
        return mMaxDefaultFontSize;
    }
    public int getMinDefaultFontSize() {
        return mMinDefaultFontSize;
    }
    public int getOpenKind() {
        return mOpenKind;
    }
    public String getPassword() {
        return mPassword;
    }
    public String getRootFileName() {
        return mRootFileName;
    }
    public int getThreadInterval() {
        return mThreadInterval;
    }
    public String getUdtFileName() {
        return mUdtFileName;
    }
    public boolean getUseUdtFile() {
        return mUseUdtFile;
    }
    public Rect getWindowRect() {
        return mWindowRect;
    }
    public void setArchiveHeap(int mArchiveHeap) {
        this.mArchiveHeap = mArchiveHeap;
    }
    public void setBookFileName(String mBookFileName) {
        this.mBookFileName = mBookFileName;
    }
    /**
     * Keeps the reference, not a copy, so later BookMark setter calls on the same object show
     * through getBookmark.
     */
    public void setBookmark(BookMark mBookmark) {
        this.mBookmark = mBookmark;
    }
    public void setColumnMaxChar(int mColumnMaxChar) {
        this.mColumnMaxChar = mColumnMaxChar;
    }
    public void setColumnMinChar(int mColumnMinChar) {
        this.mColumnMinChar = mColumnMinChar;
    }
    public void setDpi(int mDpi) {
        this.mDpi = mDpi;
    }
    public void setDrawOutput(Canvas mDrawOutput) {
        this.mDrawOutput = mDrawOutput;
    }
    public void setFontInfo(FontInfo mFontInfo) {
        this.mFontInfo = mFontInfo;
    }
    public void setMaxDefaultFontSize(int mMaxDefaultFontSize) {
        this.mMaxDefaultFontSize = mMaxDefaultFontSize;
    }
    public void setMinDefaultFontSize(int mMinDefaultFontSize) {
        this.mMinDefaultFontSize = mMinDefaultFontSize;
    }
    public void setOpenKind(int mOpenKind) {
        this.mOpenKind = mOpenKind;
    }
    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }
    public void setRootFileName(String mRootFileName) {
        this.mRootFileName = mRootFileName;
    }
    public void setThreadInterval(int mThreadInterval) {
        this.mThreadInterval = mThreadInterval;
    }
    public void setUdtFileName(String mUdtFileName) {
        this.mUdtFileName = mUdtFileName;
    }
    public void setUseUdtFile(boolean mUseUdtFile) {
        this.mUseUdtFile = mUseUdtFile;
    }
    /**
     * Rect is mutable and stored by reference, so changing the caller's Rect afterward changes the
     * window rectangle returned here.
     */
    public void setWindowRect(Rect mWindowRect) {
        this.mWindowRect = mWindowRect;
    }
}
