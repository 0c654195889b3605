/*
 * Robolectric tests that feed a hand-built zone XML to AdXmlParser, with an AdDownloader whose
 * connection reaches a loopback HTTP server, and then read the result through the ad provider by
 * the managed code. setUp starts the server, serves one PNG at /creative/d1.png and builds the
 * code from 0002. tearDown stops the server and deletes all creatives so files do not carry over
 * between tests. The query only finds what parse stored, so parse must run first.
 */
package jp.co.welrirel.admodule.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;
import jp.co.welrirel.admodule.admanager.adcode.AdDownloader;
import jp.co.welrirel.admodule.admanager.adcode.AdXmlParser;
import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 3 from the ad metadata on: AdXmlParser and AdParser build the AdRecord, the creative is
 * fetched from the ad server stand-in and both go into AdDataProvider. (AdDownloader.download
 * itself stops earlier, at the hidden data path of AdCommonUtil.getAdDataPath.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1};

    private Context context;
    private LoopbackServer server;
    private String managedId;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        context = RuntimeEnvironment.getApplication();
        server = new LoopbackServer().start();
        server.put("/creative/d1.png", "image/png", PNG);
        // The managed code from makeAdCode is both the XML's aggId and the query's selection
        // argument, which ties the parsed ads to the query.
        managedId = AdDownloader.makeAdCode(context, "0002");
    }

    @After
    public void tearDown() {
        server.stop();
        context.getContentResolver().delete(AdCommonUtil.BASE_URI, AdCommonUtil.CREATIVE_DELETE_ALL_ACTION, null);
    }

    /**
     * Builds one zone holding only a default ad, whose creative URL and click link are the test's
     * inputs, and hands the UTF-8 bytes and their length to the parser.
     */
    private void parse(String creativeUrl, String link) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<adsInZones><zone><id>z1</id><aggId>" + managedId + "</aggId>"
                + "<displayType>desk:p-normal</displayType>"
                + "<defaultAd><id>d1</id><type>2</type><logParam>lp-d1</logParam>"
                + "<clickCountUrl>" + link + "</clickCountUrl>"
                + "<creativeUrl>" + creativeUrl + "</creativeUrl></defaultAd>"
                + "</zone></adsInZones>";
        AdDownloader downloader = AdDownloader.getInstance2(context);
        // The connection is set only for the parse and cleared right after it, so the downloader
        // from getInstance2 holds none once parse returns.
        downloader.setDownloader(new SyncHttpConnection(context));
        byte[] bytes = xml.getBytes("UTF-8");
        // as AdDownloader.registerMetaData parses the metadata of ad code 0002
        new AdXmlParser(managedId, AdCommonUtil.getAdType("0002"), AdCommonUtil.isCampaignCode("0002"))
                .parse(downloader, bytes, bytes.length);
        downloader.setDownloader(null);
    }

    private Cursor query() {
        return context.getContentResolver().query(AdCommonUtil.BASE_URI, null,
                AdCommonUtil.GET_AD_DATA_ACTION, new String[] {managedId}, null);
    }

    @Test
    public void theDefaultAdAndItsCreativeAreStored() throws Exception {
        parse(server.httpBaseUrl() + "/creative/d1.png", "jump://browser?url=http://ads.example/d1");
        Cursor cursor = query();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Columns 0, 1, 2 and 4 hold the link, the local creative URI, the MIME type and the log
        // parameter, and the creative is stored under its file name from the URL, d1.png.
        assertEquals("jump://browser?url=http://ads.example/d1", cursor.getString(0));
        assertEquals(AdCommonUtil.AD_DATA_URI_PREFIX + "d1.png", cursor.getString(1));
        assertEquals("image/png", cursor.getString(2));
        assertEquals("lp-d1", cursor.getString(4));
        cursor.close();
        byte[] stored = new byte[PNG.length];
        java.io.InputStream in = context.getContentResolver().openInputStream(
                android.net.Uri.parse(AdCommonUtil.AD_DATA_URI_PREFIX + "d1.png"));
        // The stored creative must read back at its full PNG.length in one read.
        assertEquals(PNG.length, in.read(stored));
        in.close();
    }

    @Test
    public void anAdWithoutItsCreativeIsNotStored() throws Exception {
        parse(server.httpBaseUrl() + "/creative/missing.png", "jump://browser?url=http://ads.example/d1");
        // The server has nothing at missing.png, so the ad row is not stored either and the query
        // gives a null cursor.
        assertNull(query());
    }

    @Test
    public void aLinkOutsideTheJumpRulesIsRefused() throws Exception {
        parse(server.httpBaseUrl() + "/creative/d1.png", "jump://browser?url=ftp://ads.example/d1");
        assertNull(query());
        // An ftp target inside the jump link gets the ad refused before any download, so the
        // server records no request at all.
        assertEquals(0, server.requests().size());
    }
}
