package jp.co.welrirel.bsfw.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.webkit.CookieManager;

import java.util.Map;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1-3 and 8: sign-in against the loopback stand-in of the device portal, and the account
 * state kept in the libbsfw stand-in's store.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String USER = "user0001";
    private static final String PASSWORD = "password01";
    private static final String TID = "0123456789abcdef";

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a plain device: no readable IMEI, so the id is serial + ANDROID_ID
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = new LoopbackServer().start().useAsServerHost();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /** The account a finished activation leaves: user ID and password (a6, a7) and the TID (a9). */
    private void storeActivatedAccount() {
        assertEquals(0, SecureStorage.saveSecret(USER, PASSWORD, app));
        String devId = DeviceIdHelper.getDeviceId(app);
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(), devId,
                new byte[96], new byte[96], TID.getBytes()));
    }

    @Test
    public void sessionLoginSignsInTheStoredAccountAndKeepsTheCookie() {
        storeActivatedAccount();
        server.addAccount(USER, PASSWORD, TID);

        SyncState state = new ServerLoginImpl(app).login();

        assertEquals(0, state.primaryCode);
        Map<String, String> form = server.requests("/device/login").get(0).form();
        assertEquals(USER, form.get("userid"));
        assertEquals(PASSWORD, form.get("password"));
        assertEquals(TID, form.get("tid"));
        String cookie = CookieManager.getInstance().getCookie(server.url("/device/login"));
        assertNotNull(cookie);
        assertTrue(cookie.startsWith("session="));
    }

    @Test
    public void sessionLoginThatTheServerRefusesReturnsItsCode() {
        storeActivatedAccount();
        server.addAccount(USER, "otherpass01", TID);

        SyncState state = new ServerLoginImpl(app).login();

        assertEquals(111, state.primaryCode);
        assertEquals(40301, state.tertiaryCode);
    }

    @Test
    public void sessionLoginWithoutAStoredUserSendsNothing() {
        SyncState state = new ServerLoginImpl(app).login();

        assertEquals(0, state.primaryCode);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void accountStateReadsWhatTheStoreHolds() {
        assertNotEquals(0, SecureStorage.getSecretStatus(app));
        assertNull(SecureStorage.loadSecret(app));

        storeActivatedAccount();

        assertEquals(0, SecureStorage.getSecretStatus(app));
        assertEquals(USER, SecureStorage.loadSecret(app));
        assertEquals(PASSWORD, SecureStorage.loadBackupSecret(app));
        assertEquals(TID, SecureStorage.loadLegacySecret(app));
        // a 403 40303 makes the code drop the TID: the device counts as not activated again
        assertEquals(0, SecureStorage.verifyStoredSecret(app));
        assertNotEquals(0, SecureStorage.getSecretStatus(app));
    }

    @Test
    public void activationIsRefusedAndStoresNothing() {
        SyncState state = new ServerLoginImpl(app).activateAndClearCookies("abcd1234", "password12");

        assertNotEquals(0, state.primaryCode);
        assertEquals(1, server.requests("/device/slogin").size());
        assertEquals("mode=init", server.requests("/device/slogin").get(0).query);
        assertNull(SecureStorage.loadSecret(app));
    }

    @Test
    public void trustedTimeIsNotAvailableWithoutTheServersSignedTime() {
        storeActivatedAccount();
        ServerTimeChecker checker = new ServerTimeChecker(app);

        assertNotEquals(0, checker.checkTime());
        assertNotEquals(0, checker.checkWithAuthFallback());
        assertEquals(1, server.requests("/device/slogin").size());
    }
}
