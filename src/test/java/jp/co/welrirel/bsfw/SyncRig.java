package jp.co.welrirel.bsfw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.concurrent.Callable;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.stub.server.LoopbackServer;

/** Set-up shared by the sync part's tests: the device, the account and the service bindings. */
public final class SyncRig {
    public static final String USER = "user0001";
    public static final String PASSWORD = "password01";
    public static final String TID = "0123456789abcdef";

    private SyncRig() {
    }

    /** A plain device: no readable IMEI, so its id is serial + ANDROID_ID. */
    public static void plainDevice(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The account a finished activation leaves (a6, a7, a9), also held by the server when given. */
    public static void activated(Application app, LoopbackServer server) {
        assertEquals(0, SecureStorage.saveSecret(USER, PASSWORD, app));
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(),
                DeviceIdHelper.getDeviceId(app), new byte[96], new byte[96], TID.getBytes()));
        if (server != null) {
            server.addAccount(USER, PASSWORD, TID);
        }
    }

    /** Lets bindService(action of iface) reach the given instance of the app's SCService, as Android would. */
    public static void bindable(Application app, Class<?> iface, Service service) {
        Intent bind = new Intent(iface.getName()).setClassName(app.getPackageName(), service.getClass().getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, service.getClass()), service.onBind(bind));
    }

    /** Waits (running the main looper) until the condition holds or 30 s pass. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
