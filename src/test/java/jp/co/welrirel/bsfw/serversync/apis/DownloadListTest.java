/*
 * Writes rows straight into the scprovider downloads table through the content resolver and reads
 * them back with DownloadApi, checking which rows its list and software-item reads return. row
 * encodes values the way the service does, so DownloadApi parses the same form it meets in use.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the download-manager records that DownloadApi reads from the scprovider downloads table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the downloads table under the provider contract's content URI.
     */
    private final Uri downloads = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

    /** A row as SCDownloadService writes it: numbers as they are, texts quoted. */
    private ContentValues row(int action, int status, String alt) {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, action);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, alt);
        return values;
    }

    @Test
    public void listHoldsBookScheduleAndFontRowsInIdOrder() {
        // Four rows go in with actions 1, 4, 5 and 3. Three come back: the first titled "row 1",
        // the middle one reporting state 4, and the last titled "row 3".
        for (int action : new int[] {1, 4, 5, 3}) {
            app.getContentResolver().insert(downloads, row(action, 1, "row " + action));
        }

        DownloadItem[] items = new DownloadApi(app).getDownloadItemList2();
        assertEquals(3, items.length);
        assertEquals("row 1", items[0].getTitle());
        assertEquals(4, items[1].getDownloadState());
        assertEquals("row 3", items[2].getTitle());
    }

    /** Row 0, seeded with status 8 when the table is made, is the software item once an update fills it. */
    @Test
    public void softwareItemIsRowZeroUnlessItsStatusIsEight() {
        DownloadApi api = new DownloadApi(app);
        // In a fresh table row 0 still has its seeded status 8, so there is no software item yet.
        assertNull(api.getSoftwareItem2());

        // Row 0 is updated to action 2 and status 0, which makes it the software item, with its
        // alt read as the title.
        app.getContentResolver().update(downloads, row(2, 0, "GP02000000"), DownloadsTable.ID + "='0'", null);
        assertEquals("GP02000000", api.getSoftwareItem2().getTitle());

        // Setting status 8 again hides the item, even though its alt is unchanged.
        app.getContentResolver().update(downloads, row(2, 8, "GP02000000"), DownloadsTable.ID + "='0'", null);
        assertNull(api.getSoftwareItem2());
    }
}
