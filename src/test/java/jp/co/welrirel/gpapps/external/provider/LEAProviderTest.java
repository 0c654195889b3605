/*
 * Queries LEAProvider through the application's ContentResolver with paths of the form
 * flag/session/command/contentId, and checks the error code and detail each refusal returns. setUp
 * writes a dotbook file, adds its contents row and takes the session id from the intent that
 * DotbookViewerLauncher builds, turned to hex as the viewer sends it. row() reads the first two
 * columns of the first result row, which each test compares with ProviderUtil's error codes.
 */
package jp.co.welrirel.gpapps.external.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.view.wrapper.DotbookViewerLauncher;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 6: a viewer app (a ContentResolver client here) asks LEAProvider, as the manifest
 * registers it, for a book that the viewer wrapper handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class LEAProviderTest {

    /**
     * The authority is ProviderUtil.PROVIDER_CLASS_NAME; each request path goes after the final
     * slash.
     */
    private static final String BASE = "content://" + ProviderUtil.PROVIDER_CLASS_NAME + "/";

    private ContentResolver resolver;
    private String session;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(RuntimeEnvironment.getApplication());
        File root = ExternalStorage.getStorageDirectory();
        // StatFs figures for the storage root: 1000 blocks in all, 1000 free and 1000 available.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // a plain device: USB debugging off, so the provider's device check (71109) lets the request on to the licence
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);

        // a dotbook in the library
        File book = new File(root, "books/DB1.book");
        book.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(book);
        // The tests check none of these four bytes.
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        ContentValues values = new ContentValues();
        values.put("contents_id", "'DB1'");
        values.put("title", "'Dotbook'");
        values.put("contents_filepath", "'/sdcard/books/DB1.book'");
        values.put("mime_type", "'application/x-sharp-dotbook'");
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), values);

        // the wrapper starts the viewer; the viewer sends the 32-hex form of the session id
        Intent intent = DotbookViewerLauncher.createViewerIntent("application/x-sharp-dotbook", "DB1", "");
        // The session id bytes from the intent are turned to hex once here and reused in every
        // request path.
        session = ProviderUtil.bytesToHex(intent.getByteArrayExtra("session id"));
    }

    private Object[] row(String path, String[] labels) {
        // labels are the projection; column 0 holds the error code as an int and column 1 the
        // detail as a string. row() assumes a non-null cursor with at least one row.
        Cursor cursor = resolver.query(Uri.parse(BASE + path), labels, null, null, null);
        cursor.moveToFirst();
        Object[] row = {cursor.getInt(0), cursor.getString(1)};
        cursor.close();
        return row;
    }

    @Test
    public void theHandshakeRefusesWithTheLibraryStandIn() {
        // with USB debugging on, the device check refuses first
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        // The same request is made with ADB_ENABLED 1 and then 0, so the two codes show which
        // check refused it.
        assertEquals(ProviderUtil.ERROR_CODE_71109, row("0/" + session + "/SESSION_START/DB1", ProviderUtil.ERROR_LABELS_SESSION)[0]);
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
        // libBVA's stand-in holds no key, so processBlocks gives no session id
        Object[] result = row("0/" + session + "/SESSION_START/DB1", ProviderUtil.ERROR_LABELS_SESSION);
        assertEquals(ProviderUtil.ERROR_CODE_71108, result[0]);
        assertEquals("92010", result[1]);
    }

    @Test
    public void commandsWithoutASessionAreRefused() {
        // GET_DESK_PACKAGE is sent with no successful SESSION_START before it, and gets the same
        // 71108 / 92010 pair as the failed handshake.
        Object[] result = row("0/" + session + "/GET_DESK_PACKAGE/DB1", ProviderUtil.ERROR_LABELS_DESK_PACKAGE);
        assertEquals(ProviderUtil.ERROR_CODE_71108, result[0]);
        assertEquals("92010", result[1]);
    }

    @Test
    public void anUnknownBookIsNotFound() {
        // NOBOOK has no contents row, so the request fails at the book lookup with 71004 / 90101.
        Object[] result = row("0/" + session + "/SESSION_START/NOBOOK", ProviderUtil.ERROR_LABELS_SESSION);
        assertEquals(ProviderUtil.ERROR_CODE_71004, result[0]);
        assertEquals("90101", result[1]);
    }

    @Test
    public void aBadFlagIsAParameterError() {
        // The first path segment is the flag; "x" in place of "0" is refused as a parameter error,
        // and only the code is checked.
        Object[] result = row("x/" + session + "/SESSION_START/DB1", ProviderUtil.ERROR_LABELS_SESSION);
        assertEquals(ProviderUtil.ERROR_CODE_71100, result[0]);
    }
}
