package jp.co.welrirel.exapps.deskapp.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.DeskAppTest;
import jp.co.welrirel.exapps.deskapp.app.DeskGLView;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.list.DeskListAdapter;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.graphics.menu.circular.CircularMenu;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.ui.effect.ButtonWidget;
import jp.co.welrirel.ui.scene.texture.Image;
import jp.co.welrirel.util.DrawableIds;

/**
 * The desk's GL frames from its start: DeskApp's DeskGLView, whose PerspectiveRenderer is given a
 * surface and frames on the recording GL stand-in as GLSurfaceView would. Desk-tabs jobs 2 (desk
 * textures) and 10 (tab group rotation); graphics jobs 1, 3, 7 and 8 (frame loop, texture
 * upload, wallpaper, the desk's overlay widgets). The surface is the view's own size on a
 * 480x800 screen, as GLSurfaceView gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
@Config(qualifiers = "w480dp-h800dp")
public class DeskFrameTest {

    private final RecordingGL recorder = new RecordingGL();
    private final GL11 gl = RecordingGL.create(recorder);
    private DeskGLView view;
    private GLSurfaceView.Renderer renderer;
    private ActivityController<DeskApp> controller;

    @Before
    public void setUp() throws Exception {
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
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book);
        // The third desk wallpaper is chosen.
        app.getSharedPreferences("desk_wallpaper", 0).edit().putInt("wallpaper_index", 2).commit(); // as WallpaperSetting saves it
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, DeskApp.class.getName());
        controller = Robolectric.buildActivity(DeskApp.class, intent).setup();
        DeskApp desk = controller.get();
        view = (DeskGLView) field(desk, "mRenderView");
        renderer = (GLSurfaceView.Renderer) field(view, "mRenderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
    }

    @Test
    public void surfaceLoadsTheDeskTexturesAndAFrameDrawsWallpaperPagesAndOverlay() throws Exception {
        DeskResources resources = (DeskResources) field(field(field(view, "mShelf"), "toolView"), "tabDataStore");
        assertFalse(recorder.calls("glBufferData").isEmpty());
        assertEquals(DrawableIds.deskWallpaper3, ((Image) resources.wallpaperTexture).getResourceId());
        assertEquals(Texture.STATE_PENDING, resources.wallpaperTexture.getState());

        renderer.onDrawFrame(gl);
        assertTrue(resources.wallpaperTexture.isLoaded());
        assertTrue(resources.headerTexture.isLoaded() && resources.iconTextureR.isLoaded());
        assertTrue(DeskResources.footerTexture.isLoaded());
        // The highlight textures are made but upload only when first bound.
        assertEquals(Texture.STATE_NONE, resources.highlightTexture.getState());

        // Once the shelves have loaded, the wallpaper fills the screen at the back, the pages'
        // meshes follow, the overlay comes last.
        long until = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            recorder.clear();
            renderer.onDrawFrame(gl);
        } while (recorder.calls("glDrawElements").isEmpty() && System.currentTimeMillis() < until);
        List<RecordingGL.Call> calls = recorder.calls();
        int wallpaper = indexOf(calls, "glDrawTexfOES", 0);
        assertEquals(0.9999f, calls.get(wallpaper).f(2), 0f);
        assertEquals(480f, calls.get(wallpaper).f(3), 0f);
        assertEquals(800f, calls.get(wallpaper).f(4), 0f);
        int page = indexOf(calls, "glDrawElements", wallpaper);
        assertTrue("a tab page draws", page > wallpaper);
        assertTrue("the overlay draws over the pages", indexOf(calls, "glDrawTexfOES", page) > page);
        // The toolbar, sized with the surface, has laid its bottom bar out in a row on the bottom edge.
        ButtonWidget[] bar = (ButtonWidget[]) field(field(field(view, "mShelf"), "toolbar"), "buttons");
        for (int i = 0; i < bar.length; i++) {
            assertEquals(ScreenLayout.getInstance().getBottomEdgeAt(i), bar[i].getTop(), 0f);
            assertTrue(i == 0 || bar[i].getLeft() > bar[i - 1].getLeft());
        }
    }

    /**
     * Issue 31, item 4: each button of the bottom bar starts its own target after a return from the
     * one before. A start blocks the bar; the desk's return (pause, resume), or the close of the
     * server button's dialog, lifts the block, so that the next tap is the bar's and does not fall
     * through to the tab pages.
     */
    @Test
    public void eachBarButtonStartsItsOwnTargetAfterAReturn() throws Exception {
        DeskApp desk = controller.get();
        ButtonWidget[] bar = (ButtonWidget[]) field(field(field(view, "mShelf"), "toolbar"), "buttons");
        String[] targets = { "jp.co.welrirel.bsfw.utils.SchemeReceiverActivity",
                "jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity", "jp.co.welrirel.exapps.tools.ToolApp",
                DeskApp.class.getName(), null, "jp.co.welrirel.bsfw.utils.SchemeReceiverActivity" };
        for (int i = 0; i < targets.length; i++) {
            frames(desk, 0);
            DeskAppTest.tap(desk.getWindow().getDecorView(), bar[i % 5].getLeft() + bar[i % 5].getWidth() / 2,
                    bar[i % 5].getTop() + bar[i % 5].getHeight() / 2);
            if (targets[i] == null) {
                // The server button asks in a dialog; its negative button closes it.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                DeskAppTest.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            } else {
                Intent started = shadowOf(desk).getNextStartedActivity();
                assertNotNull("button " + i + " starts its target", started);
                assertEquals(targets[i], desk.getPackageManager().resolveActivity(started, 0).activityInfo.name);
                controller.pause().resume();
            }
        }
    }

    /**
     * Issue 31, item 3: tab 1's side list takes touches and keys as the book board's list does. A tap
     * on B1's title makes the page take keys, D-pad down puts the list's focus on the title, and a
     * long press on it opens its item menu.
     */
    @Test
    public void theSideListOfTab1TakesTapsKeysAndALongPress() throws Exception {
        DeskApp desk = controller.get();
        Object list = field(((List<?>) field(field(field(view, "mShelf"), "toolView"), "pages")).get(0), "sidePanel");
        frames(desk, 0);
        // the loader's worker fills the list, apart from the desk's taking input
        for (int i = 0; i < 100 && ((DeskListAdapter) field(list, "itemList")).getSprites() == 0; i++) {
            Thread.sleep(20);
            frames(desk, 1);
        }
        Point3 title = ((DeskListAdapter) field(list, "itemList")).getItem(0).getPosition();
        float x = title.x + view.getWidth() / 2;
        float y = title.y + view.getHeight() / 2;

        long t = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(desk, 10);
        desk.dispatchKeyEvent(new KeyEvent(t, t + 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0));
        desk.dispatchKeyEvent(new KeyEvent(t, t + 150, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0));
        assertEquals(0, field(list, "focusIndex"));
        t = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        frames(desk, 10);

        OverlayView overlay = (OverlayView) field(field(view, "mShelf"), "toolbar");
        assertEquals(OverlayView.STATE_1, overlay.getState());
        assertTrue(((View) field(field(overlay, "optionMenu"), "decorView")).isAttachedToWindow());
        assertEquals("B1", ((DataItem) ((BrowserTab) field(list, "tab")).getCurrentItem()).itemCode);
    }

    /** Frames until the desk takes input, then the given number more. */
    private void frames(DeskApp desk, int more) {
        long until = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            renderer.onDrawFrame(gl);
        } while (desk.getAllDisable() && System.currentTimeMillis() < until);
        for (int i = 0; i < more; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            renderer.onDrawFrame(gl);
        }
    }

    /**
     * A turn of the tab group (CircularMenu, base of TabGroupPart) to the first tab clears the
     * item's highlight and puts the toolbar in state 4; the highlight waypoint that the group set
     * up when the desk was built marks the item again when the one-second turn ends.
     */
    @Test
    public void aTurnOfTheTabGroupClearsTheHighlightUntilItsEnd() throws Exception {
        CircularMenu group = (CircularMenu) field(view, "mShelf");
        TabCarousel tabs = (TabCarousel) field(group, "toolView");
        OverlayView toolbar = (OverlayView) field(group, "toolbar");
        renderer.onDrawFrame(gl);

        view.initShelf();
        assertEquals(0, group.getSelectedIndex());
        assertFalse(tabs.isActive());
        assertEquals(4, toolbar.getState());
        renderer.onDrawFrame(gl);
        SystemClock.sleep(600);
        renderer.onDrawFrame(gl);
        assertFalse(tabs.isActive());
        SystemClock.sleep(600);
        renderer.onDrawFrame(gl);
        assertTrue(tabs.isActive());
        assertEquals(0, toolbar.getState());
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
