package jp.co.welrirel.exapps.downloadmanagerapp.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Store jobs 10 and 11: the download manager as ToolApp's "download_manager" item starts it, bound
 * to the app's SCService, listing the rows of the scprovider downloads table.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerBookAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        SCService service = Robolectric.buildService(SCService.class).create().get();
        SyncRig.bindable(app, ISCDownloadService.class, service);
    }

    private void row(int action, int status, String title) {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, action);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, title);
        app.getContentResolver().insert(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), values);
    }

    /** The intent of BookPreferenceActivity.saveStatusToExStatusManagerModule("DLM", ..). */
    private DownloadManagerBookApp open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, DownloadManagerBookApp.class.getName());
        intent.putExtra("VerUpDL", "false").putExtra("VerCheck", "false");
        final DownloadManagerBookApp dlm = Robolectric.buildActivity(DownloadManagerBookApp.class, intent).setup().get();
        SyncRig.await(() -> dlm.mListDisplayView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return dlm;
    }

    private int rowsWithStatus(int status) {
        android.database.Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), null,
                DownloadsTable.ACTION + "='1' AND " + DownloadsTable.STATUS + "='" + status + "'", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listsTheRowsAndResumeQueuesAStoppedOne() throws Exception {
        row(1, 1, "Book One");
        row(1, 3, "Stopped Book");
        DownloadManagerBookApp dlm = open();
        assertEquals(2, dlm.mDataList.size());
        assertEquals("Book One", ((DownloadItem) dlm.mDataList.get(0)).title);
        dlm.mListDisplayView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        dlm.mListDisplayView.layout(0, 0, 480, 700);
        // rows after the header row; the last is the stopped one
        BookItemView item = (BookItemView) dlm.mListDisplayView.getChildAt(2);
        // a stopped row offers resume, not delete
        assertEquals(View.VISIBLE, item.primaryButton.getVisibility());
        assertEquals(View.INVISIBLE, item.deleteButton.getVisibility());
        item.primaryButton.performClick();
        // the service takes it out of the stopped state (queued, then tried)
        SyncRig.await(() -> rowsWithStatus(3) == 0);
        assertEquals(0, rowsWithStatus(3));
    }

    /** Store job 12: SysUpdate.runDLM's intent; row 0 holds the software update the service fetches. */
    @Test
    public void theUpdateManagerListsTheSoftwareRow() throws Exception {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, 2);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 0);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, "GP02000000");
        app.getContentResolver().update(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), values,
                DownloadsTable.ID + "='0'", null);
        final DownloadManagerVupApp vup = Robolectric.buildActivity(DownloadManagerVupApp.class,
                new Intent().setClassName(app, DownloadManagerVupApp.class.getName())).setup().get();
        SyncRig.await(() -> vup.mVerUpData != null && vup.mListDisplayView.getVisibility() == View.VISIBLE);
        assertEquals(1, vup.mDataList.size());
        assertEquals("GP02000000", vup.mVerUpData.title);
    }
}
