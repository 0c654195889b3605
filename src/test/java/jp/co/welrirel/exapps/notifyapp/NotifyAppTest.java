package jp.co.welrirel.exapps.notifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivityTest;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Store job 14: service notices, delivered through SCService, as ToolApp's "service_notify" item starts NotifyApp; a notice opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class NotifyAppTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        SyncRig.plainDevice(app);
        server = new LoopbackServer().start().useAsServerHost();
        SyncRig.activated(app, server);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /** A {@code <message>} of the server's list, its text stored on the server; dates in local "yyyy/MM/dd HH:mm". */
    private String notice(String id, String title, String issued, String notAfter) throws Exception {
        server.put("/msg/" + id + ".txt", "text/plain", "The text of " + title + ".");
        SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm"), iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return "<message msg_id=\"" + id + "\" type=\"1\" issue_time=\"" + iso.format(local.parse(issued)) + "\" not_after=\""
                + iso.format(local.parse(notAfter)) + "\" title=\"" + title + "\" content_url=\"" + server.url("/msg/" + id + ".txt") + "\"/>";
    }

    /** The store page's timer call with the server's list, as SyncJobsTest delivers; Android then runs SCService. */
    private void deliver(String messages) throws Exception {
        server.put("/api/subscription", "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list>" + messages + "</dl_list>\n");
        TimerServiceStarter.startServiceWithUrl(app, TimerServiceStarter.TYPE_JS, server.url("/api/subscription"));
        Robolectric.buildService(SCService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Whether the service fetched the message text and has no message left in its downloads table. */
    private boolean fetched(String path) {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"),
                null, "msg_id IS NOT NULL", null, null);
        boolean done = c.getCount() == 0 && !server.requests(path).isEmpty();
        c.close();
        return done;
    }

    /** The intent of BookPreferenceActivity.saveStatusToExStatusManagerModule("NFY", ..). */
    private ActivityController<NotifyApp> open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, NotifyApp.class.getName());
        intent.putExtra("VerCheck", "false").putExtra("ContentID", "");
        ActivityController<NotifyApp> notify = Robolectric.buildActivity(NotifyApp.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return notify;
    }

    /** Bounded: ten steps of 200 ms of the main looper (the viewer's engine draws on it). */
    private static void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Title, date and time of a drawn row. */
    private static String shown(View row) {
        return ((TextView) row.findViewById(ViewIds.subjectText)).getText() + " " + ((TextView) row.findViewById(ViewIds.sendDateText)).getText()
                + " " + ((TextView) row.findViewById(ViewIds.sendTimeText)).getText();
    }

    /**
     * Two current notices and one past its end date; a tap on each row (after the header row) opens the notice
     * through the wrapper in the viewer, whose page shows the notice's text, and BACK comes back to News.
     */
    @Test
    public void listsTheNoticesAndOpensOneInTheViewer() throws Exception {
        deliver(notice("N1", "News", "2026/12/02 10:30", "2099/01/01 00:00") + notice("N0", "Ended", "2026/11/01 09:00", "2026/12/01 00:00")
                + notice("N2", "Older news", "2026/12/01 09:00", "2099/01/01 00:00"));
        SyncRig.await(() -> fetched("/msg/N2.txt"));
        ActivityController<NotifyApp> news = open();
        NotifyApp notify = news.get();
        assertEquals(2, notify.mListAdapter.notifications.size());
        assertEquals("msg-N1", ((LibraryEntry) notify.mListAdapter.notifications.get(0)).getId());
        assertEquals("News 2026/12/02 10:30", shown(notify.mListDisplayView.getChildAt(1)));
        assertEquals("Older news 2026/12/01 09:00", shown(notify.mListDisplayView.getChildAt(2)));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        String[][] rows = {{"msg-N1", "The text of News."}, {"msg-N2", "The text of Older news."}};
        for (int i = 0; i < rows.length; i++) {
            jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap(notify.mListDisplayView.getChildAt(1 + i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(ViewWrapperActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(rows[i][0], next.getStringExtra("ContentID"));
            assertEquals("", next.getStringExtra("MarkerID"));
            news.pause().stop();
            ActivityController<ViewWrapperActivity> wrapper = Robolectric.buildActivity(ViewWrapperActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(XmdfUIActivity.class.getName(), view.getComponent().getClassName());
            wrapper.pause().stop();
            ActivityController<XmdfUIActivity> viewer = Robolectric.buildActivity(XmdfUIActivity.class, view).setup();
            run();
            // the characters the engine drew on the page (first to last), read from the file the viewer opened
            Object page = field(XmdfUIActivity.class, viewer.get(), "mContentView");
            String file = new String(Files.readAllBytes(Paths.get((String) field(XmdfUIActivity.class, viewer.get(), "_contentPath"))), "UTF-8");
            assertEquals(rows[i][1], file.substring((int) (long) field(XMDFView.class, page, "markStartOffset"),
                    (int) (long) field(XMDFView.class, page, "markEndOffset") + 1));

            long t = SystemClock.uptimeMillis();
            viewer.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            viewer.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            run();
            assertTrue(viewer.get().isFinishing());
            viewer.pause();
            wrapper.restart().resume();
            assertTrue(wrapper.get().isFinishing());
            viewer.stop().destroy();
            news.restart().resume();
            run();
            assertFalse(notify.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog()); // no "The reading position could not be saved."
            assertEquals(1 - i, InformationStore.countNullEntries(app)); // the notice is read
        }
    }

    /**
     * A card put in while News shows changes the storage state; News left, opened again and left again then
     * stops without taking back a user-present receiver that this start did not register.
     */
    @Test
    public void newsStopsAgainAfterARestartThatFollowsACardChange() throws Exception {
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_SD);
        try {
            ActivityController<NotifyApp> news = open();
            news.windowFocusChanged(true);
            // Android hands the card receiver the activity it was registered on
            Intent checking = new Intent(Intent.ACTION_MEDIA_CHECKING, Uri.parse("file:///storage/sdcard1"));
            shadowOf(app).getReceiversForIntent(checking).get(0).onReceive(news.get(), checking);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(SdCardStateMonitor.isStateChanged());
            news.pause().stop();
            news.restart().resume();
            news.pause().stop();
            news.destroy();
        } finally {
            // the monitor keeps its one dialog for the process: drop this activity's one
            Field dialog = SdCardStateMonitor.class.getDeclaredField("sdCardDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            ExternalStorage.saveStorageType(ExternalStorage.TYPE_INTERNAL);
            SdCardStateMonitor.resetState();
        }
    }
}
