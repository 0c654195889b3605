package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.ISCLoginService;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2 from their API: LoginApi bound to the app's login service. */
@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {
    private Application app;
    private LoopbackServer server;
    private final List<String> events = new ArrayList<String>();

    private final LoginEventListener listener = new LoginEventListener() {
        public void onServiceConnected() { events.add("connected"); }
        public void onLoginStarted() { events.add("started"); }
        public void loadLoginUrl(String url) { events.add("url:" + url); }
        public void onLoginFinishedUrl(String url) { events.add("finishedUrl:" + url); }
        public void onActivateFinished() { events.add("activated"); }
        public void onLoginFinished() { events.add("finished"); }
        public void closeApp() { events.add("close"); }
        public void onReceivedError(int errorCode) { events.add("error:" + errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = new LoopbackServer().start().useAsServerHost();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        Intent bind = new Intent(ISCLoginService.class.getName())
                .setClassName(app.getPackageName(), SCService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SCService.class), service.onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    private LoginApi bound() {
        LoginApi api = new LoginApi(app);
        api.setListener(listener);
        api.bindLoginService();
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    private void waitFor(String prefix) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until) {
            for (String e : new ArrayList<String>(events)) {
                if (e.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void activationThroughTheServiceIsRefusedWithTheServersErrorPage() throws Exception {
        LoginApi api = bound();
        api.activate("abcd1234", "password12");
        waitFor("url:");

        assertTrue(events.toString(), events.contains("started"));
        // the refusal (403 40305) is shown as the portal's error page for that code
        assertEquals("url:http://" + server.hostAndPort() + "/device/error?id=40305", events.get(events.size() - 1));
        assertEquals(1, server.requests("/device/slogin").size());
        assertEquals(null, SecureStorage.loadSecret(app));
    }

    @Test
    public void passwordLoginSignsInWithTheGivenPassword() throws Exception {
        assertEquals(0, SecureStorage.saveSecret("user0001", "oldpass01", app));
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(),
                DeviceIdHelper.getDeviceId(app), new byte[96], new byte[96], "0123456789abcdef".getBytes()));
        server.addAccount("user0001", "password01", "0123456789abcdef");

        LoginApi api = bound();
        api.passwordLogin("password01");
        long until = System.currentTimeMillis() + 15000;
        while (server.requests("/device/login").isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("password01", server.requests("/device/login").get(0).form().get("password"));
        assertEquals("password01", SecureStorage.loadBackupSecret(app));
        for (String e : events) {
            assertFalse(events.toString(), e.startsWith("error:"));
        }
    }
}
