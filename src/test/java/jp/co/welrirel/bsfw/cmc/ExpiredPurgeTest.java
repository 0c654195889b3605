/*
 * Seeds three books whose limit_date is past, far future or absent, then checks that
 * ContentManager counts and removes expired books only after a verified time is stored for this
 * device. storeVerifiedTime writes that record to a file in the app's files directory, named from
 * a hash of the device ID, so the ANDROID_ID set in the test must be in place before it runs.
 * hasNonEmptyContent is checked as true for a book with a limit date and false for one without.
 */
package jp.co.welrirel.bsfw.cmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/** Job 5: books whose limit date is past are purged only on server-verified time. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredPurgeTest {

    /** Behind the time check: the libbsfw stand-in's store holds a verified time for this device. */
    public static void storeVerifiedTime(Application app) throws Exception {
        // The file name depends on this ID, so it must match what the time check computes.
        String device = DeviceIdHelper.getDeviceId(app);
        // Starts from a fixed 32-bit value; for each UTF-8 byte of the ID it XORs the byte in and
        // multiplies by a fixed factor, and int overflow wraps the product to 32 bits.
        int h = 0x811c9dc5;
        for (byte b : device.getBytes("UTF-8")) {
            // Masking makes bytes above 0x7f count as 128 to 255 instead of negative; a byte of -1
            // adds 255.
            h ^= b & 0xff;
            h *= 16777619;
        }
        // %08x prints the int as eight lowercase hex digits, negative values as their unsigned
        // form, so the name always has the same length.
        File slot = new File(app.getFilesDir(), String.format(".bsfw_vtime_%08x", h));
        FileOutputStream out = new FileOutputStream(slot);
        // Writes wall-clock seconds and seconds since boot, separated by a space.
        out.write((System.currentTimeMillis() / 1000 + " " + SystemClock.elapsedRealtime() / 1000).getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void expiredBooksArePurgedOnlyOnVerifiedTime() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // a plain device: no readable IMEI, so its id is serial + ANDROID_ID
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        String[][] rows = { { "OLD", "2000/01/01 00:00:00" }, { "NEW", "2999/01/01 00:00:00" }, { "NONE", null } };
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("contents_id", "'" + r[0] + "'");
            if (r[1] != null) {
                v.put("limit_date", "'" + r[1] + "'");
            }
            app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        }

        // without a verified server time nothing counts as expired
        assertFalse(ContentManager.hasExpiredContents(app));
        assertEquals(0, ContentManager.removeExpiredContents(app));
        assertNotNull(ContentManager.getByKey(app, "OLD"));

        storeVerifiedTime(app);
        // With the stored time, OLD's past limit now counts.
        assertTrue(ContentManager.hasExpiredContents(app));
        // Only OLD is removed: NEW's limit is ahead and NONE has none.
        assertEquals(1, ContentManager.removeExpiredContents(app));
        assertNull(ContentManager.getByKey(app, "OLD"));
        assertNotNull(ContentManager.getByKey(app, "NEW"));
        // the viewer wrapper's limit flag
        assertTrue(ContentManager.hasNonEmptyContent(app, "NEW"));
        assertFalse(ContentManager.hasNonEmptyContent(app, "NONE"));
    }
}
