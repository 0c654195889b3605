package jp.co.welrirel.exapps.notifyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Store job 14: service notices, delivered through SCService, as ToolApp's "service_notify" item starts NotifyApp. */
@RunWith(RobolectricTestRunner.class)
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
        server.put("/msg/" + id + ".txt", "text/plain", title);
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
    private NotifyApp open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, NotifyApp.class.getName());
        intent.putExtra("VerCheck", "false").putExtra("ContentID", "");
        NotifyApp notify = Robolectric.buildActivity(NotifyApp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return notify;
    }

    /** Title, date and time of a drawn row. */
    private static String shown(View row) {
        return ((TextView) row.findViewById(ViewIds.subjectText)).getText() + " " + ((TextView) row.findViewById(ViewIds.sendDateText)).getText()
                + " " + ((TextView) row.findViewById(ViewIds.sendTimeText)).getText();
    }

    /** Two current notices and one past its end date, then a tap on the first row (after the header row). */
    @Test
    public void listsTheNoticesAndOpensOneInTheViewer() throws Exception {
        deliver(notice("N1", "News", "2026/12/02 10:30", "2099/01/01 00:00") + notice("N0", "Ended", "2026/11/01 09:00", "2026/12/01 00:00")
                + notice("N2", "Older news", "2026/12/01 09:00", "2099/01/01 00:00"));
        SyncRig.await(() -> fetched("/msg/N2.txt"));
        NotifyApp notify = open();
        assertEquals(2, notify.mListAdapter.notifications.size());
        assertEquals("msg-N1", ((LibraryEntry) notify.mListAdapter.notifications.get(0)).getId());
        View row = notify.mListDisplayView.getChildAt(1);
        assertEquals("News 2026/12/02 10:30", shown(row));
        assertEquals("Older news 2026/12/01 09:00", shown(notify.mListDisplayView.getChildAt(2)));

        jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("msg-N1", next.getStringExtra("ContentID"));
        assertEquals("", next.getStringExtra("MarkerID"));
    }
}
