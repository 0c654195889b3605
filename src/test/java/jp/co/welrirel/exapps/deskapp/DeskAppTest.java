package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.ExpiredPurgeTest;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity;
import jp.co.welrirel.exapps.deskapp.app.book.page.TitleGridView;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.ui.effect.ButtonWidget;
import jp.co.welrirel.util.ResourceIds;

/**
 * DeskApp, the program's start, built with the launcher intent as Android starts it. The device
 * check stays in force: tests that go past it run on a device that reports a listed model. Taps go
 * through the window of the desk or of a dialog; events queued for the GL thread run between frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeskMenuKeyTest.GLThread.class)
public class DeskAppTest {

    private Application app;
    private ActivityController<DeskApp> controller;
    private GLSurfaceView.Renderer renderer;
    private GL11 gl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        // The first-start scan (UpdateDB, its own test) is done.
        UpdateDB.setScanCompleted(true);
        // A DeskUtil dialog that an earlier test's desk left open (DeskApp.onDestroy would close it).
        jp.co.welrirel.exapps.deskapp.layout.DeskUtil.dismissDialog();
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
    }

    private ActivityController<DeskApp> launch(String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setClassName(app, DeskApp.class.getName());
        return Robolectric.buildActivity(DeskApp.class, intent).setup();
    }

    /** Past the device and login gates, with the GL host's surface: the shelves load. */
    private DeskApp signedInDesk() throws Exception {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        controller = launch(Intent.CATEGORY_LAUNCHER);
        final DeskApp desk = controller.get();
        renderer = (GLSurfaceView.Renderer) field(desk.mRenderView, "mRenderer");
        gl = RecordingGL.create(new RecordingGL());
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 744);
        await(() -> desk.mIsCreateOver && shelf(desk, 0).getSize() == 1);
        return desk;
    }

    /** Frames on the GL host, the main looper and the events queued for the GL thread running between them, until done. */
    private void frames(Callable<Boolean> done) throws Exception {
        await(() -> {
            ((DeskMenuKeyTest.GLThread) Shadow.extract(controller.get().mRenderView)).runEvents();
            renderer.onDrawFrame(gl);
            return done.call();
        });
    }

    /** Frames until the desk takes input, then 15 more for its tab to settle. */
    private void settle(final DeskApp desk) throws Exception {
        final int[] more = { 15 };
        frames(() -> !desk.getAllDisable() && more[0]-- == 0);
    }

    /** Once the desk has settled, a tap through its window on the middle of the bottom bar's button i. */
    private void tapBar(DeskApp desk, int i) throws Exception {
        settle(desk);
        ButtonWidget b = ((ButtonWidget[]) field(field(field(desk.mRenderView, "mShelf"), "toolbar"), "buttons"))[i];
        tap(desk.getWindow().getDecorView(), b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2);
    }

    /** A finger held at the point through the desk's window, frames running, until done; then lifted. */
    private void longPress(DeskApp desk, float x, float y, Callable<Boolean> done) throws Exception {
        View window = desk.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(done);
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap at the view's drawn centre, through the root of its window (an activity's or a dialog's). */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tap(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** Down and up at the point of the window whose root view is given, then what they posted. */
    public static void tap(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static DataSet shelf(DeskApp desk, int slot) throws Exception {
        Object tabs = field(field(desk.mRenderView, "mShelf"), "toolView");
        return ((DataLoader) field(tabs, "owner")).getDataSet(slot);
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // the field is declared higher up
            }
        }
    }

    static boolean await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            try {
                if (done.call()) {
                    return true;
                }
            } catch (IllegalStateException e) {
                // the query met the connection that the store's helper closed on reopening; asked again
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Jobs 1, 2: the desk builds its GL view and tabs; the device check refuses a plain device. */
    @Test
    public void plainDeviceGetsTheTerminationDialogAndNoShelves() throws Exception {
        DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(desk.findViewById(android.R.id.content) != null && desk.mRenderView.getParent() != null);
        assertNotNull(field(field(desk.mRenderView, "mShelf"), "toolView"));
        assertEquals(DeskApp.ACTION_FOR_WIDGET_OBSERVER, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(app.getString(ResourceIds.TITLE_TERMINATION), dialogTitle());
        assertFalse(desk.mIsTimeToLoadData);
        // OK leaves for the home screen
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Job 2 and 13: on a listed device, without an account, the login dialog holds the load back. */
    @Test
    public void notSignedInGetsTheLoginDialogBeforeAnyLoad() throws Exception {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(desk.isLoginNotifyDialogShow());
        assertFalse(desk.mIsTimeToLoadData);
        assertFalse(desk.isNetworkActive());
    }

    /** Job 1's "next" rule: only an exported, permission-free target is forwarded, without URI grants. */
    @Test
    public void aNextIntentGoesOnlyToAnExportedActivityWithoutGrants() throws Exception {
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit().putBoolean(DeskApp.PREF_FILE_PROPERTY_FIRST_SHOW_DIALOG, false).commit();
        Intent inner = new Intent().setClassName(app, MoveIdWaitAnim.class.getName());
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, DeskApp.class.getName()).putExtra("next", inner);
        Robolectric.buildActivity(DeskApp.class, start).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudshelf://app/series/B1"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start.putExtra("next", link);
        Robolectric.buildActivity(DeskApp.class, start).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("cloudshelf://app/series/B1", next.getDataString());
        assertEquals(0, next.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    /** Job 2 with the cloud shelf's state: an interrupted restore is reported before the login check. */
    @Test
    public void anInterruptedRestoreIsReportedBeforeTheLogin() throws Exception {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        CloudShelfActivity.setBookPullKeyState(app, 3);
        DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(ResourceIds.MSG_BACKUP_NG_TYPE1), dialogMessage());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, CloudShelfActivity.getBookPullKeyState(app));
        assertTrue(desk.isLoginNotifyDialogShow());
    }

    /** Jobs 3, 4: signed in, the shelves load from the library; the desk opens on the tab left last, and a pause keeps it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void signedInDeskLoadsTheShelvesAndPauseKeepsTheTab() throws Exception {
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit().putInt("openTapId", 2).commit();
        DeskApp desk = signedInDesk();
        assertEquals("B1", shelf(desk, 0).getContentAt(0).getContentId());
        // the loader's worker closes it after it has set the shelves
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the load's progress dialog
        settle(desk);
        controller.pause();
        assertEquals(2, app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).getInt("openTapId", -1));
        assertEquals("", app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).getString("itemParentId", null));
    }

    /** Job 5: a favourite set elsewhere while the desk is away is on its shelf after the resume. */
    @Test
    public void aChangeInTheLibraryRefreshesTheShelfOnResume() throws Exception {
        final DeskApp desk = signedInDesk();
        controller.pause();
        ContentManager.resetItem(app, ContentManager.getByKey(app, "B1"));
        app.getContentResolver().notifyChange(ProviderHelper.FAVORITE_CHANGED_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        await(() -> shelf(desk, 3).getSize() == 1);
        assertEquals("B1", shelf(desk, 3).getContentAt(0).getContentId());
    }

    /** Job 7: the last book reopens on start; a HOME launch clears it. */
    @Test
    public void theLastBookReopensAndAHomeLaunchClearsIt() throws Exception {
        app.getSharedPreferences("view_wrapper", 0).edit().putString("contentsId", "B1").commit();
        launch(Intent.CATEGORY_LAUNCHER);
        assertEquals("B1", shadowOf(app).getNextStartedActivity().getStringExtra("ContentID"));
        launch(Intent.CATEGORY_HOME);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("view_wrapper", 0).getString("contentsId", null));
    }

    /** On a verified time, the settled desk on the card stack (tab 3), with B1 read and past its time. */
    private DeskApp deskWithACardPastItsTime() throws Exception {
        ContentValues limit = new ContentValues();
        limit.put("limit_date", "'2000/01/01 00:00:00'");
        limit.put("lastsub_date", "'2026/01/01 00:00:00'"); // read, so on the card stack
        app.getContentResolver().update(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), limit, "contents_id='B1'", null);
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit().putInt("openTapId", 2).commit();
        DeskApp desk = signedInDesk();
        ExpiredPurgeTest.storeVerifiedTime(app);
        settle(desk);
        return desk;
    }

    /** The dialog with the message shows and nothing opens; a tap on its OK deletes B1. */
    private void itsOkDeletesTheExpiredBook(int message) throws Exception {
        assertEquals(app.getString(message), dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> ContentManager.getByKey(app, "B1") == null));
    }

    /** Jobs 6 and 16 with DeskUtil's expiry check: a tap on a card past its time gets the delete dialog instead of the viewer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void aTapOnACardPastItsTimeGetsTheDeleteDialogWhoseOkDeletesIt() throws Exception {
        DeskApp desk = deskWithACardPastItsTime();
        tap(desk.getWindow().getDecorView(), 240, 372);
        frames(() -> app.getString(ResourceIds.expiredMessage).equals(dialogMessage()));
        itsOkDeletesTheExpiredBook(ResourceIds.expiredMessage);
    }

    /** Job 8: a long press on a card past its time gets the out-of-time dialog. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void aLongPressOnACardPastItsTimeGetsTheOutOfTimeDialogWhoseOkDeletesIt() throws Exception {
        DeskApp desk = deskWithACardPastItsTime();
        longPress(desk, 240, 372, () -> app.getString(ResourceIds.openErrorMessage).equals(dialogMessage()));
        itsOkDeletesTheExpiredBook(ResourceIds.openErrorMessage);
    }

    /**
     * Tab 1's grid, without trusted time: a long press on B1, an issue of a subscription past its
     * limit, still zooms it and hands its label to the tab, and no out-of-time dialog shows (the
     * expiry check counts only with trusted time).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void withoutTrustedTimeALongPressZoomsEvenABookOfTheGridPastItsTime() throws Exception {
        ContentValues limit = new ContentValues();
        limit.put("limit_date", "'2000/01/01 00:00:00'");
        app.getContentResolver().update(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), limit, "contents_id='B1'", null);
        ContentValues issue = new ContentValues();
        issue.put("parent_id", "'S'");
        issue.put("contents_id", "'B1'");
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "subscript"), issue));
        final DeskApp desk = signedInDesk();
        // the loader's worker closes the load's progress dialog after it has set the shelves
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle(desk);
        // A press on the page wakes its grid.
        tap(desk.getWindow().getDecorView(), 240, 100);
        settle(desk);
        final TitleGridView grid = (TitleGridView) field(((List<?>) field(field(field(desk.mRenderView, "mShelf"), "toolView"), "pages")).get(0), "mainPanel");
        // a point in B1's cell, found by the grid's own hit test
        int x = 0, y = 0;
        while (grid.resolveIndex(x, y) != 0 && y < 744) {
            x = (x + 4) % 480;
            y += x == 0 ? 4 : 0;
        }

        longPress(desk, x + 4, y + 4, () -> grid.getState() == TitleGridView.STATE_FOCUS);
        assertEquals(TitleGridView.STATE_FOCUS, grid.getState());
        assertEquals("B1", ((BrowserTab) grid.getBrowserTab()).getCurrentTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Job 11 with the book-shelf mode chosen: the bottom bar's shelf button starts the book shelf's
     * title list. Job 13: signed in with a network, the server button offers delivery.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void theBarsShelfButtonFollowsTheShelfModeAndTheServerButtonOffersDelivery() throws Exception {
        app.getSharedPreferences(DeskApp.SHELFMODE_PREFERRENCE_NAME, 0).edit().putBoolean(DeskApp.SHELFMODE_PREFERRENCE_KEY, true).commit();
        DeskApp desk = signedInDesk();
        tapBar(desk, 1);
        Intent shelf = started();
        assertEquals("jp.co.welrirel.exapps.bookshelfapp.BookShelfApp", shelf.getComponent().getClassName());
        assertEquals("TitleList", shelf.getStringExtra("Mode"));
        controller.pause().resume();
        assertTrue(desk.isNetworkActive());
        tapBar(desk, 4);
        assertEquals(app.getString(ResourceIds.TITLE_SERVER), dialogTitle());
    }

    /** Job 12: a change of the removable card's state while the desk is in front asks for a restart, which OK starts. */
    @Test
    public void sdCardChangeShowsTheRestartDialog() throws Exception {
        // The card checks of desks that earlier tests left finish first: only this desk takes the change.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        signedInDesk();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_CHECKING, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(ResourceIds.MSG_SDCARD_STATE), dialogMessage());
        tap(DeskApp.mSdCardStateChangeDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("on", started().getStringExtra("Sdcard"));
        // The dialog is a static of DeskApp: its dismiss listener clears it for desks made later.
        assertNull(DeskApp.mSdCardStateChangeDialog);
    }

    /** Job 14: on a return to the desk, the ad menu opens over it, here with the guest creative. */
    @Test
    public void theAdMenuOpensOverTheDesk() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).pause().stop().restart().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AdMenu) field(desk, "mAdMenu")).isShown());
    }

    /** Job 15: the hidden-shelf mode switched on while away reloads the shelves without hidden books. */
    @Test
    public void hiddenShelfModeSwitchedWhileAwayHidesHiddenBooks() throws Exception {
        final DeskApp desk = signedInDesk();
        ContentManager.markInvalid(app, ContentManager.getByKey(app, "B1"));
        controller.pause();
        new BookViewSetting(app).setNotifyOnChange(true);
        controller.resume();
        await(() -> shelf(desk, 0).getSize() == 0);
        assertEquals(0, shelf(desk, 0).getSize());
    }
}
