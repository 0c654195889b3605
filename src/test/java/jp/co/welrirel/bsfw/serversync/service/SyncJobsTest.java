/*
 * Runs SCService and PeriodicalTimerExpiredReceiver the way Android would start them, and checks
 * the effects through the LoopbackServer's request log, the content providers and the alarm
 * manager. setUp mounts external storage with free-space figures, creates the SND/0001 folder that
 * books are stored in, and serves a book, its cover and its bookinfo XML. Each test then serves
 * the list or update document it needs. Robolectric only records a started service, so tests take
 * the intent from getNextStartedService, build SCService with it and call startCommand themselves.
 * Downloads run off the test thread, so tests wait for server requests with SyncRig.await.
 */
package jp.co.welrirel.bsfw.serversync.service;

import static jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerExpiredReceiver;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.tools.ServerTimeSettings;
import jp.co.welrirel.logmodule.common.LogConstants;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 4, 5, 9 and 11: what SCService and the timer receiver do when the desk or Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * Body of the served book. Its MD5 is the checksum that lets delivery pass, and the stored
     * file must equal it byte for byte.
     */
    private final byte[] book = "a book body".getBytes();
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        // Registers 100000 blocks in total, with 50000 free and 50000 available, for the storage
        // directory, so the service's space checks have figures to read.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        // Delivered books go under SND/0001/contents, which is where the first test reads the file
        // back.
        new File(ExternalStorage.getStorageDirectory(), "SND/0001").mkdirs();
        server = new LoopbackServer().start().useAsServerHost();
        server.put("/files/book0001.zbf", "application/x-sharp-xmdf", book);
        server.put("/covers/book0001.png", "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        server.put("/bookinfo/book0001.xml", "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bookInfo>"
                + "<contentID>book0001</contentID><bookCode>1</bookCode><title>A book</title><shortDesc>Short</shortDesc>"
                + "<publisher><id>p01</id><name>A Publisher</name><nameKana>A PUBLISHER</nameKana></publisher>"
                + "<series><id>s01</id><name>A Series</name><nameKana>A SERIES</nameKana><volume>1</volume></series>"
                + "<product><startDate>2026-12-01T00:00:00+0000</startDate></product>"
                + "<content><mimeType>application/x-sharp-xmdf</mimeType></content>"
                + "<userData><purchased>2026-12-10T00:00:00+0000</purchased></userData></bookInfo>\n");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /** The book list that the server holds. */
    private void serveList(String checksum) {
        // One subscription holding one book. The checksum is a parameter so a test can serve a
        // matching or a mismatching value, and every URL in the list points back at this server.
        server.put("/api/subscription", "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list>"
                + "<subscription subscription_id=\"sub0001\"><content content_id=\"book0001\" content_category=\"book\""
                + " content_url=\"" + server.url("/files/book0001.zbf") + "\" bookinfo_url=\"" + server.url("/bookinfo/book0001.xml")
                + "\" thumbnail_url=\"" + server.url("/covers/book0001.png") + "\" ticket_url=\"\" checksum=\"" + checksum
                + "\" ack_url=\"" + server.url("/ack/book0001") + "\" network=\"any\" control=\"entity\" alt=\"A book\"/>"
                + "</subscription></dl_list>\n");
    }

    /** The store page's timer call; Android then runs SCService. */
    private void deliver(String checksum) throws Exception {
        // startServiceWithUrl with TYPE_JS only records the service intent; the next line runs it
        // by building SCService from that intent.
        serveList(checksum);
        TimerServiceStarter.startServiceWithUrl(app, TimerServiceStarter.TYPE_JS, server.url("/api/subscription"));
        Robolectric.buildService(SCService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void deliveredBookIsDownloadedDescribedAndAcknowledged() throws Exception {
        SyncRig.activated(app, server);
        // With the book's own MD5 the book is fetched, recorded and acknowledged; the ack request
        // is the step the test waits for.
        deliver(SyncRig.md5(book));
        SyncRig.await(() -> !server.requests("/ack/book0001").isEmpty());

        // The contents provider row for book0001 names the file the book was stored under.
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"),
                null, "contents_id='book0001'", null, null);
        assertTrue(c.moveToFirst());
        File stored = new File(ExternalStorage.getStorageDirectory(),
                "SND/0001/contents/" + c.getString(c.getColumnIndex("contents_filename")));
        c.close();
        assertArrayEquals(book, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void aBookThatFailsItsChecksumGoesNoFurther() throws Exception {
        SyncRig.activated(app, server);
        // This checksum differs from the book's MD5, so the book file is requested but neither the
        // bookinfo nor the ack request follows.
        deliver("00000000000000000000000000000000");
        SyncRig.await(() -> !server.requests("/files/book0001.zbf").isEmpty());
        // The sleep leaves time for any later request to arrive before the counts are checked to
        // be zero.
        Thread.sleep(3000);

        assertEquals(0, server.requests("/bookinfo/book0001.xml").size());
        assertEquals(0, server.requests("/ack/book0001").size());
    }

    /**
     * Job 4, and modules jobs 3 and 5: "deliver now" on the tools' sync-time screen (then OK), signed in, runs the tool
     * timer's delivery (as the desk's GL-drawn server button does), then the ad step, which stops at its hidden data
     * path, and the upload of the usage logs to the log server that the setting file names.
     */
    @Test
    public void deliverNowDeliversAndUploadsTheUsageLogs() throws Exception {
        // This path also checks the data directory, which gets 262144 blocks in total, free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        SyncRig.activated(app, server);
        serveList(SyncRig.md5(book));
        // The log module reads the log server's base URL from this file on external storage; here
        // it points at /log on this server.
        File logDir = new File(Environment.getExternalStorageDirectory(), "logmodule");
        logDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(logDir, LogConstants.SERVER_FILE_NAME));
        out.write(server.url("/log").getBytes("UTF-8"));
        out.close();
        // One effect-log row with id 0002. The uploaded body must start with "1,0002,", which ties
        // the upload to this row.
        ContentValues row = new ContentValues();
        row.put(LogConstants.LOG_ID_KEY, "0002");
        row.put(LogConstants.PARAM_01, "ad-3");
        app.getContentResolver().insert(LogConstants.EFFECT_URI, row);
        ServerTimeSettings screen = Robolectric.buildActivity(ServerTimeSettings.class).setup().get();

        // The delivery button opens a confirmation. Tapping the positive button starts SCService
        // with the delivery extra TIMER_TYPE_TOOL.
        tap(screen.findViewById(ViewIds.delivery_button));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("TIMER_TYPE_TOOL", started.getStringExtra("delivery"));
        Robolectric.buildService(SCService.class, started).create().startCommand(0, 1);
        // The test waits for the log upload, then expects exactly one book request and exactly one
        // upload.
        SyncRig.await(() -> !server.requests("/log/effect/db").isEmpty());

        assertEquals(1, server.requests("/files/book0001.zbf").size());
        assertEquals(1, server.requests("/log/effect/db").size());
        assertTrue(new String(server.requests("/log/effect/db").get(0).body, "UTF-8").startsWith("1,0002,"));
    }

    @Test
    public void softwareCheckTimerRecordsTheOfferedUpdate() throws Exception {
        // The device reports GP01000000 while the server offers GP02000000; the service is
        // expected to record that offer as the software item.
        ShadowBuild.setVersionIncremental("GP01000000");
        server.put("/device/firmware", "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list><software"
                + " version=\"GP02000000\" download_url=\"" + server.url("/fw/update.bin") + "\" release=\"2026-12-24T00:00:00+0900\"/></dl_list>\n");

        // The receiver only records a service start; the next line runs the service.
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(PeriodicalTimerExpiredReceiver.SOFTWARE_UPDATE_CHECK));
        Robolectric.buildService(SCService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        DownloadApi api = new DownloadApi(app);
        SyncRig.await(() -> api.getSoftwareItem2() != null);

        assertEquals("GP02000000", api.getSoftwareItem2().alt);
        // The firmware request must carry the device serial as a form field.
        assertTrue(server.requests("/device/firmware").get(0).form().containsKey("serial"));
    }

    @Test
    public void bootSetsTheDeliveryTimersOnlyOnceActivated() {
        // Boot before activation schedules no delivery alarm.
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(scheduled().toString(), !scheduled().contains(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1));

        SyncRig.activated(app, null);
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // After activation, the same boot schedules the three daily delivery alarms and the
        // software check.
        assertTrue(scheduled().containsAll(java.util.Arrays.asList(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1,
                PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM2, PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_PM,
                PeriodicalTimerExpiredReceiver.SOFTWARE_UPDATE_CHECK)));
    }

    /** The daily timer, with the tools' delivery setting (its switch: ToolSettingsScreensTest) off, then on. */
    @Test
    public void autoTimerStartsADeliveryOnlyWhileTheDeliverySettingIsOn() {
        SyncRig.activated(app, null);
        // With the setting off, the timer starts no service. Once it is on, the same action starts
        // SCService and passes itself as the delivery extra.
        new DeliveryTimerSettings(app).setStatus(false);
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1));
        assertNull(shadowOf(app).getNextStartedService());

        new DeliveryTimerSettings(app).setStatus(true);
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1));
        assertEquals(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1,
                shadowOf(app).getNextStartedService().getStringExtra("delivery"));
    }

    /**
     * Collects the action of each scheduled alarm's PendingIntent through the Robolectric shadows,
     * so tests compare actions and not times.
     */
    private Set<String> scheduled() {
        Set<String> actions = new HashSet<String>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }
}
