package jp.co.welrirel.exapps.updatedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;

/** Cloud job 15: the first start with an SND folder but no .nomedia marker rebuilds covers first. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDBTest {

    @Test
    public void firstStartScansThenRestartsTheDesk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File snd = sndFolderWithoutMarker(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, DeskApp.class.getName());
        DeskApp desk = Robolectric.buildActivity(DeskApp.class, launcher).setup().get();
        assertTrue(desk.isFinishing());
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDB.class.getName(), scan.getComponent().getClassName());

        Robolectric.buildActivity(UpdateDB.class, scan).setup();
        Intent back = nextStart(app, 100);
        assertEquals(DeskApp.class.getName(), back.getComponent().getClassName());
        assertEquals("on", back.getStringExtra("RegistDialog"));
        assertTrue(UpdateDB.isScanCompleted());
        assertTrue(new File(snd, ".nomedia").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(snd.getParent()));
    }

    /** The screen turned while the covers are rebuilt: one run, one desk start, and the new screen ends with it. */
    @Test
    public void aTurnDuringTheScanRunsItOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File snd = sndFolderWithoutMarker(app);

        Intent scan = new Intent(app, UpdateDB.class);
        ActivityController<UpdateDB> screen = Robolectric.buildActivity(UpdateDB.class, scan).setup();
        screen.recreate();
        Intent back = nextStart(app, 100);
        assertEquals(DeskApp.class.getName(), back.getComponent().getClassName());
        // no second run starts the desk again
        assertNull(nextStart(app, 40));
        assertTrue(screen.get().isFinishing());
    }

    /** The mounted card's SND folder, without the .nomedia marker that a finished scan leaves. */
    private static File sndFolderWithoutMarker(Application app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(false);
        Field f = UpdateDB.class.getDeclaredField("sndDir");
        f.setAccessible(true);
        File snd = new File((String) f.get(null));
        snd.mkdirs();
        new File(snd, ".nomedia").delete();
        return snd;
    }

    /** The next activity started while the worker runs, waiting up to tries times 100 ms; null if none. */
    private static Intent nextStart(Application app, int tries) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < tries && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }
}
