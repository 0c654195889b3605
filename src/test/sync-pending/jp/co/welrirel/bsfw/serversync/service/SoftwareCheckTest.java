package jp.co.welrirel.bsfw.serversync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.serversync.apis.SoftwareItem;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerExpiredReceiver;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Job 9: the periodic software-update check asks the portal and records the offered update. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareCheckTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = new LoopbackServer().start().useAsServerHost();
        // the device's own software: lot "GP", version 01.0.0.00
        ShadowBuild.setVersionIncremental("GP01000000");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    @Test
    public void timerCheckRecordsTheOfferedSoftware() throws Exception {
        server.put("/device/firmware", "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list>"
                + "<software version=\"GP02000000\" download_url=\"" + server.url("/fw/update.bin")
                + "\" release=\"2026-12-24T00:00:00+0900\"/></dl_list>\n");

        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(PeriodicalTimerExpiredReceiver.SOFTWARE_UPDATE_CHECK));
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        Robolectric.buildService(SCService.class, start).create().startCommand(0, 1);

        DownloadApi api = new DownloadApi(app);
        SoftwareItem item = null;
        long until = System.currentTimeMillis() + 20000;
        while (item == null && System.currentTimeMillis() < until) {
            Thread.sleep(200);
            item = api.getSoftwareItem2();
        }
        assertNotNull(item);
        assertEquals(0, item.getId());
        assertEquals(1, server.requests("/device/firmware").size());
        assertTrue(server.requests("/device/firmware").get(0).form().containsKey("serial"));
    }
}
