/*
 * Loads the xmdf_k native library and remembers that it did so, and also provides a warm-up
 * routine that touches many reader classes ahead of real use. The controller classes each call
 * xmdfLoadLibrary from their static initializers, and the static flag lets later calls skip the
 * load. preLoadClasses builds throwaway objects, mostly with null arguments, and initializes and
 * then destroys the app manager and the core. It then runs sample content and bookmark queries,
 * resets settings and requests garbage collection. Its order matters: settings and font info are
 * set up before the font info reaches XMDFView and before the core is initialized.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;

import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfLayout;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.xmdf.xmdfng.BaseWebView;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeViewManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfCharSelectView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.PageZoomEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.PaletteColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.TouchController;

/**
 * Loader.
 * JNIライブラリ群のLoadを行う.
 *
 */
public class LoadLibraryHelper {

    /** デフォルトフォントファイル名. */
    private static final String DEF_FONT_FILENAME = "/system/fonts/DNP12AJ-MP.TTF";
    
    /** デバッグ出力用タグ. */
    private static final String TAG = "XmdfNg LoadLibraryHelper:";
    
    /** ライブラリ(libxmdf_k.so)ロード済みか否かのフラグ. */
    private static boolean libxmdfLoaded = false;

    /** ヒープサイズ. */
    private static final int HEAP_SIZE = 4 * 1024 * 1024;

    /**
     * コンストラクタ.
     */
    public LoadLibraryHelper() {
        super();
    }

    /** デバッグ出力フラグ. */
    private static boolean DEBUG = false;

    /**
     * クラスのプリロード.
     * @param context コンテキスト
     */
    public static void preLoadClasses(Context context) {
        // DEBUG starts false and is private, and nothing in this class sets it, so these log
        // branches are skipped as written.
        if (DEBUG) {
            Logger.verbose(TAG + "new XmdfUIActivity");
        }
        // The instance is discarded. Creating it forces the class to load and its static
        // initializers to run.
        new XmdfUIActivity();
        
        if (DEBUG) {
            Logger.verbose(TAG + "XmdfApp.initializeAll");
        }
        // HEAP_SIZE is 4 * 1024 * 1024 = 4,194,304. The model group index comes from DeviceCompat
        // for this context. This call must come before initializeXmdfCore below, and destroyAll
        // undoes it.
        XmdfAppManager.initializeAll(HEAP_SIZE, DeviceCompat.
                getModelGroupIndex(context));
        
        if (DEBUG) {
            Logger.verbose(TAG + "new XmdfSurface");
        }
        // Kept in a local because XmdfUIBase needs this surface when the core is initialized.
        XmdfDrawView surface =  new XmdfDrawView(context.
                        getApplicationContext());
        
        new XmdfTimer(null, null);
        new XmdfImageDecoder(null, null);
        new BackLightListenerImpl(null, null, null, null);
        
        if (DEBUG) {
            Logger.verbose(TAG + "ViewerSetting.Initialize");

        }
        // Settings are initialized here and reset again near the end of this method.
        SettingsManager.initialize(context.getApplicationContext());
                
        XmdfFontInfo.init(context.getApplicationContext());

        // The package's own FontInfo is given to XMDFView after XmdfFontInfo.init has run.
        FontInfo info = new jp.co.welrirel.android.xmdf.FontInfo();
    	XMDFView.setFontInfoBase(info);
        XmdfLayout.init();

        // loadFontData has an empty body, so this call changes nothing.
        loadFontData(context, false);
        
        // The core is initialized on the throwaway surface, then destroyAll tears the app manager
        // down again.
        XmdfUIBase uibase = new XmdfUIBase(surface, null);
        uibase.initializeXmdfCore();
        XmdfAppManager.destroyAll();
        
        new BaseWebView(context.getApplicationContext());
        // The menu is released right after it is built, so no menu stays alive after warm-up.
        new MenuPresenter(context.getApplicationContext(), null, true).
            releaseMenu();
        new BookmarkManager(context.getApplicationContext());
        new TouchController(context.getApplicationContext(), null);
        // These queries use null, zero or a fixed name, and their results are dropped.
        BookmarkStore.queryBookmarks3(null, null, 0);
        ContentManager.getContentsList(null, 0);
        ContentManager.getContentByName(context.getApplicationContext(),
                "OTAMESHI");
        new LoupeViewManager(context);
        new XmdfCharSelectView(context.getApplicationContext());
        new PageZoomEffect(context.getApplicationContext());

        
        // Only IllegalArgumentException is caught here. Any other exception from building or
        // converting the BookMark propagates out of preLoadClasses.
        try {
            BookMark marks = new BookMark();
            marks.setFlowID(0L);
            Convert.bookMarkToString(marks);
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                Logger.debug(TAG + "BookMark did not create");
            }
        }
        
        // DictSearchManagerに対するプリロードを行う
        new DictSearchManager(context.getApplicationContext());
        new PaletteColorManager(context.getApplicationContext());
        SettingsManager.reset();
        // System.gc only requests a collection of the discarded warm-up objects. The JVM may
        // ignore it.
        System.gc();
    }

        /**
         * ライブラリロード.
         * XMDFライブラリをロードする。
         * 
         * 
         * @return 初めてのロードの場合、true、そうで無い場合、false を返す。
         */
        public static boolean xmdfLoadLibrary() {
            // The flag is set only after both loadLibrary and getVersionCode succeed. If either
            // throws, the flag stays false and the next call tries again. The method returns true
            // only on the call that performed the load.
            if (!libxmdfLoaded) {
                if (DEBUG) {
                    Logger.verbose(TAG + "Load xmdf library");
                }
                System.loadLibrary("xmdf_k");
                ManagerBridge.getVersionCode();
                libxmdfLoaded = true;
                return true;
            } else {
                return false;
            }
        }
        
    /**
     * フォントデータ登録処理. 何も行わない.
     * @param context コンテキスト
     * @param isReloadOnly リロードのみ
     */
    public static void loadFontData(Context context, boolean isReloadOnly) {
    }
}
