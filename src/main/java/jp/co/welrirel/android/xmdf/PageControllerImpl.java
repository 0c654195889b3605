/*
 * Forwards page navigation (page availability checks, jumps by block, cell, index, rate or
 * bookmark, first and last page, and history steps) to native methods of the xmdf_k library. The
 * static initializer requests the library load through LoadLibraryHelper when the class is
 * initialized, which happens before any native method here can run. Each public method calls one
 * native method and rethrows any exception unchanged, so callers see the native error type
 * directly.
 */
package jp.co.welrirel.android.xmdf;

/**
 * ページコントローラインターフェイス実装クラス.
 * 
 */
public class PageControllerImpl implements PageController {
    private int heapPtr = 0;

    static {
        // ライブラリロード
        LoadLibraryHelper.xmdfLoadLibrary();
    }
    
    /**
     * By the time this body runs, the static block has already requested the library load.
     */
    public PageControllerImpl(int heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * 前の画面への遷移可否チェック.
     * @see jp.co.welrirel.android.xmdf.PageController#hasBackwardPage()
     */
    public boolean hasBackwardPage() {
        try {
            // The native boolean answers whether a backward page move is possible, and it is
            // returned without change.
            return JNI_checkTurnBackward();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 次の画面への遷移可否チェック.
     * @see jp.co.welrirel.android.xmdf.PageController#hasForwardPage()
     */
    public boolean hasForwardPage() {
        try {
            // Forward counterpart of hasBackwardPage, backed by JNI_checkTurnForward.
            return JNI_checkTurnForward();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 指定ブロックに移動.
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByBlockNo(int)
     */
    public void jumpByBlockNo(int nBlockNo) {
        try {
            // Only RuntimeException is caught, but that also covers IllegalStateException and
            // IllegalArgumentException as subclasses. Every failure is rethrown unchanged, as in
            // the other methods.
            JNI_jumpByBlockNo(nBlockNo);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 指定セルに移動.
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByCell(int)
     */
    public void jumpByCell(int nCellNo) {
        try {
            // The cell number goes to native code without a range check in Java, so invalid values
            // are judged on the native side.
            JNI_jumpByCell(nCellNo);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 前後の画面に移動.
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByIndex(
     * int, int, boolean, boolean)
     */
    public void jumpByIndex(int nRes, int nOffset, 
            boolean exclusive, boolean bForward) {
        try {
            // All four values pass through in their declared order: resolution, offset, exclusive
            // flag, direction flag.
            JNI_jumpByIndex(nRes, nOffset, exclusive, bForward);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 指定位置に移動.
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByRate(int)
     */
    public void jumpByRate(int nRate) {
        try {
            // No bounds are checked on nRate in Java. Out-of-range positions are left to the
            // native IllegalArgumentException path.
            JNI_jumpByRate(nRate);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * しおり指定位置に移動.
     * @see jp.co.welrirel.android.xmdf.PageController#jumpToBookMark(BookMark)
     */
    public void jumpToBookMark(BookMark bkMark) {
        try {
            // The BookMark object itself is handed to native code, which reads its fields. Nothing
            // is copied or checked in Java first.
            JNI_jumpToBookMark(bkMark);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ラストページに移動.
     * @see  jp.co.welrirel.android.xmdf.PageController#jumpToEnd()
     */
    public void jumpToEnd() {
        try {
            // Takes no arguments and returns nothing, so success shows only as a normal return.
            JNI_jumpToEnd();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ファーストページに移動.
     * @see  jp.co.welrirel.android.xmdf.PageController#jumpToTop()
     */
    public void jumpToTop() {
        try {
            JNI_jumpToTop();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 一つ後の履歴に移動.
     * @see PageController#nextHistory()
     */
    public void nextHistory() {
        try {
            // A history step forward. prevHistory below is the backward counterpart and has the
            // same exception handling.
            JNI_nextHistory();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 一つ前の履歴に移動.
     * @see PageController#prevHistory()
     */
    public void prevHistory() {
        try {
            JNI_prevHistory();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
        
    /**
     * 前の画面への遷移可否チェックJNI.
     * @return 実行結果
     */
    private native boolean JNI_checkTurnBackward();
    
    /**
     * 次の画面への遷移可否チェックJNI.
     * @return 実行結果
     */
    private native boolean JNI_checkTurnForward();
    
    /**
     * 指定ブロックに移動JNI.
     * @param nBlockNo ブロックNO
     */
    private native void JNI_jumpByBlockNo(int nBlockNo);

    /**
     * 指定セルに移動JNI.
     * @param nCellNo セルNO
     */
    private native void JNI_jumpByCell(int nCellNo);

    /**
     * 前後の画面に移動JNI.
     * @param nRes 解像度 
     * @param nOffset オフセット
     * @param exclusive 排他フラグ
     * @param bForward 前後の画面に移動 
     */
    private native void JNI_jumpByIndex(int nRes,
            int nOffset, boolean exclusive, boolean bForward);

    /**
     * 指定位置に移動JNI.
     * @param nRate 位置
     */
    private native void JNI_jumpByRate(int nRate);

    /**
     * しおり指定位置に移動JNI.
     * @param bkMark しおり情報
     */
    private native void JNI_jumpToBookMark(BookMark bkMark);

    /**
     * ラストページに移動JNI.
     */
    private native void JNI_jumpToEnd();

    /**
     * ファーストページに移動JNI.
     */
    private native void JNI_jumpToTop();

    /**
     * 一つ後の履歴に移動JNI.
     */
    private native void JNI_nextHistory();

    /**
     * 一つ前の履歴に移動JNI.
     */
    private native void JNI_prevHistory();
   }
