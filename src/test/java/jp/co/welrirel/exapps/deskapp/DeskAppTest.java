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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.util.ResourceIds;

/**
 * DeskApp, the program's start, built with the launcher intent as Android starts it. The device
 * check stays in force: tests that go past it run on a device that reports a listed model.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskAppTest {

    private Application app;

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
        final DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).get();
        Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(desk.mRenderView);
        javax.microedition.khronos.opengles.GL11 gl = RecordingGL.create(new RecordingGL());
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 480, 744);
        await(() -> desk.mIsCreateOver && shelf(desk, 0).getSize() == 1);
        return desk;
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

    static void await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CloudShelfActivity.getBookPullKeyState(app));
        assertTrue(desk.isLoginNotifyDialogShow());
    }

    /** Jobs 3, 4: signed in, the shelves load from the library; pause keeps the tab. */
    @Test
    public void signedInDeskLoadsTheShelvesAndPauseKeepsTheTab() throws Exception {
        DeskApp desk = signedInDesk();
        assertEquals("B1", shelf(desk, 0).getContentAt(0).getContentId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the load's progress dialog
        desk.onPause();
        assertEquals(0, app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).getInt("openTapId", -1));
        assertEquals("", app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).getString("itemParentId", null));
    }

    /** Job 5: a favourite set elsewhere while the desk is away is on its shelf after the resume. */
    @Test
    public void aChangeInTheLibraryRefreshesTheShelfOnResume() throws Exception {
        final DeskApp desk = signedInDesk();
        desk.onPause();
        ContentManager.resetItem(app, ContentManager.getByKey(app, "B1"));
        app.getContentResolver().notifyChange(ProviderHelper.FAVORITE_CHANGED_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        desk.onResume();
        await(() -> shelf(desk, 3).getSize() == 1);
        assertEquals("B1", shelf(desk, 3).getContentAt(0).getContentId());
    }

    /** Job 6: a book opens in the viewer wrapper. */
    @Test
    public void aBookOpensInTheViewerWrapper() throws Exception {
        DeskApp desk = signedInDesk();
        desk.openBook(shelf(desk, 0).getContentAt(0));
        Intent viewer = started();
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer.getComponent().getClassName());
        assertEquals("B1", viewer.getStringExtra("ContentID"));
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

    /** Jobs 8, 9, 10: item commands, the error dialog of an item that can't open, book detail. */
    @Test
    public void itemCommandsDialogAndDetail() throws Exception {
        final DeskApp desk = signedInDesk();
        DataLoader loader = (DataLoader) field(field(field(desk.mRenderView, "mShelf"), "toolView"), "owner");
        loader.runOperationAsync(1, 0, 0, Integer.valueOf(0));
        await(() -> shelf(desk, 3).getSize() == 1);
        assertEquals(1, ContentManager.getContentsWithBookmarks(app, 0).length);

        desk.openOutTimeDialog(shelf(desk, 0).getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(ResourceIds.openErrorMessage), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(desk.getAllDisable());

        desk.showBookDetalDialog(shelf(desk, 0).getItem(0));
        assertTrue(desk.mBookDetailIsShow);
    }

    /** Jobs 11, 13: the bottom bar's store, shelf, tools and server buttons. */
    @Test
    public void bottomBarStartsStoreShelfAndTools() throws Exception {
        DeskApp desk = signedInDesk();
        desk.appStart(1);
        assertEquals("jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity", started().getComponent().getClassName());
        app.getSharedPreferences(DeskApp.SHELFMODE_PREFERRENCE_NAME, 0).edit().putBoolean(DeskApp.SHELFMODE_PREFERRENCE_KEY, true).commit();
        desk.appStart(1);
        Intent shelf = started();
        assertEquals("jp.co.welrirel.exapps.bookshelfapp.BookShelfApp", shelf.getComponent().getClassName());
        assertEquals("TitleList", shelf.getStringExtra("Mode"));
        desk.appStart(2);
        assertEquals("false", started().getStringExtra("VerCheck"));
        desk.appStart(0);
        assertTrue(started().getDataString().startsWith("jump://storeapp?url="));
        // job 13: signed in with a network, the server button offers delivery
        assertTrue(desk.isNetworkActive());
        desk.appStart(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(ResourceIds.TITLE_SERVER), dialogTitle());
    }

    /** Job 12: a card state change while the desk is in front asks for a restart. */
    @Test
    public void sdCardChangeShowsTheRestartDialog() throws Exception {
        DeskApp desk = signedInDesk();
        desk.onSdCardStateChange();
        assertEquals(app.getString(ResourceIds.MSG_SDCARD_STATE), dialogMessage());
        // The dialog is a static of DeskApp: its dismiss listener clears it for desks made later.
        DeskApp.mSdCardStateChangeDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeskApp.mSdCardStateChangeDialog);
    }

    /** Job 14: the ad menu opens over the desk, here with the guest creative. */
    @Test
    public void theAdMenuOpensOverTheDesk() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        DeskApp desk = launch(Intent.CATEGORY_LAUNCHER).get();
        desk.openAdMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AdMenu) field(desk, "mAdMenu")).isShown());
    }

    /** Job 15: the hidden-shelf mode switched on while away reloads the shelves without hidden books. */
    @Test
    public void hiddenShelfModeSwitchedWhileAwayHidesHiddenBooks() throws Exception {
        final DeskApp desk = signedInDesk();
        ContentManager.markInvalid(app, ContentManager.getByKey(app, "B1"));
        desk.onPause();
        new BookViewSetting(app).setNotifyOnChange(true);
        desk.onResume();
        await(() -> shelf(desk, 0).getSize() == 0);
        assertEquals(0, shelf(desk, 0).getSize());
    }
}
