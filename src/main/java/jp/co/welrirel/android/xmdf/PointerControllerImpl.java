/*
 * Forwards touch-pointer actions (press, move, release, focus, selection-range changes and the
 * pen-key state) to native methods of the xmdf_k library. The static initializer requests the
 * library load through LoadLibraryHelper when the class is initialized. Each point-taking method
 * splits the android Point into separate x and y ints before the native call, and it returns the
 * native boolean or object unchanged. Every catch clause rethrows what it caught.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

/**
 * ポインタ系制御のインターフェイス実装クラス.
 * 
 */
public class PointerControllerImpl implements PointerController {
    private int heapPtr = 0;

    static {
        // ライブラリロード
        LoadLibraryHelper.xmdfLoadLibrary();
    }
    
    /**
     * The static block has already requested the library load before this body runs.
     */
    public PointerControllerImpl(int heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * ペンキーの状態を設定する.
     * @see jp.co.welrirel.android.xmdf.PointerController
     * #changePenKeyStatus(boolean)
     */
    public void changePenKeyStatus(boolean penFlg) {
        try {
            // The pen-key flag goes straight to native code. getPenKeyStatus reads it back through
            // a separate native call.
            JNI_changePenKeyStatus(penFlg);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * 選択範囲を変更する.
     * @see  jp.co.welrirel.android.xmdf.PointerController
     * #changeSelectRange(Point, int)
     */
    public boolean changeSelectRange(Point dwData, int arg) {
        try {
            // Reading dwData.x and dwData.y throws NullPointerException if dwData is null. That
            // happens in Java before any native call, and the RuntimeException clause rethrows it.
            // Per the interface constants, arg is CHANGE_CHAR_SEL_START (0x01) or
            // CHANGE_CHAR_SEL_END (0x02).
            return JNI_changeCharSelRange(dwData.x, dwData.y, arg);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ペンキーの有効/無効状態取得.
     * @see  jp.co.welrirel.android.xmdf.PointerController
     * #getPenKeyStatus()
     */
    public boolean getPenKeyStatus() {
        try {
            return JNI_getPenKeyStatus();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * ポインタの状態を取得する.
     * @see  jp.co.welrirel.android.xmdf.PointerController
     * #getPointerStatus(Point)
     */
    public PointerStatusInfo getPointerStatus(Point dwData) {
        try {
            // The returned PointerStatusInfo is built by native code and returned as is.
            return JNI_getPointerStatus(dwData.x, dwData.y);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 選択中の文字列を取得する.
     * @see jp.co.welrirel.android.xmdf.PointerController#getSelectString()
     */
    public String getSelectString() {
        return null;
    }

    /**
     * ポインタを移動する.
     * @see  jp.co.welrirel.android.xmdf.PointerController#movePointer(Point)
     */
    public boolean movePointer(Point dwData) {
        try {
            // Only the coordinates cross into native code, not the Point object, so the Point is
            // not retained by this call.
            return JNI_movePointer(dwData.x, dwData.y);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * ポインタ位置を示す情報を設定する.
     * @see  jp.co.welrirel.android.xmdf.PointerController
     * #pressPointer(Point)
     */
    public boolean pressPointer(Point dwData) {
        try {
            // Press takes the same x and y split as move and release.
            return JNI_pressPointer(dwData.x, dwData.y);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * ポインタを離す.
     * @see jp.co.welrirel.android.xmdf.PointerController#releasePointer(Point)
     */
    public EventExecInfo releasePointer(Point dwData) {
        try {
            // The EventExecInfo comes from native code and carries the pointer information for
            // this release.
            return JNI_releasePointer(dwData.x, dwData.y);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * フォーカスを設定する.
     * @see  jp.co.welrirel.android.xmdf.PointerController
     * #setFocus(Point)
     */
    public boolean setFocus(Point dwData) {
        try {
            return JNI_setFocus(dwData.x, dwData.y);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * The native signatures below take plain ints instead of Point, which is why each wrapper
     * unpacks the coordinates first.
     */
    private native void JNI_changePenKeyStatus(boolean penFlg);

    /**
     * Backs changeSelectRange despite the different name. JNI binds by this exact Java name, so it
     * must match the native export.
     */
    private native boolean JNI_changeCharSelRange(int x, int y, int arg);

    private native boolean JNI_getPenKeyStatus();

    private native PointerStatusInfo JNI_getPointerStatus(int x, int y);

    private native boolean JNI_movePointer(int x, int y);

    private native boolean JNI_pressPointer(int x, int y);

    private native EventExecInfo JNI_releasePointer(int x, int y);

    private native boolean JNI_setFocus(int x, int y);

}
