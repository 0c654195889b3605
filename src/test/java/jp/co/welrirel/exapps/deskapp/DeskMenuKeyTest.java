package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.stubs.gl.RecordingGL;

/**
 * Desk-shell job 9 from the running desk: keys go to the activity's window as Android sends them,
 * and reach the card stack through DeskGLView, the renderer's parts and the tab carousel. A
 * two-finger pinch on the cards first (zoom start and end, events 3 true/false) must leave the
 * carousel taking keys.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskMenuKeyTest {

    private DeskApp desk;
    private GLSurfaceView.Renderer renderer;
    private GL11 gl;

    @Test
    public void menuKeyAfterAPinchOpensTheCardMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("limit_date", "'2999/01/01 00:00:00'");
        book.put("lastsub_date", "'2026/01/01 00:00:00'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        // The card stack (tab 3) was the open tab when the desk was left.
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit().putInt("openTapId", 2).commit();
        // Behind the device and login checks: a listed model with an activated account.
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, DeskApp.class.getName());
        desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();
        renderer = (GLSurfaceView.Renderer) DeskAppTest.field(desk.mRenderView, "mRenderer");
        gl = RecordingGL.create(new RecordingGL());
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 744);
        long until = System.currentTimeMillis() + 20000;
        while ((desk.getAllDisable() || DeskAppTest.shelf(desk, 2).getSize() == 0) && System.currentTimeMillis() < until) {
            frames(2);
        }
        frames(15);
        assertTrue(desk.mRenderView.hasFocus());

        // A pinch on the cards, then D-pad focus on the first card and MENU.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 1);
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(t, MotionEvent.ACTION_UP, 1);
        frames(15);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);

        OverlayView overlay = (OverlayView) DeskAppTest.field(DeskAppTest.field(desk.mRenderView, "mShelf"), "toolbar");
        assertEquals(OverlayView.STATE_1, overlay.getState());
        // The card's option menu is on screen, in its own window over the desk.
        View menu = (View) DeskAppTest.field(DeskAppTest.field(overlay, "optionMenu"), "decorView");
        assertTrue(menu.isAttachedToWindow());
    }

    private void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            renderer.onDrawFrame(gl);
        }
    }

    /** Fingers at (200,300) and (280,380), through the activity's window to the GL view. */
    private void touch(long downTime, int action, int fingers) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + 80 * i;
            at[i].y = 300 + 80 * i;
        }
        desk.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Down and up through the activity's window to the focused view, then the frames between. */
    private void key(int code) throws Exception {
        long t = SystemClock.uptimeMillis();
        desk.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        desk.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        frames(10);
    }
}
