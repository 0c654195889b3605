/*
 * Robolectric tests that drive the ad content provider through the application's ContentResolver
 * at AdCommonUtil.BASE_URI. Creatives are stored as byte blobs and read back by URI, ad rows are
 * inserted column by column, and ads are picked with the GET_AD_DATA_ACTION query. setUp sizes the
 * data directory and takes the resolver. insertAd and queryLink are the write and read paths the
 * tests share.
 */
package jp.co.welrirel.admodule.admanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.InputStream;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The ad store: AdDataProvider as the manifest registers it (jobs 1 and 3). */
@RunWith(RobolectricTestRunner.class)
public class AdDataProviderTest {

    /**
     * Every inserted row carries this code in COL15 and COL16, and it is also the only selection
     * argument of queryLink, so inserted ads are the ones the query can match.
     */
    private static final String AD_CODE = "01:SP-4:desk:general:0002";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the data directory with 262144 blocks, all free and available, so any space
        // check during storing sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insertAd(String campaign, String adId, int weight, String creative) {
        ContentValues values = new ContentValues();
        values.put("COL1", "zone1");
        values.put("COL2", campaign);
        values.put("COL6", adId);
        values.put("COL7", "jump://browser?url=http://ads.example/" + adId);
        // A null campaign also gets a null weight; such a row is the lone ad that queryLink
        // returns before any campaign rows exist.
        values.put("COL10", campaign == null ? null : weight);
        values.put("COL11", "http://adhost.example/creative/" + creative);
        // COL12 holds the creative's local URI, built with the same prefix that openInputStream
        // uses to read creatives back.
        values.put("COL12", AdCommonUtil.AD_DATA_URI_PREFIX + creative);
        values.put("COL13", "image/png");
        values.put("COL14", 1);
        values.put("COL15", AD_CODE);
        values.put("COL16", AD_CODE);
        values.put("COL18", "log-" + adId);
        return resolver.insert(AdCommonUtil.BASE_URI, values);
    }

    private String queryLink() {
        Cursor cursor = resolver.query(AdCommonUtil.BASE_URI, null,
                AdCommonUtil.GET_AD_DATA_ACTION, new String[] {AD_CODE}, null);
        // The tests' null checks rely on the provider answering with a null cursor when it has no
        // ad to give; otherwise column 0 holds the chosen ad's link.
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String link = cursor.getString(0);
        cursor.close();
        return link;
    }

    @Test
    public void creativeIsStoredAndReadBack() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ContentValues creative = new ContentValues();
        creative.put(AdCommonUtil.CREATIVE_NAME_KEY, "c1.png");
        creative.put(AdCommonUtil.CREATIVE_DATA_KEY, png);
        assertNotNull(resolver.insert(AdCommonUtil.BASE_URI, creative));

        InputStream in = resolver.openInputStream(Uri.parse(AdCommonUtil.AD_DATA_URI_PREFIX + "c1.png"));
        byte[] read = new byte[png.length];
        assertEquals(png.length, in.read(read));
        in.close();
        assertArrayEquals(png, read);

        // CreativeDeleteALL removes the stored creatives
        assertEquals(1, resolver.delete(AdCommonUtil.BASE_URI, AdCommonUtil.CREATIVE_DELETE_ALL_ACTION, null));
        // After the delete, the URI must no longer open, and only a FileNotFoundException lets the
        // test pass.
        try {
            resolver.openInputStream(Uri.parse(AdCommonUtil.AD_DATA_URI_PREFIX + "c1.png"));
            org.junit.Assert.fail();
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void getAdDataPicksACampaignAdByWeight() {
        assertNull(queryLink());
        insertAd(null, "default", 0, "d.png");
        // only the default ad so far
        assertEquals("jump://browser?url=http://ads.example/default", queryLink());

        // Once campaign ads exist, the default row is no longer chosen. Weight 0 is never picked
        // and 5 is the only positive weight, so all ten queries return the always ad.
        insertAd("camp1", "never", 0, "n.png");
        insertAd("camp1", "always", 5, "a.png");
        for (int i = 0; i < 10; i++) {
            assertEquals("jump://browser?url=http://ads.example/always", queryLink());
        }
    }

    @Test
    public void onlyTheAdCodeFileMayBeWritten() throws Exception {
        try {
            // Opening for writing is refused even for a URI under the creative prefix, and
            // reaching fail means a stream was opened.
            resolver.openOutputStream(Uri.parse(AdCommonUtil.AD_DATA_URI_PREFIX + "c1.png"));
            org.junit.Assert.fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void aCampaignWhoseAdsAllHaveRateZeroGivesNoAd() {
        // With no default row inserted and the campaign's only ad at weight 0, the query gives
        // null.
        insertAd("camp1", "never", 0, "n.png");
        assertNull(queryLink());
    }
}
