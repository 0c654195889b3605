/*
 * Inserts two rows into the library provider's contents table, then calls BookAppUtil's id-based
 * share, store search, app gate and download check, and checks the intents they start or the
 * answers they give. Storage is mounted and ExternalStorage is given the application before the
 * rows go in. Expected URLs use the host that ActivationServer reports.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Jobs 7, 8, 9 and 12 as the desk's menus call them: share, store search and download gate of a
 * book found by its ID in the library (the cmc provider), and the app gate of the overlay menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBookActionsTest {

    private Application app;
    private String host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        // StatFs queries on the storage directory read these registered block counts.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        host = ActivationServer.getHost(app);
        book("B1", "Alpha", "Saga", 1);
        // S1 has no series and kind_flg 8, the row the download test expects to be refused; B1 has
        // kind_flg 1.
        book("S1", "Trial", null, 8);
    }

    private void book(String id, String title, String series, int kind) {
        ContentValues v = new ContentValues();
        // Text values are stored with their own single quotes around them, while kind_flg goes in
        // as a bare integer.
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + title + "'");
        if (series != null) {
            v.put("series", "'" + series + "'");
        }
        v.put("kind_flg", kind);
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    @Test
    public void shareByIdCarriesTheTitleFromTheLibraryAndAnUnknownIdSharesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookAppUtil.shareContentById(activity, "B1");
        // The started intent carries the send intent in its EXTRA_INTENT, so the shared text is
        // read from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("「Alpha」\nhttp://" + host + "/web/i?c=B1\n"));
        BookAppUtil.shareContentById(activity, "nothing");
        // An id with no row starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchByIdSearchesTheStoreForTheBooksSeries() {
        BookAppUtil.openBookSearchById(app, "B1");
        // The search word is the series Saga, not the title; the & before res appears as %26, so
        // res=false stays inside the url value instead of becoming a parameter of the jump URI.
        assertEquals("jump://storeapp?url=http://" + host + "/device/book/search/result?sw=Saga%26res=false",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appGateOpensTheServersGatePageInABrowser() {
        BookAppUtil.openAppGate(app, new Handler(Looper.getMainLooper()));
        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gate.getAction());
        assertEquals("http://" + host + "/gate/top?mode=gpapp", gate.getDataString());
    }

    @Test
    public void aSampleBookIsNotDownloadableAndABoughtOneIs() {
        assertFalse(BookAppUtil.isDownloadable(app, "S1"));
        assertTrue(BookAppUtil.isDownloadable(app, "B1"));
    }
}
