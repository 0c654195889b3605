/*
 * Forwards the reader's key operations (direction check, clear, enter, cursor moves, line, page,
 * index and slide moves) to native methods of the xmdf_k library. The static initializer runs
 * LoadLibraryHelper.xmdfLoadLibrary when the class is first initialized, so the library is
 * requested before any native method here can be called. Most key actions come as a pair of
 * overloads: the shorter one fills the missing layout or repeat count with 0 and calls the longer
 * one, which alone crosses into native code. Each catch clause rethrows the exception it caught
 * unchanged, so native errors reach callers as thrown.
 */
package jp.co.welrirel.android.xmdf;

/**
 * キーコントローラーインターフェイス実装クラス.
 * 
 */
public class KeyControllerImpl implements KeyController {
    private int heapPtr = 0;

    static {
        // ライブラリロード
        LoadLibraryHelper.xmdfLoadLibrary();
    }
    
    /**
     * Class initialization, including the static block above, is complete before any constructor
     * body runs, so a constructed instance always follows the library load request.
     */
    public KeyControllerImpl(int heapPtr) {
        this.heapPtr = heapPtr;
    }
    
    /**
     * 十字キー押下チェック.
     * @see jp.co.welrirel.android.xmdf.KeyController#checkDirectionKey()
     */
    public int checkDirectionKey() {
        // The native int is returned without translation. Both catch clauses rethrow the same
        // object, so callers see the native exception type and stack trace exactly as thrown.
        try {
            return JNI_checkDirectionKey();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * リターンキー押下イベント取得.
     * @see jp.co.welrirel.android.xmdf.KeyController#getEnterKeyEvent()
     */
    public EventExecInfo getEnterKeyEvent() {
        return null;
    }

    /**
     * クリアキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressClearKey()
     */
    public void pressClearKey() {
        // Nothing is returned, so a normal return is the only sign of success. Any failure arrives
        // as the rethrown exception.
        try {
            JNI_pressClearKey();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressDownKey
     * [public boolean pressDownKey
     * (boolean hardwareFlag, boolean shiftPressed, int count)]
     */
    public boolean pressDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        // Supplies layout 0 for callers that have no layout value. For example, pressDownKey(true,
        // false, 3) runs as pressDownKey(true, false, 3, 0), and that call reaches
        // JNI_pressDownKey.
        return pressDownKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 下キー押下.
     * 
     * @param isHardWare
     *            ハードウェアキーかどうか
     * @param isShiftPressed
     *            Shiftがおされているかどうか
     * @param nCount
     *            反復回数
     * @param nowLayout
     *                  現在設定されているレイアウト
     * @return 処理結果
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws IllegalArgumentException
     *             パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    public boolean pressDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        // This is the only path to JNI_pressDownKey, and its boolean result is passed back as is.
        // IllegalArgumentException is listed separately to match the documented bad-parameter
        // case, but like the other clauses it rethrows without change. Its order before
        // RuntimeException is required, because a subclass catch placed after its superclass does
        // not compile.
        try {
            return JNI_pressDownKey(isHardWare, isShiftPressed,
                    nCount, nowLayout);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * エンターキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressEnterKey()
     */
    public int pressEnterKey() {
        // JNI_pressEnterKey is void, so the result is fixed: 1 whenever the native call returns
        // normally. If the call throws, no value is produced and the exception propagates.
        try {
            JNI_pressEnterKey();
            return 1;
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 左下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftDownKey(boolean, boolean, int)
     */
    public boolean pressLeftDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        // Routes to the four-argument overload with nowLayout 0. For example,
        // pressLeftDownKey(false, false, 2) becomes pressLeftDownKey(false, false, 2, 0).
        return pressLeftDownKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 左下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftDownKey(boolean, boolean, int, int)
     */
    public boolean pressLeftDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        return false;
    }
    
    /**
     * 左キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftKey(boolean, boolean, int)
     */
    public boolean pressLeftKey(boolean isHardWare, boolean isShiftPressed, 
            int nCount) {
        // For example, pressLeftKey(false, true, 1) runs as pressLeftKey(false, true, 1, 0). The
        // hardware flag, shift flag and count pass through unchanged.
        return pressLeftKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 左キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftKey(boolean, boolean, int, int)
     */
    public boolean pressLeftKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        // Sends all four values to native code in declaration order: hardware flag, shift flag,
        // repeat count, then layout. Keep this order in step with the native signature.
        try {
            return JNI_pressLeftKey(isHardWare, isShiftPressed, 
                    nCount, nowLayout);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 左上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftUpKey(boolean, boolean, int)
     */
    public boolean pressLeftUpKey(boolean isHardWare, 
                    boolean isShiftPressed, int nCount) {
        // Delegates with layout 0, like the other three-argument direction overloads.
        return pressLeftUpKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 左上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftUpKey(boolean, boolean, int, int)
     */
    public boolean pressLeftUpKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount, int nowLayout) {
        return false;
    }
    
    /**
     * 行下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineDownKey(boolean, boolean)
     */
    public boolean pressLineDownKey(boolean isHardWare, boolean isShiftPressed) {
        // Line, page, index and slide keys take no layout, so here the default fills the repeat
        // count instead. For example, pressLineDownKey(true, false) runs as pressLineDownKey(true,
        // false, 0).
        return pressLineDownKey(isHardWare, isShiftPressed, 0);
    }
    
    /**
     * 行下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineDownKey(boolean, boolean, int)
     */
    public boolean pressLineDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // The three values go to native code unchanged, with no range check on nCount in Java.
            // A bad count can only be rejected by the native side, through the
            // IllegalArgumentException clause below.
            return JNI_pressLineDownKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 行上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineUpKey(boolean, boolean)
     */
    public boolean pressLineUpKey(boolean isHardWare, boolean isShiftPressed) {
        // Passes repeat count 0, mirroring pressLineDownKey.
        return pressLineUpKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * 行上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineUpKey(boolean, boolean, int)
     */
    public boolean pressLineUpKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // Same forwarding and rethrow pattern as the line-down key, with the count passed as
            // given.
            return JNI_pressLineUpKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * 次項目キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressNextIndexKey(boolean, boolean)
     */
    public boolean pressNextIndexKey(boolean isHardWare, boolean isShiftPressed) {
        // pressNextIndexKey(h, s) equals pressNextIndexKey(h, s, 0).
        return pressNextIndexKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * 次項目キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressNextIndexKey(boolean, boolean, int)
     */
    public boolean pressNextIndexKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // The boolean from native code is the method's only result. No Java state changes
            // here, so repeated calls depend solely on native state.
            return JNI_pressNextIndexKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 次ページへキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageDownKey(boolean, boolean)
     */
    public boolean pressPageDownKey(boolean isHardWare, boolean isShiftPressed) {
        // Default repeat count 0 for the page-forward key.
        return pressPageDownKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * 次ページへキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageDownKey(boolean, boolean, int)
     */
    public boolean pressPageDownKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount) {
        try {
            // Three-value forwarding. An IllegalStateException, documented for an uninitialized
            // library, passes through untouched.
            return JNI_pressPageDownKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 前ページへキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageUpKey(boolean, boolean)
     */
    public boolean pressPageUpKey(boolean isHardWare, boolean isShiftPressed) {
        // Default repeat count 0 for the page-back key.
        return pressPageUpKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * 前ページへキー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageUpKey(boolean, boolean, int)
     */
    public boolean pressPageUpKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount) {
        try {
            // Forwards the page-back key and returns the native result directly.
            return JNI_pressPageUpKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * 前項目キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPrevIndexKey(boolean, boolean)
     */
    public boolean pressPrevIndexKey(boolean isHardWare, boolean isShiftPressed) {
        // pressPrevIndexKey(h, s) equals pressPrevIndexKey(h, s, 0), the counterpart of
        // pressNextIndexKey.
        return pressPrevIndexKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * 前項目キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPrevIndexKey(boolean, boolean, int)
     */
    public boolean pressPrevIndexKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // Same rethrow-only handling as the next-index key. No exception is wrapped or logged.
            return JNI_pressPrevIndexKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * 右下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightDownKey(boolean, boolean, int)
     */
    public boolean pressRightDownKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount) {
        // Delegates with nowLayout 0 to the four-argument form.
        return pressRightDownKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 右下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightDownKey(boolean, boolean, int, int)
     */
    public boolean pressRightDownKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount, int nowLayout) {
        return false;
    }
    
    /**
     * 右キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightKey(boolean, boolean, int)
     */
    public boolean pressRightKey(boolean isHardWare, boolean isShiftPressed, 
            int nCount) {
        // For example, pressRightKey(true, false, 4) runs as pressRightKey(true, false, 4, 0).
        return pressRightKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 右キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightKey(boolean, boolean, int, int)
     */
    public boolean pressRightKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        try {
            // JNI binds a native method by its exact Java name, so JNI_pressRigthKey must keep the
            // spelling the native library exports. Renaming only the Java declaration would make
            // this call fail with UnsatisfiedLinkError.
            return JNI_pressRigthKey(isHardWare, isShiftPressed,
                    nCount, nowLayout);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 右上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightUpKey(boolean, boolean, int)
     */
    public boolean pressRightUpKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount) {
        // Delegates with nowLayout 0 to the four-argument form.
        return pressRightUpKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 右上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightUpKey(boolean, boolean, int, int)
     */
    public boolean pressRightUpKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        return false;
    }

    /**
     * スライド下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideDownKey(boolean, boolean)
     */
    public boolean pressSlideDownKey(boolean isHardWare, 
            boolean isShiftPressed) {
        // Default repeat count 0 for the slide-down key.
        return pressSlideDownKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * スライド下キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideDownKey(boolean, boolean, int)
     */
    public boolean pressSlideDownKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // Forwards the slide-down key. The native boolean is returned unmodified.
            return JNI_pressSlideDownKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * スライド上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideUpKey(boolean, boolean)
     */
    public boolean pressSlideUpKey(boolean isHardWare, boolean isShiftPressed) {
        // Default repeat count 0 for the slide-up key.
        return pressSlideUpKey(isHardWare, isShiftPressed, 0);
    }

    /**
     * スライド上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideUpKey(boolean, boolean, int)
     */
    public boolean pressSlideUpKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        try {
            // Same three-value forwarding as slide-down.
            return JNI_pressSlideUpKey(isHardWare, isShiftPressed, nCount);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressUpKey(boolean, boolean, int)
     */
    public boolean pressUpKey(boolean isHardWare, boolean isShiftPressed,
            int nCount) {
        // For example, pressUpKey(false, false, 1) runs as pressUpKey(false, false, 1, 0).
        return pressUpKey(isHardWare, isShiftPressed, nCount, 0);
    }

    /**
     * 上キー押下.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressUpKey(boolean, boolean, int, int)
     */
    public boolean pressUpKey(boolean isHardWare, boolean isShiftPressed,
            int nCount, int nowLayout) {
        try {
            // The last four-value forwarder. Its argument order matches JNI_pressUpKey's
            // declaration: hardware, shift, count, layout.
            return JNI_pressUpKey(isHardWare, 
                    isShiftPressed, nCount, nowLayout);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * 十字キー押下チェックJNI.
     * @return 押されている十字キーのモード
     */
    private native int JNI_checkDirectionKey();

    /**
     * 下キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressDownKey(boolean, boolean, int, int)
     */
    private native boolean JNI_pressDownKey(boolean isHardWare, 
            boolean isShiftPressed, int nCount, int nowLayout);
    
    /**
     * エンターキー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressEnterKey()
     */
    private native void JNI_pressEnterKey();

    /**
     * 左キー押下JNI.
     * 
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLeftKey
     *      (boolean, boolean, int, int)
     */
    private native boolean JNI_pressLeftKey(boolean isHardWare,
            boolean isShiftPressed, int nCount, int nowLayout);
    
    /**
     * クリアキー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressClearKey()
     */
    private native void JNI_pressClearKey();

    /**
     * 行下キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineDownKey(boolean, boolean, int)
     */
    private native boolean JNI_pressLineDownKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 行上キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressLineUpKey(boolean, boolean, int)
     */
    private native boolean JNI_pressLineUpKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 次項目キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressNextIndexKey(boolean, boolean, int)
     */
    private native boolean JNI_pressNextIndexKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 次ページへキー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageDownKey(boolean, boolean, int)
     */
    private native boolean JNI_pressPageDownKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 前ページへキー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPageUpKey(boolean, boolean, int)
     */
    private native boolean JNI_pressPageUpKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 前項目キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressPrevIndexKey(boolean, boolean, int)
     */
    private native boolean JNI_pressPrevIndexKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 右キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressRightKey(boolean, boolean, int, int)
     */
    private native boolean JNI_pressRigthKey(boolean isHardWare,
            boolean isShiftPressed, int nCount, int nowLayout);

    /**
     * スライド下キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideDownKey(boolean, boolean, int)
     */
    private native boolean JNI_pressSlideDownKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * スライド上キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressSlideUpKey(boolean, boolean, int)
     */
    private native boolean JNI_pressSlideUpKey(boolean isHardWare,
            boolean isShiftPressed, int nCount);

    /**
     * 上キー押下JNI.
     * @see jp.co.welrirel.android.xmdf.KeyController#pressUpKey(boolean, boolean, int, int)
     */
    private native boolean JNI_pressUpKey(boolean isHardWare,
            boolean isShiftPressed, int nCount, int nowLayout);

}
