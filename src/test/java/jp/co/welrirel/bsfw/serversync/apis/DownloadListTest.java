package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the download-manager records that DownloadApi reads from the scprovider downloads table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    private Application app;
    private Uri downloads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        downloads = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
    }

    /** A row as SCDownloadService writes it: numbers as they are, texts quoted. */
    private void insert(int id, int action, int status, int reason, String alt) {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ID, id);
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, action);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putIntValue(values, DownloadsTable.REASON, reason);
        DbValueUtils.putIntValue(values, DownloadsTable.NETWORK, 1);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, alt);
        app.getContentResolver().insert(downloads, values);
    }

    @Test
    public void listHoldsBookScheduleAndFontRowsInIdOrder() {
        insert(7, 1, 3, 30001, "A book");
        insert(5, 4, 1, 0, "2026/12/24 07:00:00");
        insert(6, 5, 1, 0, "a message");
        insert(9, 3, 2, 0, "a font");

        DownloadItem[] items = new DownloadApi(app).getDownloadItemList2();

        assertEquals(3, items.length);
        assertEquals(5, items[0].getDownloadId());
        assertEquals(4, items[0].getDownloadState());
        assertEquals("2026/12/24 07:00:00", items[0].getUpdateTime());
        assertEquals(7, items[1].getId());
        assertEquals("A book", items[1].getTitle());
        assertEquals(3, items[1].getStatus());
        assertEquals(30001, items[1].getErrorCode());
        assertEquals(9, items[2].getId());
    }

    /** Row 0, seeded with status 8 when the table is made, is the software item once an update fills it. */
    @Test
    public void softwareItemIsRowZeroUnlessItsStatusIsEight() {
        DownloadApi api = new DownloadApi(app);
        assertNull(api.getSoftwareItem2());

        setSoftwareRow(0, "firmware 2.0");
        SoftwareItem item = api.getSoftwareItem2();
        assertEquals(0, item.itemId);
        assertEquals(0, item.getStatus());
        assertEquals("firmware 2.0", item.getTitle());

        setSoftwareRow(8, "firmware 2.0");
        assertNull(api.getSoftwareItem2());
    }

    private void setSoftwareRow(int status, String release) {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, 2);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, release);
        app.getContentResolver().update(downloads, values, DownloadsTable.ID + "='0'", null);
    }
}
