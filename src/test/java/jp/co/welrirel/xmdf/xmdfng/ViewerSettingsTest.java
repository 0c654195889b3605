/*
 * Drives XmdfUIActivity under Robolectric with native graphics and checks what its menu items and
 * system events do to an open plain-text book. Each test starts from a mounted storage holding a
 * 200-line text file that is registered in the content provider as book T1. The test opens the
 * book with the viewer intent, then pumps the main looper until loading settles. Menu taps go
 * through ViewerJobsTest's helpers. Results are read back from the engine, SettingsManager, system
 * settings, toasts, dialogs and started intents, and fields that are not reachable otherwise are
 * read by reflection.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Viewer settings jobs (text direction, brightness, orientation lock) and storage/lock events on an open book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class ViewerSettingsTest {

    /**
     * The Robolectric application, used for the content resolver, string lookups and broadcasts.
     */
    private Application app;
    /**
     * Set only by open(), so it is null in any test that has not called open() yet.
     */
    private XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        // Storage must report mounted before the book file is written under it and before the
        // viewer opens it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        // Registers 1000 total, free and available blocks for the storage directory, so StatFs
        // reads of it return nonzero space.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        // Debugging off is required for the open to go ahead; XmdfUIActivityTest shows that a
        // value of 1 stops the open with an error dialog.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T1.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 200 short UTF-8 lines make up the book body.
        for (int i = 0; i < 200; i++) {
            out.write(("Line " + i + " of a plain book.\n").getBytes("UTF-8"));
        }
        out.close();
        ContentValues v = new ContentValues();
        // Text columns are passed already wrapped in single quotes and kind_flg as a bare number,
        // while open() asks for ContentID T1 without quotes.
        v.put("contents_id", "'T1'");
        v.put("title", "'Book T1'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        // This row is what links content ID T1 to the file written above.
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /**
     * Each of the ten rounds advances the main looper's clock by 200 ms, then sleeps 30 ms of real
     * time: about 2 s of looper time in all. The sleeps let background threads post their results
     * so that the next round can run them.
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
        // setup() takes the activity through create, start and resume; run() then lets the queued
        // loading work finish.
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses. A field
     * declared higher up, or a wrong name, throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The MENU key, then a tap on the menu's item once DialogUtils' toast throttle (2 s, wall clock) has let the menu's notice go; its title. */
    private String menuItem(int id) throws Exception {
        // The menu is opened first; the wait then starts, before the tap.
        jp.co.welrirel.uiparts.optionmenu.OptionMenu menu = ViewerJobsTest.menu(viewer);
        // 2100 ms leaves 100 ms of margin past the throttle, and it is real time, so the looper
        // clock does not shorten it.
        Thread.sleep(2100);
        return ViewerJobsTest.tap(menu, id);
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Job 11: menu 20 turns the engine's text direction, saves it and shows the notice of the new direction. */
    @Test
    public void menu20TurnsTheTextDirection() throws Exception {
        open();
        // The engine is reached through the content view's uiBase field, which is only readable by
        // reflection.
        XmdfUIBase engine = (XmdfUIBase) field(viewer.mContentView, "uiBase");
        // The starting direction is captured so that the test holds whichever direction is the
        // default.
        boolean before = engine.getFontInfo().getDirection();
        menuItem(20);
        assertEquals(!before, engine.getFontInfo().getDirection());
        assertEquals(!before, SettingsManager.getInstance().getDirection());
        // Worked case: if before is true, the direction becomes false and the horizontal notice is
        // expected; if before is false, the vertical one is expected.
        assertEquals(string(before ? jp.co.welrirel.util.ResourceIds.NOTICE_HORIZONTAL
                : jp.co.welrirel.util.ResourceIds.NOTICE_VERTICAL), ViewerJobsTest.toast());
        // Turning the direction must show only a toast, with no dialog.
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    /** Job 14: the brightness palette (menu 22) writes the system brightness and mode; menu 24 locks and frees rotation. */
    @Test
    public void brightnessAndOrientationLock() throws Exception {
        // Manual mode (0) and a brightness of 100 are set before the open, so the palette starts
        // from known values.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 100);
        open();
        menuItem(22);
        SeekBar bar = (SeekBar) viewer.findViewById(ViewIds.brightness_seek_bar);
        // The bar shows the system brightness minus 30: 100 − 30 = 70.
        assertEquals(70, bar.getProgress());
        // the user presses the bar at two thirds of its track (150 of 225) and lets go: snapped to a step of 25, written as system brightness (+30)
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2 / 3f;
        ViewerJobsTest.touch(bar, x, bar.getHeight() / 2f, x, 50);
        assertEquals(180, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
        // the auto icon switches the system to automatic brightness
        ViewerJobsTest.tap(viewer.findViewById(ViewIds.brightness_auto_icon));
        // 1 is automatic mode; under automatic mode the bar is disabled, so the user cannot drag
        // it.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode"));
        assertFalse(bar.isEnabled());

        // isSizeOptionSet(0) clears the rotation setting that getSettingC reads, so the first tap
        // on menu 24 locks rotation.
        SettingsManager.getInstance().isSizeOptionSet(0);
        // menuItem returns the tapped item's title, which goes from "Lock rotation" here to "Auto
        // rotation" on the second tap.
        assertEquals("Lock rotation", menuItem(24));
        // After locking, the setting is nonzero and the activity no longer asks for sensor
        // orientation.
        assertTrue(SettingsManager.getInstance().getSettingC() != 0);
        assertTrue(viewer.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertEquals(string(jp.co.welrirel.util.ResourceIds.msgOrientationFixed), ViewerJobsTest.toast());
        // The second tap on the same item undoes the lock: the setting goes back to 0 and sensor
        // orientation is requested again.
        assertEquals("Auto rotation", menuItem(24));
        assertEquals(0, SettingsManager.getInstance().getSettingC());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, viewer.getRequestedOrientation());
        assertEquals(string(jp.co.welrirel.util.ResourceIds.msgOrientationAuto), ViewerJobsTest.toast());
    }

    /** Job 18: storage removed while reading closes the book; the error dialog's button goes to the desk. */
    @Test
    public void unmountedStorageClosesTheBookAndGoesToTheDesk() throws Exception {
        open();
        // The broadcast carries the storage directory as a file URI; run() lets the receiver and
        // the book's closing finish.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(ExternalStorage.getStorageDirectory())));
        run();
        // the book is closed: its view left the screen and its auto bookmark (kind 4) is saved
        assertEquals(0, ((android.view.ViewGroup) field(viewer, "mContentViewGroup")).getChildCount());
        assertEquals(4, jp.co.welrirel.bsfw.cmc.content.BookmarkStore.getBookmark(app, "T1", 1).getType());
        // The last dialog built is the storage error, and it must still be on screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The storage card was removed.", String.valueOf(shadowOf(dialog).getMessage()));
        ViewerJobsTest.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // getNextStartedActivity returns the intent the activity passed to startActivity when the
        // button was tapped.
        Intent desk = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", desk.getComponent().getClassName());
        assertTrue(desk.getBooleanExtra("CloseViewerFlag", false));
        // Going to the desk also finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    /** Job 18: behind the keyguard the open waits; the unlock (USER_PRESENT) opens the book. */
    @Test
    public void aLockedScreenOpensTheBookAfterUnlock() throws Exception {
        // Restricted input mode on makes the keyguard report the screen as locked while open()
        // runs.
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setinRestrictedInputMode(true);
        open();
        // With the screen locked no content view is created, so the book is not open yet.
        assertNull(viewer.mContentView);
        // The lock is lifted before the unlock broadcast, so the keyguard no longer reports locked
        // when the book opens.
        shadowOf(km).setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        run();
        assertTrue(viewer.mContentView instanceof XMDFView);
        // After the unlock the book opens at its first page, page 0.
        assertEquals(0, viewer.mContentView.getCurrentPosition().getPage());
    }
}
