package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Reading a flow book: page keys turn the engine's page and the new page is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
public class ViewerReadingTest {

    private Application app;
    private XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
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
    }

    /** Bounded: at most 300 main-looper tasks, with short pauses for the engine's threads (a self-reposting message cannot spin it). */
    private void run() throws Exception {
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
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
        return (XMDFView) viewer.mContentView;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A key released on the surface as its key listener (KeyHandler) receives it. */
    private boolean press(XMDFView view, int keyCode) throws Exception {
        android.view.View.OnKeyListener keys = (android.view.View.OnKeyListener) field(view, "keyListener");
        long t = SystemClock.uptimeMillis();
        keys.onKey(view, keyCode, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
        boolean consumed = keys.onKey(view, keyCode, new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, keyCode, 0));
        run();
        return consumed;
    }

    /** Job 3: a page key runs the page effect, the engine turns to the next page, and it is drawn. */
    @Test
    public void aPageKeyTurnsThePage() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        assertEquals(0, engine.getCurrentRate());
        XmdfUIActivityTest.SizedSurface.frame = null;
        // KeyHandler swaps left and right, so the left key is the forward page key here
        assertTrue(press(view, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(String.valueOf(engine.getCurrentRate()), engine.getCurrentRate() > 0);
        assertTrue(engine.getCurrentCellNumber() > 1);
        assertTrue(XmdfUIActivityTest.SizedSurface.frame != null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
