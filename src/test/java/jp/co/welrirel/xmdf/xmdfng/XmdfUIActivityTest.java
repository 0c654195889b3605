/*
 * Opens a 200-line plain-text book in XmdfUIActivity under Robolectric and checks three outcomes:
 * the first page is drawn to the surface, Back finishes the viewer without a dialog, and USB
 * debugging stops the open with its error dialog. Setup gives a mounted storage with free space,
 * debugging off, and the book file registered as content T1. SizedSurface stands in for the
 * surface holder, so the engine's drawing lands in a bitmap the tests can check;
 * ViewerSettingsTest uses the same shadow through its @Config.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Viewer job 1: XmdfUIActivity as ViewWrapperActivity forwards a text book to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
public class XmdfUIActivityTest {

    /**
     * Plays the display's surface for SurfaceViews (Robolectric's holder has no frame and no
     * canvas): the frame is the view's size and each locked canvas draws into {@link #frame}.
     */
    @Implements(SurfaceView.class)
    public static class SizedSurface extends ShadowSurfaceView {
        /**
         * Static, so it keeps its value across tests; setUp clears it. Null means no canvas was
         * locked since then.
         */
        static Bitmap frame;
        /**
         * Robolectric injects the SurfaceView being shadowed; its current size drives the frame
         * and the bitmap.
         */
        @RealObject
        SurfaceView view;
        /**
         * Cached so that every getHolder call returns the same proxy, and callbacks added through
         * it all reach one underlying holder.
         */
        SurfaceHolder holder;

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            if (holder == null) {
                final SurfaceHolder fake = super.getHolder();
                // A dynamic proxy implements SurfaceHolder by method name: three methods are
                // answered here and every other call goes to Robolectric's own holder.
                holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                            if (method.getName().equals("getSurfaceFrame")) {
                                // The frame is the view's bounds at the moment of the call, e.g.
                                // Rect(0, 0, 480, 800) for a 480×800 view.
                                return new Rect(0, 0, view.getWidth(), view.getHeight());
                            } else if (method.getName().equals("lockCanvas")) {
                                // Math.max(1, …) is needed because createBitmap rejects a zero
                                // width or height, which a view that is not laid out yet would
                                // have. Each lock makes a new bitmap, so frame holds the last one
                                // drawn.
                                frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                                        Bitmap.Config.ARGB_8888);
                                return new Canvas(frame);
                            } else if (method.getName().equals("unlockCanvasAndPost")) {
                                // Nothing is posted; the drawn pixels stay in frame.
                                return null;
                            }
                            // Calls such as addCallback reach Robolectric's holder unchanged.
                            return method.invoke(fake, args);
                        });
            }
            return holder;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cleared so that a frame from an earlier test cannot satisfy this test's check or break
        // the null check in the USB test.
        SizedSurface.frame = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        // Must be 0 here; the USB debugging test sets 1 before opening to get the error path.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T1.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 200; i++) {
            out.write(("Line " + i + " of a plain book.\n").getBytes("UTF-8"));
        }
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T1'");
        v.put("title", "'Text book'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    private XmdfUIActivity viewer;

    /**
     * About 2 s of looper time in 200 ms steps, with 30 ms real-time sleeps so that background
     * work can post back between steps.
     */
    private void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** The forwarded intent of ViewWrapperActivity (XmdfIntents.createViewerIntent). */
    private void open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T1").putExtra("MarkerID", "");
        // setup() takes the activity through create, start and resume, which starts the book's
        // opening.
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
    }

    @Test
    public void aTextBookOpensAndItsFirstPageDraws() throws Exception {
        open();
        // A text book must be shown in an XMDFView, and with no dialog.
        assertTrue(viewer.mContentView instanceof jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(0, viewer.mContentView.getCurrentPosition().getPage());
        // the engine's first page reached the surface's canvas
        assertNotNull(SizedSurface.frame);
    }

    @Test
    public void backClosesTheViewer() throws Exception {
        open();
        // run() after Back lets the queued closing work finish before finishing is checked.
        viewer.onBackPressed();
        run();
        assertTrue(viewer.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void usbDebuggingOnStopsTheOpenWithItsDialog() throws Exception {
        // Set before open() so that the check made during the open sees debugging on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        open();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // error 79009 of the viewer's message table
        assertEquals("Turn off USB debugging to read books.", String.valueOf(shadowOf(dialog).getMessage()));
        // no page reached the surface
        assertNull(SizedSurface.frame);
    }
}
