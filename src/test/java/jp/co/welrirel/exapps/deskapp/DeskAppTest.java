package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.stubs.gl.RecordingGL;

/** DeskApp, the program's start, built with the launcher intent as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeskAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
    }

    private ActivityController<DeskApp> launch(Intent extra) {
        Intent intent = extra != null ? extra : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, DeskApp.class.getName());
        return Robolectric.buildActivity(DeskApp.class, intent).setup();
    }

    /** The GL host's part: a surface and one frame on a recording GL. */
    static void hostGl(DeskApp desk) throws Exception {
        Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(desk.mRenderView);
        javax.microedition.khronos.opengles.GL11 gl = RecordingGL.create(new RecordingGL());
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 480, 744);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void probe() throws Exception {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        DeskApp desk = launch(null).get();
        System.out.println("started " + shadowOf(app).getNextStartedActivity() + " view " + desk.mRenderView);
        hostGl(desk);
        for (int i = 0; i < 20; i++) { idle(300); Thread.sleep(50); }
        System.out.println("dialogs " + ShadowDialog.getShownDialogs());
        System.out.println("timeToLoad " + desk.mIsTimeToLoadData + " regSd " + desk.mIsRegSdCard + " ready " + desk.mRenderView.isSurfaceReady() + " createOver " + desk.mIsCreateOver);
    }
}
