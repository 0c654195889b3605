package jp.co.welrirel.bsfw.pcsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the PC-sync marker files under {@code <ext>/SND/Device} and the failed-sync alert. */
@RunWith(RobolectricTestRunner.class)
public class PcSyncTest {
    private Application app;
    private File deviceDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        // the folder SyncFileManager fixed when it was first loaded (the storage root of that run)
        Field field = SyncFileManager.class.getDeclaredField("DEVICE_DIR");
        field.setAccessible(true);
        deviceDir = new File((String) field.get(null));
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(deviceDir, name).toPath());
    }

    @Test
    public void activationCompletedWritesTheMarkerFilesForTheSignedInUser() throws Exception {
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));

        app.sendBroadcast(new Intent("jp.co.welrirel.bsfw.ACTIVATE_COMPLETED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", new String(read("proto.txt")));
        assertEquals(16, read("cs.dat").length);
        // uid2.dat: SHA-256 over "GALAPAGOS" padded to 16 bytes, then the user ID, padded to 32
        byte[] data = new byte[32];
        System.arraycopy("GALAPAGOS".getBytes(), 0, data, 0, 9);
        System.arraycopy("user0001".getBytes(), 0, data, 16, 8);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), read("uid2.dat"));
    }

    @Test
    public void withoutAUserTheUidFileHoldsOneZeroByte() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {0}, read("uid2.dat"));
    }

    @Test
    public void aFailedPcSyncShowsTheAlertAndItsNotification() throws Exception {
        // the PC side left both check flags set and not zero: the sync failed
        deviceDir.mkdirs();
        Files.write(new File(deviceDir, "cks.dat").toPath(), new byte[] {1});
        Files.write(new File(deviceDir, "cke.dat").toPath(), new byte[] {1});

        // what Android hands the manifest receiver when the app's storage is mounted
        new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(ExternalStorage.getStorageDirectory())));

        assertEquals(SyncAlert.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertArrayEquals(new byte[] {0}, read("cks.dat"));
    }
}
