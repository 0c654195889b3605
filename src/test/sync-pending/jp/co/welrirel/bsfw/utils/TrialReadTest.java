package jp.co.welrirel.bsfw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 7: a trial read fetches the sample through the download service and opens it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class TrialReadTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        server = new LoopbackServer().start().useAsServerHost();
        // the app's SCService answers the binding, as Android would
        SCService service = Robolectric.buildService(SCService.class).create().get();
        Intent bind = new Intent(ISCDownloadService.class.getName())
                .setClassName(app.getPackageName(), SCService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SCService.class), service.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    @Test
    public void sampleIsStoredAsTrialFileAndOpenedInTheViewer() throws Exception {
        byte[] sample = "sample pages".getBytes();
        server.put("/sample/book0001.zbf", "application/x-sharp-xmdf", sample);

        Intent intent = new Intent(app, SampleDl.class)
                .putExtra(SampleDl.EXTRA_URL, server.url("/sample/book0001.zbf"))
                .putExtra(SampleDl.EXTRA_NETWORK, "any");
        SampleDl activity = Robolectric.buildActivity(SampleDl.class, intent).setup().get();

        Intent viewer = null;
        long until = System.currentTimeMillis() + 15000;
        while (viewer == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer.getComponent().getClassName());
        assertEquals("OTAMESHI", viewer.getStringExtra("ContentID"));
        assertEquals(1, server.requests("/sample/book0001.zbf").size());
    }
}
