/*
 * Signs in, activates and checks server time through ServerLoginImpl, SecureStorage and
 * ServerTimeChecker, then checks both the returned SyncState codes and the requests that the
 * LoopbackServer recorded. setUp starts from SyncRig.plainDevice, so account data exists only
 * after SyncRig.activated writes it. A test that needs the server to know the account either
 * passes the server to activated or adds the account itself. tearDown stops the server and clears
 * the host property, so the next test never resolves a closed port.
 */
package jp.co.welrirel.bsfw.serversync;

import static jp.co.welrirel.bsfw.SyncRig.PASSWORD;
import static jp.co.welrirel.bsfw.SyncRig.TID;
import static jp.co.welrirel.bsfw.SyncRig.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;

import java.util.Map;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 3 and 8, and the refused activation of job 1, against the stand-in portal and store. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        server = new LoopbackServer().start().useAsServerHost();
    }

    @After
    public void tearDown() {
        server.stop();
        // The host property is a JVM-wide system property and outlives the test, so it is cleared
        // here after the server stops.
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    @Test
    public void sessionLoginSignsInTheStoredAccountAndKeepsTheCookie() {
        SyncRig.activated(app, server);

        // A primaryCode of 0 goes with one recorded login request whose userid, password and tid
        // form fields carry the stored account; joining them into one string makes a failure show
        // all three at once.
        assertEquals(0, new ServerLoginImpl(app).login().primaryCode);
        Map<String, String> form = server.requests("/device/login").get(0).form();
        assertEquals(USER + "/" + PASSWORD + "/" + TID, form.get("userid") + "/" + form.get("password") + "/" + form.get("tid"));
        // The cookie is read at the server's root URL; the session cookie from the login response
        // must still be held there afterwards.
        assertTrue(CookieManager.getInstance().getCookie(server.url("/")).startsWith("session="));
    }

    @Test
    public void sessionLoginThatTheServerRefusesReturnsItsCode() {
        // Passing null stores the account only on the device. The server then holds the same user
        // and TID with another password, so the login is refused and the server's codes come back
        // as primaryCode 111 and tertiaryCode 40301.
        SyncRig.activated(app, null);
        server.addAccount(USER, "otherpass01", TID);

        SyncState state = new ServerLoginImpl(app).login();
        assertEquals(111, state.primaryCode);
        assertEquals(40301, state.tertiaryCode);
    }

    @Test
    public void sessionLoginWithoutAStoredUserSendsNothing() {
        // Without activation there is no stored user: login still returns 0, but not one request
        // reaches the server.
        assertEquals(0, new ServerLoginImpl(app).login().primaryCode);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void accountStateReadsWhatTheStoreHolds() {
        // The status is non-zero before activation and 0 after it, and the three reads return
        // user, password and TID in that order.
        assertNotEquals(0, SecureStorage.getSecretStatus(app));
        SyncRig.activated(app, null);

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
        // The server refuses activation. The single slogin request carries the query mode=init,
        // and no user is left in the store.
        assertNotEquals(0, new ServerLoginImpl(app).activateAndClearCookies("abcd1234", "password12").primaryCode);
        assertEquals("mode=init", server.requests("/device/slogin").get(0).query);
        assertNull(SecureStorage.loadSecret(app));
    }

    @Test
    public void trustedTimeIsNotAvailableWithoutTheServersSignedTime() {
        SyncRig.activated(app, server);
        ServerTimeChecker checker = new ServerTimeChecker(app);

        // Both checks return non-zero because the server supplies no signed time; the first slogin
        // request carries mode=checktime.
        assertNotEquals(0, checker.checkTime());
        assertNotEquals(0, checker.checkWithAuthFallback());
        assertEquals("mode=checktime", server.requests("/device/slogin").get(0).query);
    }
}
