package jp.co.welrirel.bsfw.pcsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;

import jp.co.welrirel.bsfw.utils.ExternalStorage;

import jp.co.welrirel.bsfw.secure.SecureStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the PC-sync marker files written under {@code <ext>/SND/Device}. */
@RunWith(RobolectricTestRunner.class)
public class PcSyncTest {
    private Application app;
    private File deviceDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        deviceDir = new File(deviceDirPath());
    }

    /** The folder SyncFileManager fixed when it was first loaded (the storage root of that run). */
    private static String deviceDirPath() {
        try {
            Field field = SyncFileManager.class.getDeclaredField("DEVICE_DIR");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What Android hands the manifest receiver when the app's storage is mounted. */
    private void storageMounted() {
        File root = ExternalStorage.getStorageDirectory();
        new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
    }

    @Test
    public void activationCompletedWritesTheMarkerFilesForTheSignedInUser() throws Exception {
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));

        app.sendBroadcast(new Intent("jp.co.welrirel.bsfw.ACTIVATE_COMPLETED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", new String(Files.readAllBytes(new File(deviceDir, "proto.txt").toPath())));
        assertEquals(android.os.Build.VERSION.RELEASE,
                new String(Files.readAllBytes(new File(deviceDir, "ver.txt").toPath())));
        assertEquals(16, new File(deviceDir, "cs.dat").length());
        // uid2.dat: SHA-256 over "GALAPAGOS" padded to 16 bytes, then the user ID, padded to 32
        byte[] data = new byte[32];
        System.arraycopy("GALAPAGOS".getBytes(), 0, data, 0, 9);
        System.arraycopy("user0001".getBytes(), 0, data, 16, 8);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data),
                Files.readAllBytes(new File(deviceDir, "uid2.dat").toPath()));
        assertTrue(new File(deviceDir.getParentFile(), app.getString(jp.co.welrirel.util.ResourceIds.NOTIFY_FILE_NAME)).exists());
    }

    @Test
    public void withoutAUserTheUidFileHoldsOneZeroByte() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {0}, Files.readAllBytes(new File(deviceDir, "uid2.dat").toPath()));
    }

    @Test
    public void aFailedPcSyncShowsTheAlertAndItsNotification() throws Exception {
        // the PC side left both check flags set and not zero: the sync failed
        deviceDir.mkdirs();
        writeByte(new File(deviceDir, "cks.dat"), 1);
        writeByte(new File(deviceDir, "cke.dat"), 1);

        storageMounted();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SyncAlert.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // the flags are reset afterwards
        assertArrayEquals(new byte[] {0}, Files.readAllBytes(new File(deviceDir, "cks.dat").toPath()));
    }

    @Test
    public void aCleanPcSyncStartsNoAlert() throws Exception {
        storageMounted();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void writeByte(File file, int value) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(value);
        out.close();
    }
}
