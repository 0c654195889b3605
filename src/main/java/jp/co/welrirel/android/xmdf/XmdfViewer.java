/*
 * Abstract base for a book viewer wrapping the native XMDF engine: most public methods forward to
 * a private JNI_ method and rethrow whatever it raises unchanged. The protected heapPtr, 0 until a
 * subclass assigns it, is copied into each controller, the image decoder and the timer when they
 * are created or attached. The drawing object, decoder, timer and listeners are first stored by
 * plain setters and handed to native code together only when a subclass calls setActiveObject, so
 * those setters must run first. Controllers are created lazily and cached.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

public abstract class XmdfViewer {
	/** J2NIオブジェクトを管理するヒープポインタ */
	protected int heapPtr = 0;

	
    /** 未オープン状態 */
    public static final int STATUS_NOT_OPEN = 0;

    /** オープン済み状態 */
    public static final int STATUS_OPENED = 1;

    /** 検索結果一覧表示状態 */
    public static final int STATUS_SEARCH_RESULT = 2;

    /** 索引表示状態 */
    public static final int STATUS_INDEX = 3;

    /** ブック情報表示状態 */
    public static final int STATUS_BOOKINFO = 4;

    /** kFMP再生画面状態 */
    public static final int STATUS_MOVIE = 5;

    /** 文字選択状態 */
    public static final int STATUS_CHAR_SELECT = 6;

    /** マーキング選択状態 */
    public static final int STATUS_MARK_SELECT = 7;

    /** マスキング既存マスク選択状態 */
    public static final int STATUS_MASK_SELECT = 8;

    /** 図形マーキング消去フラグの選択状態 */
    public static final int STATUS_MARK_CLEAR_SELECT = 9;

    /** マスキング消去フラグの選択状態 */
    public static final int STATUS_MASK_CLEAR_SELECT = 10;

    /** 本文検索状態 */
    public static final int STATUS_SEARCH_BODY = 11;

    /** 辞書再生中状態 */
    public static final int STATUS_COMIC_PAGEVIEW = 13;

    /** 全体検索中状態 */
    public static final int STATUS_SEARCH_ALL = 14;
    
    /** @body,@search以外のフロー画像取り出し指定 */
    /** bodyフローの画像 */
    public static final int DISPLAY_FLOW_BODY = 0x0001;
    /** searchフローの画像(不使用) */
    public static final int DISPLAY_FLOW_SEARCH = 0x0002;
    /** 本文中にある挿絵フローの画像(不使用) */
    public static final int DISPLAY_FLOW_COMIC = 0x0004;
    /** 単語帳内の画像(不使用) */
    public static final int DISPLAY_FLOW_WORD = 0x0020;
   	/** 辞書指定形態 */
    /** 辞書画像のみ */
    public static final int DISPLAY_BOOK_COMIC_ONLY = 0x0008;
    /** 辞書含む */
    public static final int DISPLAY_BOOK_COMIC_INCLUDED = 0x0010;
    /** 単語帳画像含む(不使用) */
    public static final int DISPLAY_BOOK_WORD_INCLUDED = 0x0040;
    
    /** XMDFシステムは稼動していない */
    public static final int ACTIVE_STATUS_NOT_ACTIVE = 0x0000;
    /** WaveやVibration、Led、BackLightが稼動している */
    public static final int ACTIVE_STATUS_MEDIA_BUSY = 0x0001;
    /** JPEGやPNG、PMF等のデコード中の状態 */
    public static final int ACTIVE_STATUS_IMAGE_DECODING = 0x0002;
    /** MMFの解析中の状態 */
    public static final int ACTIVE_STATUS_PREFETCH_BUSY = 0x0004;
    /** EXWファイル再生中の状態 */
    public static final int ACTIVE_STATUS_COMIC_SCROLL = 0x0008;
    /** EXWエフェクト再生中の状態 */
    public static final int ACTIVE_STATUS_COMIC_EFFECT = 0x0010;
    /** EXWバイブレーション再生中の状態 */
    public static final int ACTIVE_STATUS_COMIC_DISPVIB = 0x0020;
    /** 挿絵途中オープン待ち */
    public static final int ACTIVE_STATUS_COMIC_WAITDCIMG = 0x0040;
    
    
    
    /**
     * Controller caches, null until the matching getter first runs; each is built once with the
     * heapPtr of that moment and never replaced.
     */
    private KeyController keyController = null;

    private PointerController PointerController = null;

    private PageController pageController = null;

    private SoundController soundController = null;

    /**
     * These listener, draw, decoder and timer fields are read only by setActiveObject, which
     * passes their current values to native code in one call.
     */
    private KeyControlListener cKeyControl = null;

    private CloseRequestListener cCloseListener = null;

    private IndicatorEventListener cIndicatorEventListener = null;

    private ImageUpdateListener cImageUpdate = null;

    /**
     * Protected so subclasses can use the drawing object directly; it stays null until
     * setDrawClass is called.
     */
    protected XmdfDraw cDraw = null;

    private XmdfImageDecoder cXmdfUtil = null;

    private XmdfTimer cXmdfTimer = null;

    static {
        // Runs once at class initialization, so it completes before any JNI_ method of this class
        // can be invoked.
        LoadLibraryHelper.xmdfLoadLibrary();
    };

    /**
     * Only subclasses construct viewers; heapPtr remains 0 until the subclass sets it, and any
     * controller, decoder or timer attached before then receives 0.
     */
    protected XmdfViewer() {
    };

    private native int JNI_getActiveContentsInfo();

    private native int JNI_getActiveStatus();

    private native FontInfo JNI_getFontInfo();

    private native ScrollBarInfo JNI_getScrollBarInfo();

    private native SimpleBookInfo JNI_getSimpleBookInfo(String fileName);

    private native int JNI_getStatus();

    private native Rect JNI_getWindowRect();

    private native void JNI_interrupt();

    private native void JNI_pause();

    private native boolean JNI_pauseCheck();

    private native void JNI_redraw();

    private native void JNI_resume();

    /**
     * The native side receives these arguments by position, so changing their order or types means
     * changing the native method's signature as well.
     */
    private native void JNI_setActiveObject(XmdfDraw xdraw, XmdfImageDecoder xmdfUtil, 
    		XmdfTimer xmdfTimer, ImageUpdateListener imageUpdateListener, VibrationRequestListener vibrationListener, 
    		MediaUpdateListener mediaUpdateListener, KeyControlListener keyControlListener, IndicatorEventListener indicatorEventListener, 
    		CloseRequestListener closeRequestListener, BackLightRequestListener backLightListener, MediaControlCommandListener mediaControlListener, 
    		ScrollUpdateListener scrollUpdateListener, String logger);

    private native void JNI_setFontInfo(FontInfo fontInfo);

    /**
     * Sends the font settings and the window rectangle in a single native call instead of separate
     * setFontInfo and setWindowRect calls.
     */
    public void SetFontWindowRect(FontInfo fontInfo, Rect rc)
    {
		try { 
			this.JNI_setFontWindowRect(fontInfo, rc);		
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private native void JNI_setFontWindowRect(FontInfo fontInfo, Rect rc);

    private native void JNI_setOutputImage(Canvas canvas);

    private native void JNI_setWindowRect(Rect rect);

    private native void JNI_stopDecodeImage();

    /**
     * Subclasses define teardown; nothing in this class resets the cached controllers or the
     * stored listeners.
     */
    public abstract void destroy();

    /**
     * コンテンツが有効フローに与えらた情報値の取得
     * 
     * @return コンテンツが有効フローに与えられている情報値
     */
    public int getActiveContentsInfo() {
        // As in the other wrappers, the catch only rethrows, so native exceptions reach the caller
        // unchanged.
        try {
            return JNI_getActiveContentsInfo();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public int getActiveStatus() {
        try {
            return JNI_getActiveStatus();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * フォント情報の取得
     * 
     * @return フォント情報
     */
    public FontInfo getFontInfo() {
        try {
            return JNI_getFontInfo();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns the current value, which can differ from the copy held by controllers, decoder or
     * timer attached earlier.
     */
    public int getHeapPtr() {
        return heapPtr;
    }

    /**
     * The first call builds the controller with heapPtr as it is then; later calls return the same
     * object even if heapPtr has changed since, because the int was passed by value.
     */
    public KeyController getKeyController() {
        try {
            if (keyController == null) {
                keyController = new KeyControllerImpl(heapPtr);
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return keyController;
    }

    /**
     * Same lazy, cached pattern as getKeyController.
     */
    public PageController getPageController() {
        try {
            if (pageController == null) {
                pageController = new PageControllerImpl(heapPtr);
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return pageController;
    }

    public PointerController getPointerController() {
        try {
            if (PointerController == null) {
                PointerController = new PointerControllerImpl(heapPtr);
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return PointerController;
    }

    /**
     * スクロールバーの情報を返します。<br>
     * 
     * @return スクロールバーの情報
     * @see ScrollBarInfo
     */
    public ScrollBarInfo getScrollBarInfo() {
        try {
            return JNI_getScrollBarInfo();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * フルパスを指定してブックフォーマットを指定するブック情報一覧を取得します。
     * 
     * @param name
     *            フルパス。
     * @return {@link SimpleBookInfo}クラスのインスタンス
     */
    public SimpleBookInfo getSimpleBookInfo(String name) {
        // name is a full file path; the native call returns the SimpleBookInfo, and
        // IllegalArgumentException or any other RuntimeException it throws propagates as is.
        try {
            return JNI_getSimpleBookInfo(name);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 音制御インスタンスの取得（初回呼び出し時に生成）
     * 
     * @return 音制御インスタンス
     */
    public SoundController getSoundController() {
        // Created on first call with the current heapPtr and reused afterwards, so all callers
        // share one SoundControllerImpl.
        try {
            if (soundController == null) {
                soundController = new SoundControllerImpl(heapPtr);
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return soundController;
    }

    /**
     * 本の画面上状態を取得
     * 
     * @return 本の状態
     */
    public int getStatus() {
        try {
            return JNI_getStatus();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public Rect getWindowRect() {
        try {
            return JNI_getWindowRect();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 処理の中断
     */
    public void interrupt() {
        try {
            JNI_interrupt();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void pause() {
        try {
            JNI_pause();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public boolean pauseCheck() {
        try {
            return JNI_pauseCheck();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 再描画
     */
    public void redraw() {
        try {
            JNI_redraw();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 再開
     */
    public void resume() {
        try {
        	JNI_resume();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Reads the stored draw object, decoder, timer and the image-update, key-control, indicator
     * and close-request listeners at call time, null ones included, and passes them with the five
     * listeners given here in one native call; values set afterwards are not passed on until this
     * method runs again.
     */
    protected void setActiveObject(VibrationRequestListener vibrationListener, MediaUpdateListener mediaUpdateListener, 
    		BackLightRequestListener backLightListener, MediaControlCommandListener mediaControlListener, ScrollUpdateListener scrollUpdateListener, String mediaFileDir) {
        try {
            JNI_setActiveObject(this.cDraw, this.cXmdfUtil, this.cXmdfTimer, this.cImageUpdate, 
            		vibrationListener, mediaUpdateListener, this.cKeyControl, this.cIndicatorEventListener, 
            		this.cCloseListener, backLightListener, mediaControlListener, scrollUpdateListener, mediaFileDir);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Only stores the listener; it reaches native code on the next setActiveObject call, as do the
     * other listener setters and setDrawClass.
     */
    public void setCloseRequestListener(CloseRequestListener listener) {
        this.cCloseListener = listener;
    }

    public void setDrawClass(XmdfDraw xdraw) {
        this.cDraw = xdraw;
    }

    public void setFontInfo(FontInfo fontInfo) {
        try {
            JNI_setFontInfo(fontInfo);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void setImageUpdateListener(ImageUpdateListener listener) {
        this.cImageUpdate = listener;
    }

    public void setIndicatorEventListener(IndicatorEventListener listener) {
        this.cIndicatorEventListener = listener;
    }

    public void setKeyControlListener(KeyControlListener listener) {
        this.cKeyControl = listener;
    }

    /**
     * Hands the Canvas to native code as the output target; this class keeps no reference to it.
     */
    public void setOutputImage(Canvas canvas) {
        try {
            JNI_setOutputImage(canvas);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * getWindowRect reads the rectangle back from native code, not from a Java field.
     */
    public void setWindowRect(Rect rc) {
        try {
            JNI_setWindowRect(rc);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Must also run before setActiveObject, which passes cXmdfUtil to native code.
     */
    public void setXmdfImageDecoder(XmdfImageDecoder decoder) {
        this.cXmdfUtil = decoder;
        // Throws NullPointerException when decoder is null, after the field has already been assigned.
        // heapPtr is copied now, so it must be set before this call.
        this.cXmdfUtil.setHeapPtr(this.heapPtr);
    }

    /**
     * Same contract as setXmdfImageDecoder: heapPtr is handed to the timer now, a null timer
     * throws NullPointerException after the field is set, and the call must precede
     * setActiveObject.
     */
    public void setXmdfTimer(XmdfTimer timer) {
        this.cXmdfTimer = timer;
        this.cXmdfTimer.setHeapPtr(this.heapPtr);
    }

    /**
     * Forwards to native code; IllegalStateException and other runtime exceptions propagate
     * unchanged.
     */
    public void stopDecodeImage() {
        try {
            JNI_stopDecodeImage();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }
}
