/*
 * Robolectric tests that set up the engine core and an XmdfUIBase over an image-mode XmdfDrawView,
 * then open a one-line text file as a book. They exercise what the engine calls back into: the
 * image decoder, the timer, the hanging-character check, the backlight blink and the static JNI
 * device checks. tearDown destroys the engine by force so the next initializeAll starts clean.
 * Asynchronous results are awaited by sleeping and idling the main looper in turns.
 */
package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.android.xmdf.BackLightRequestInfo;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11, 12 and 14: what the engine asks of the device, its decoder and timer, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {

    private Application app;

    private XmdfUIBase ui;

    /**
     * Counts calls of the update-indicator listener, and the timer test compares the count before
     * and after.
     */
    private int refreshed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsManager.initialize(app);
        // The content type is given the plain-text MIME constant before the book opens.
        ContentType.getInstance().setFileName(ContentType.MIME_PLAIN_TEXT);
        XmdfAppManager.initializeAll(4 * 1024 * 1024, 0);
        XmdfDrawView view = new XmdfDrawView(app);
        // Robolectric's surface has no frame; the image view shows the pages instead
        view.setImageViewMode(true);
        ui = new XmdfUIBase(view, null);
        ui.initializeXmdfCore();
        ui.setUpdateIndicatorListener(() -> refreshed++);
        File f = new File(app.getFilesDir(), "t.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("one short page\n".getBytes("UTF-8"));
        out.close();
        FontInfo font = new FontInfo();
        font.setBaseFontSize(24);
        ui.bookOpen(f.getPath(), null, null, null, font, new Rect(0, 0, 480, 800), 0);
    }

    @After
    public void tearDown() {
        XmdfAppManager.destroyAllByForce();
    }

    /**
     * Polls up to 100 rounds 20 ms apart, about two seconds, idling the main looper each round so
     * posted callbacks run. It returns early once done[0] is set and never fails by itself, so
     * callers assert afterwards.
     */
    private void runMainUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDecodedImageGoesBackToTheEngineAndEndsTheWait() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final boolean[] done = new boolean[1];
        ui.mXmdfImageDecoder.setOnDecodeEndListener(() -> done[0] = true);

        // The call must return 0 at once, and the decode finishes later, when the listener sets
        // done.
        assertEquals(0, ui.mXmdfImageDecoder.AsyncDecodeImage(png.toByteArray(), png.size()));
        runMainUntil(done);
        assertTrue(done[0]);
    }

    @Test
    public void aTimerThatFallsDueRedrawsThePage() throws Exception {
        // The timer posts through the UI base's handler and runs against the opened book's heap.
        // The test waits up to 100 rounds for a redraw, as runMainUntil does.
        XmdfTimer timer = new XmdfTimer(ui.mHandler, null);
        timer.setHeapPtr(ui.mBookView.getHeapPtr());
        int before = refreshed;
        timer.setTimer(1, 10);
        for (int i = 0; i < 100 && refreshed == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one redraw is expected, and the timer is killed afterwards so it does not fire
        // into the next test.
        assertEquals(before + 1, refreshed);
        timer.killTimer();
    }

    @Test
    public void aHangingCharInATallLineOfSmallTextIsNotHeldBackByTheCounter() {
        // text below the block counter's size shows no counter, however tall its line
        int block = FontInfoManager.getDefaultFontSizeMin(app);
        // The size argument is one below FontInfoManager's minimum and the line argument twice it,
        // and hanging must still be allowed for 'A'.
        assertTrue(ui.mXmdfSurfaceView.isEnableHanging(block - 1, false, true, false, 'A', '\0',
                false, 0, 0, false, block * 2, false, 1, block - 1, null));
    }

    @Test
    public void theBacklightBlinksThenComesBackAsItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window starts at brightness 0.5 with automatic mode on, which is the state the blink
        // must restore.
        params.screenBrightness = 0.5f;
        ContentResolver cr = activity.getContentResolver();
        Settings.System.putInt(cr, BackLightListenerImpl.MODE_KEY, BackLightListenerImpl.MODE_AUTO);
        BackLightListenerImpl light = new BackLightListenerImpl(window, params, ui.mHandler, null);

        light.start(100, 50, 2, new BackLightRequestInfo());
        // start switches the system mode to manual at once. After one idle the window is at 1.0,
        // and after one second of looper time both 0.5 and automatic mode are back.
        assertEquals(BackLightListenerImpl.MODE_MANUAL, Settings.System.getInt(cr, BackLightListenerImpl.MODE_KEY, -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, window.getAttributes().screenBrightness, 0.0f);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0.5f, window.getAttributes().screenBrightness, 0.0f);
        assertEquals(BackLightListenerImpl.MODE_AUTO, Settings.System.getInt(cr, BackLightListenerImpl.MODE_KEY, -1));
    }

    @Test
    public void usbDebuggingAndLibraryInitChecksStayInForce() {
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        // JNI_checkUD follows the ADB_ENABLED global setting: 1 gives CHECK_UD_ON and 0 gives
        // CHECK_UD_OFF.
        assertEquals(BookView.CHECK_UD_ON, BookView.JNI_checkUD(cr, app.getApplicationInfo()));
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 0);
        assertEquals(BookView.CHECK_UD_OFF, BookView.JNI_checkUD(cr, app.getApplicationInfo()));
        // JNI_setSI returns 0 with a real resolver and application info, and a non-zero value when
        // both are null.
        assertEquals(0, BookView.JNI_setSI(app, cr, app.getApplicationInfo()));
        assertTrue(BookView.JNI_setSI(app, null, null) != 0);
    }
}
