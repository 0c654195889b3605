package jp.co.welrirel.exapps.deskapp.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.ui.scene.texture.Image;
import jp.co.welrirel.util.DrawableIds;

/**
 * Desk-tabs job 2 and graphics jobs 1, 3 and 7 from the desk's start: the GL view that DeskApp
 * builds, hosted with the recording GL stand-in, loads the desk's meshes and textures on its
 * surface change (TabSprite, DeskResources), uploads them in the next frame, and each frame draws
 * the wallpaper, then the tab pages, then the overlay widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskFrameTest {

    @Test
    public void surfaceLoadsTheDeskTexturesAndAFrameDrawsWallpaperPagesAndOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        // Behind the device and login checks: a listed model with an activated account.
        SyncRig.plainDevice(app);
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book);
        // The third desk wallpaper is chosen.
        Settings.System.putInt(app.getContentResolver(), "wallpaper_index", 2);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, DeskApp.class.getName());
        DeskApp desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();

        // DeskGLView's PerspectiveRenderer, given a surface as GLSurfaceView would.
        Object view = field(desk, "mRenderView");
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(view, "mRenderer");
        RecordingGL recorder = new RecordingGL();
        GL11 gl = RecordingGL.create(recorder);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 744);
        DeskResources resources = (DeskResources) field(field(field(view, "mShelf"), "toolView"), "tabDataStore");
        assertFalse(recorder.calls("glBufferData").isEmpty());
        assertEquals(DrawableIds.deskWallpaper3, ((Image) resources.wallpaperTexture).getResourceId());
        assertEquals(Texture.STATE_PENDING, resources.wallpaperTexture.getState());

        recorder.clear();
        renderer.onDrawFrame(gl);
        assertTrue(resources.wallpaperTexture.isLoaded());
        assertTrue(resources.headerTexture.isLoaded() && resources.iconTextureR.isLoaded());
        assertTrue(DeskResources.footerTexture.isLoaded());
        // The highlight textures are made but upload only when first bound.
        assertEquals(Texture.STATE_NONE, resources.highlightTexture.getState());

        // Once the shelves have loaded, the wallpaper fills the screen at the back, the pages'
        // meshes follow, the overlay comes last.
        long until = System.currentTimeMillis() + 20000;
        while (recorder.calls("glDrawElements").isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            recorder.clear();
            renderer.onDrawFrame(gl);
        }
        List<RecordingGL.Call> calls = recorder.calls();
        int wallpaper = indexOf(calls, "glDrawTexfOES", 0);
        RecordingGL.Call first = calls.get(wallpaper);
        assertEquals(0.9999f, first.f(2), 0f);
        assertEquals(480f, first.f(3), 0f);
        assertEquals(744f, first.f(4), 0f);
        int page = indexOf(calls, "glDrawElements", wallpaper);
        assertTrue("a tab page draws", page > wallpaper);
        assertTrue("the overlay draws over the pages", indexOf(calls, "glDrawTexfOES", page) > page);
    }

    private static int indexOf(List<RecordingGL.Call> calls, String name, int from) {
        for (int i = from; i < calls.size(); i++) {
            if (calls.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
