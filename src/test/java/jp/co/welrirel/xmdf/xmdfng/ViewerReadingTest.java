package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.SoundId;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Reading a flow book: page keys turn the engine's page and the new page is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {XmdfUIActivityTest.SizedSurface.class, ViewerReadingTest.CountingCanvas.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class ViewerReadingTest {

    /** Counts the bitmaps drawn, each then drawn as the real canvas draws it. */
    @Implements(value = Canvas.class, callNativeMethodsByDefault = true)
    public static class CountingCanvas extends ShadowNativeCanvas {
        static int drawn;
        @RealObject
        Canvas canvas;

        @Implementation
        protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn++;
            reflector(CanvasDraw.class, canvas).drawBitmap(bitmap, left, top, paint);
        }
    }

    @ForType(Canvas.class)
    interface CanvasDraw {
        @Direct
        void drawBitmap(Bitmap bitmap, float left, float top, Paint paint);
    }

    private Application app;
    /** The viewer last opened. */
    private static XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        app = writePlainBook();
        // the key's 200 ms window is static and the clock starts again in each test
        Field lastKey = ViewerUtil.class.getDeclaredField("sLatsTouchFinishedTime");
        lastKey.setAccessible(true);
        lastKey.setLong(null, 0L);
        // the viewer's settings are static: read them again from this test's store, as after the viewer went to the background
        SettingsManager.reset();
    }

    /** Mounted storage, USB debugging off, and the 200-line plain-text book T1 in the library (also used by FontSizeTest). */
    static Application writePlainBook() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("Line ").append(i).append(" of a plain book.\n");
        }
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T1.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T1'");
        v.put("title", "'Book T1'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        return app;
    }

    /** Bounded: at most 300 main-looper tasks, with short pauses for the engine's threads (a self-reposting message cannot spin it). */
    static void run() throws Exception {
        for (int i = 0; i < 300; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private XMDFView open() throws Exception {
        return open(app);
    }

    /** The viewer started with T1's ContentID as DeskApp starts it. */
    static XMDFView open(Application app) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
        return (XMDFView) viewer.mContentView;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A page key pressed and released on the viewer's window, then the engine's threads run. */
    private void press(int keyCode) throws Exception {
        ViewerJobsTest.key(viewer, keyCode);
        run();
    }

    /** A finger dragged across the middle of the page, through the page's window. */
    private void swipe(XMDFView view, float fromX, float toX) throws Exception {
        ViewerJobsTest.touch((View) field(field(view, "uiBase"), "mXmdfSurface"), fromX, view.getHeight() / 2f, toX, 50);
        run();
    }

    /** Job 3: a page key runs the page effect, the engine turns to the next page, and it is drawn. */
    @Test
    public void aPageKeyTurnsThePage() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        assertEquals(0, engine.getCurrentRate());
        XmdfUIActivityTest.SizedSurface.frame = null;
        // the right key is the forward page key of this book (binding 1)
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(String.valueOf(engine.getCurrentRate()), engine.getCurrentRate() > 0);
        assertTrue(engine.getCurrentCellNumber() > 1);
        assertTrue(XmdfUIActivityTest.SizedSurface.frame != null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Job 3: a finger dragged to the right turns this book (binding 1) forward: the turn host takes the drag and the effect turns the engine's page. */
    @Test
    public void aSwipeTurnsThePage() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        swipe(view, 40, 260);
        assertTrue(String.valueOf(engine.getCurrentRate()), engine.getCurrentRate() > 0);
        assertTrue(engine.getCurrentCellNumber() > 1);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Job 3: the other page key and a drag the other way each go back a page. */
    @Test
    public void theOtherKeyAndSwipeTurnBack() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        int second = engine.getCurrentCellNumber();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        int first = engine.getCurrentCellNumber();
        assertTrue(first + " < " + second, first > 1 && first < second);
        swipe(view, 260, 40);
        assertEquals(1, engine.getCurrentCellNumber());
        assertEquals(0, engine.getCurrentRate());
    }

    /** Job 3: slide and curl as the page effect screen saves them (PageEfficacy: 2, 3); a page key animates the turn to its end. */
    @Test
    public void theEffectChosenInSettingsAnimatesTheTurn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (int effect = 2; effect <= 3; effect++) {
            assertTrue(new BookViewSetting(app).setPageEffect(effect));
            SettingsManager.reset();
            XMDFView view = open();
            XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
            CountingCanvas.drawn = 0;
            SoundPlayer.stop(); // no sound left from an earlier turn
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(String.valueOf(engine.getCurrentRate()), engine.getCurrentRate() > 0);
            // the frames of the slide or curl were drawn (a turn without effect draws the new page once)
            assertTrue(effect + ": " + CountingCanvas.drawn, CountingCanvas.drawn > 5);
            // the effect ran to its end: it is idle again
            assertEquals(1, ((RenderCallback) field(view, "effectView")).getEffectState());
            // and its sound plays from the app's raw resource
            Field sound = SoundPlayer.class.getDeclaredField("currentSound");
            Field player = SoundPlayer.class.getDeclaredField("mediaPlayer");
            sound.setAccessible(true);
            player.setAccessible(true);
            assertEquals(effect == 2 ? SoundId.PAGE_SLIDE : SoundId.PAGE_CURL, sound.getInt(null));
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(null)).getState());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
