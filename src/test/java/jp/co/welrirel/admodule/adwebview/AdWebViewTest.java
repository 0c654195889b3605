/*
 * Robolectric tests that build an AdWebView on a fresh Activity and call the JavaScript bridge
 * from getJsBind directly, as the page's script would through adobj. They read creative info,
 * launch jump links as activity intents and write view logs into the effect log provider.
 */
package jp.co.welrirel.admodule.adwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import java.io.InputStream;

import jp.co.welrirel.logmodule.common.LogConstants;
import jp.co.welrirel.logmodule.common.LogDbSchema;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 1 and 2: the desk's ad panel and following an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {

    private Activity activity;
    private AdWebView adView;

    @Before
    public void setUp() {
        // As in the other ad tests, the data directory is given free space before any view or
        // provider work.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdWebView(activity, null);
    }

    @Test
    public void notSignedInShowsAGuestCreative() throws Exception {
        assertNotNull(shadowOf(adView).getJavascriptInterface("adobj"));

        // Even with no user signed in an ad is available: the view turns visible and loads
        // DEFAULT_AD_URL.
        assertTrue(adView.showIfAvailable());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(AdWebView.DEFAULT_AD_URL, shadowOf(adView).getLastLoadedUrl());

        // what the page's script reads through adobj
        JSONObject creative = new JSONObject(adView.getJsBind().getCreativeInfo(
                jp.co.welrirel.admodule.admanager.adcode.AdDownloader.makeAdCode(activity, "0002"), ""));
        assertEquals("success", creative.getString("result"));
        assertEquals("guest", creative.getString("logParam"));
        String url = creative.getString("creativeUrl");
        InputStream image = activity.getAssets().open(url.substring("file:///android_asset/".length()));
        assertTrue(image.read() >= 0);
        image.close();
        // Opening the page asset without reading it only checks that it is bundled, since a
        // missing asset throws.
        InputStream page = activity.getAssets().open("adfiles/normal_mt2sp.html");
        page.close();
    }

    @Test
    public void browserJumpOpensTheLink() {
        assertEquals(AdHostCallback.RESULT_OK, adView.getJsBind().launchApp("browser",
                "jump://browser?url=http://ads.example/item?id=7"));
        // The url parameter of the browser jump becomes the data of an ACTION_VIEW intent, with
        // its own query string kept whole.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://ads.example/item?id=7", intent.getDataString());
    }

    @Test
    public void viewerJumpWithoutTheBookGoesToTheStore() {
        // The link names a book id that is not stored, so a storeapp jump is started instead. It
        // carries everything after aurl=, including the &x=1 part.
        adView.getJsBind().launchApp("browser",
                "jump://viewer?url=book://open?cid=NOBOOK01&aurl=http://ads.example/buy?c=NOBOOK01&x=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jump://storeapp?url=http://ads.example/buy?c=NOBOOK01&x=1", intent.getDataString());
    }

    @Test
    public void viewLogOfAnAdGoesToTheEffectLog() {
        // Start and end entries carry a time and an ad id joined by the bridge's separator, and
        // the pair yields exactly one effect row with log id 0001.
        String sep = adView.getJsBind().getLogSparater();
        adView.getJsBind().writeLog(AdHostCallback.LOG_TYPE_START, "1700000000000" + sep + "ad-5");
        adView.getJsBind().writeLog(AdHostCallback.LOG_TYPE_END, "1700000000000" + sep + "ad-5");
        Cursor cursor = activity.getContentResolver().query(LogConstants.EFFECT_DB_URI, null,
                LogDbSchema.COL_LOG_ID + "=?", new String[] {"0001"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void guestAdsWriteNoLog() {
        // A guest ad's log call must leave no effect row that is not blank.
        adView.getJsBind().writeLog(AdHostCallback.LOG_TYPE_OTHER, "guest");
        Cursor cursor = activity.getContentResolver().query(LogConstants.EFFECT_DB_URI, null,
                "NOT " + LogDbSchema.WHERE_BLANK, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
