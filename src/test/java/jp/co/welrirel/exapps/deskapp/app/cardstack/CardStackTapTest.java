package jp.co.welrirel.exapps.deskapp.app.cardstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.util.ResourceIds;

/**
 * Desk tab 3, the card stack (DeskTableSprite), from the desk's start with the GL host's surface:
 * it shows the recently read set (DataLoader slot 2 through DeskAppItem and DeskItemManager).
 * Job 16: a tap on a card goes through TableInputController's touch entry and the card's select
 * waypoint to DeskApp.openBook and the viewer wrapper; the MENU key on a focused card runs the
 * table's expiry check, which sends a book past its time (on trusted time) to the out-of-time
 * dialog. Job 9: for a book in time the MENU key opens the card's option menu on the overlay, and
 * a menu item's command reaches the DataLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStackTapTest {

    private Application app;
    private DeskApp desk;
    private TabSprite tabs;
    private DeskTableSprite table;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        // A dialog that an earlier test's desk left open (DeskApp.onDestroy would close it).
        DeskUtil.dismissDialog();
    }

    @After
    public void tearDown() {
        DeskUtil.dismissDialog();
    }

    @Test
    public void aTapOnACardOpensTheBookInTheViewer() throws Exception {
        startDesk("2999/01/01 00:00:00");
        long t = SystemClock.uptimeMillis();
        assertTrue(table.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 372, 0)));
        assertTrue(table.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 372, 0)));
        assertTrue(desk.getAllDisable());
        // The card's select waypoint, reached once its hold time has passed.
        for (long time = t; time <= t + 500; time += 50) {
            table.getSprite2(0).getAnimator().update(time);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer.getComponent().getClassName());
        assertEquals("B1", viewer.getStringExtra("ContentID"));
    }

    @Test
    public void theMenuKeyOnABookPastItsTimeOpensTheOutOfTimeDialog() throws Exception {
        storeVerifiedTime();
        startDesk("2000/01/01 00:00:00");
        menuKeyOnFirstCard();
        // The load's progress dialog may come later, so the shown dialogs are searched.
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d instanceof AlertDialog && d.isShowing() && app.getString(ResourceIds.openErrorMessage)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(shown);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMenuKeyOpensTheCardMenuWhoseItemReachesTheLoader() throws Exception {
        startDesk("2999/01/01 00:00:00");
        assertTrue(ContentManager.addFavorites(app, new ContentInfo2[] { ContentManager.getByKey(app, "B1") }));
        menuKeyOnFirstCard();
        OverlayView overlay = (OverlayView) field(field(field(desk, "mRenderView"), "mShelf"), "toolbar");
        assertEquals(OverlayView.STATE_1, overlay.getState());
        // Item 4, offered to a favourite: event 7, tab button B, the table's deselect command:
        // operation 2 on slot 2's card.
        ((ItemSelectListener) field(overlay, "menuListener")).onItemSelected(4);
        long until = System.currentTimeMillis() + 20000;
        while (ContentManager.getContentsWithBookmarks(app, 0).length != 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(0, ContentManager.getContentsWithBookmarks(app, 0).length);
        // The reload of every set after the operation ends before the desk goes.
        ((Thread) field(field(tabs, "owner"), "workerThread")).join(20000);
    }

    /** One read book B1 with the given time limit; the desk starts signed in and shows tab 3. */
    private void startDesk(String limit) throws Exception {
        ContentValues v = new ContentValues();
        v.put("contents_id", "'B1'");
        v.put("title", "'Alpha 1'");
        v.put("limit_date", "'" + limit + "'");
        v.put("lastsub_date", "'2026/01/01 00:00:00'");
        v.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v));
        // Behind the device and login checks: a listed model with an activated account.
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, DeskApp.class.getName());
        desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();
        GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) field(field(desk, "mRenderView"), "mRenderer");
        GL11 gl = RecordingGL.create(new RecordingGL());
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 480, 744);
        tabs = (TabSprite) field(field(field(desk, "mRenderView"), "mShelf"), "toolView");
        table = (DeskTableSprite) tabs.pages.get(2);
        // Frames until the loaded card is in the table's view.
        long until = System.currentTimeMillis() + 20000;
        while (table.spriteList.getContentRange().getStart() == -1 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            r.onDrawFrame(gl);
            Thread.sleep(20);
        }
        tabs.selectedIndex = 2;
    }

    /** D-pad focus on the first card, then MENU, which the table treats as a long press. */
    private void menuKeyOnFirstCard() {
        assertTrue(table.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(table.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Behind the time check: the libbsfw stand-in's store holds a verified time for this device. */
    private void storeVerifiedTime() throws Exception {
        int h = 0x811c9dc5;
        for (byte b : DeviceIdHelper.getDeviceId(app).getBytes("UTF-8")) {
            h ^= b & 0xff;
            h *= 16777619;
        }
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), String.format(".bsfw_vtime_%08x", h)));
        out.write((System.currentTimeMillis() / 1000 + " " + SystemClock.elapsedRealtime() / 1000).getBytes("UTF-8"));
        out.close();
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
