/*
 * Checks that an expired rental on the shelf is deleted only after a verified time has been
 * stored. The test writes two books to one series: B1, whose limit date has passed, and B2, whose
 * limit date lies far ahead. It opens the series with no stored time and expects B1 to remain.
 * storeVerifiedTime then writes a file named from the device id; after that, a tap on B1 shows the
 * expired dialog instead of starting an activity. Pressing OK on that dialog removes B1 from the
 * library and leaves only B2 listed.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ResourceIds;

/** Shelf job 13: an expired rental is purged only once the server time is trusted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class BookShelfExpiredTest {
    private Application app;

    /**
     * Sleeps 50 ms of real time and advances the main looper 100 ms on each pass, for up to 20 s,
     * so background loads finish and their posted results run. The assert below fails the test if
     * the count was not reached in time.
     */
    private static void await(BookshelfAdapter adapter, int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while ((adapter.items == null || adapter.items.length != count) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(count, adapter.items.length);
    }

    /** The verified time that a time check would leave, in the libbsfw stand-in's store (as BookBoardListTest). */
    private void storeVerifiedTime() throws Exception {
        // The hash starts from this value. For each byte, b & 0xff maps the signed byte to 0..255
        // before the XOR, and int multiplication wraps on overflow, so h always stays a 32-bit
        // value.
        int h = 0x811c9dc5;
        for (byte b : DeviceIdHelper.getDeviceId(app).getBytes("UTF-8")) {
            h ^= b & 0xff;
            h *= 16777619;
        }
        // %08x prints h as eight hex digits; a negative h prints as its unsigned two's-complement
        // form. The file holds wall-clock seconds, a space, then elapsed-realtime seconds.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), String.format(".bsfw_vtime_%08x", h)));
        out.write((System.currentTimeMillis() / 1000 + " " + SystemClock.elapsedRealtime() / 1000).getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void theExpiredDialogPurgesTheRentalOnceTheTimeIsTrusted() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed ANDROID_ID is set before anything reads the device id, so the file name comes
        // out the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        BookShelfAppTest.insert("series", "series_id", "S1", "series", "Alpha Series");
        // B1's limit date has passed and B2's lies far ahead, so B1 is the only expired rental.
        BookShelfAppTest.insert("contents", "contents_id", "B1", "title", "Alpha 1", "series_id", "S1", "limit_date", "2000/01/01 00:00:00");
        BookShelfAppTest.insert("contents", "contents_id", "B2", "title", "Alpha 2", "series_id", "S1", "limit_date", "2999/01/01 00:00:00");

        // without a trusted time the title list's load purges nothing
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        BookShelfApp shelf = Robolectric.buildActivity(BookShelfApp.class, intent).setup().get();
        BookshelfAdapter adapter = shelf.getListViewAdapter();
        await(adapter, 1);
        // Position 1 on the title list is the series; the tap opens its two books.
        BookShelfAppTest.press(shelf.getListView(), 1, false);
        await(adapter, 2);
        // With no verified time stored, B1 must survive the load.
        assertNotNull(ContentManager.getByKey(app, "B1"));

        // with it, a tap on the rental shows the expired dialog, whose OK purges it
        storeVerifiedTime();
        // Position 1 is now B1, the expired book.
        BookShelfAppTest.press(shelf.getListView(), 1, false);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(ResourceIds.expiredTitle), shadowOf(expired).getTitle().toString());
        // The expired dialog appears in place of opening the book, so no activity may have been
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
        BookShelfAppTest.press(expired.getButton(DialogInterface.BUTTON_POSITIVE), 50);
        // OK leads to a reload, and the list drops to the single remaining book.
        await(adapter, 1);
        assertNull(ContentManager.getByKey(app, "B1"));
        assertEquals("B2", ((BookshelfItem) adapter.items[0]).book.getContentId());
    }
}
