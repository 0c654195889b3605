/*
 * Checks ViewerUtil's error texts, which are read from the error_messages XML by numeric code and
 * cached. It also checks its link handling: scheme classification, the url parameter of a browser
 * jump, and parsing of kjviewer and gpbook URIs into BookmarkRecord. The expected strings are
 * those the error_messages entries give for these codes.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: error texts come from res/xml error_messages by code; job 13: links and viewer URIs are
 * classified and parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerUtilTest {

    /**
     * The error cache is cleared after each test, so a load in one test cannot come from an entry
     * cached by another.
     */
    @After
    public void tearDown() {
        ViewerUtil.clearErrorCache();
    }

    @Test
    public void anErrorCodeGivesItsTitleAndTextWithTheDetailAppended() {
        Context context = RuntimeEnvironment.getApplication();
        String[] usb = ViewerUtil.loadErrorMessage(context, 79009, null);
        assertEquals("Notice", usb[0]);
        assertEquals("Turn off USB debugging to read books.", usb[1]);

        String[] open = ViewerUtil.loadErrorMessage(context, 71004, "90103");
        assertEquals("Error", open[0]);
        // A non-null detail is appended on a new line, inside parentheses after a label.
        assertEquals("The book could not be opened.\n(\u30b3\u30fc\u30c9:90103)", open[1]);

        // the cached entry is not changed by the appended detail
        assertEquals("The book could not be opened.", ViewerUtil.loadErrorMessage(context, 71004, "")[1]);
    }

    @Test
    public void anUnknownCodeShowsItsKey() {
        String[] unknown = ViewerUtil.loadErrorMessage(RuntimeEnvironment.getApplication(), 70999, null);
        // An unknown code gives "ERR" followed by the code, as both title and text.
        assertEquals("ERR70999", unknown[0]);
        assertEquals("ERR70999", unknown[1]);
    }

    @Test
    public void onlyTheFreeSpaceMessageTakesAValue() {
        String text = ViewerUtil.loadErrorMessage(RuntimeEnvironment.getApplication(), 78021, null)[1];
        assertEquals("Not enough free space. 2.5 MB more is needed.",
                ViewerUtil.formatErrorMessage(78021, text, new Object[] {Double.valueOf(2.5)}));
        // Only 78021 is filled in: 2.5 is formatted as "2.5" into its text, while 79010's text
        // comes back unchanged with %d still in it.
        assertEquals("%d left", ViewerUtil.formatErrorMessage(79010, "%d left", new Object[] {Integer.valueOf(3)}));
    }

    @Test
    public void linksAreClassifiedByTheirScheme() {
        assertEquals(ViewerUtil.LINK_TYPE_WEB, ViewerUtil.getLinkType("https://example.com/a"));
        // A jump URI is classified by its host: browser counts as web, storeapp as store, and
        // kjviewer and intent as their own types.
        assertEquals(ViewerUtil.LINK_TYPE_WEB, ViewerUtil.getLinkType("jump://browser?url=http://example.com"));
        assertEquals(ViewerUtil.LINK_TYPE_STORE, ViewerUtil.getLinkType("jump://storeapp?id=1"));
        assertEquals(ViewerUtil.LINK_TYPE_KJVIEWER, ViewerUtil.getLinkType("jump://kjviewer?view_id=3&bookmark=x"));
        assertEquals(ViewerUtil.LINK_TYPE_INTENT, ViewerUtil.getLinkType("jump://intent?a=b"));
        // Upper-case TEL is accepted, while ftp or null give LINK_TYPE_NONE.
        assertEquals(ViewerUtil.LINK_TYPE_TEL, ViewerUtil.getLinkType("TEL:0123"));
        assertEquals(ViewerUtil.LINK_TYPE_MAIL, ViewerUtil.getLinkType("mailto:a@example.com"));
        assertEquals(ViewerUtil.LINK_TYPE_NONE, ViewerUtil.getLinkType("ftp://example.com"));
        assertEquals(ViewerUtil.LINK_TYPE_NONE, ViewerUtil.getLinkType(null));
        assertEquals("http://example.com/x", ViewerUtil.extractUrlParam("jump://browser?url=http://example.com/x"));
    }

    @Test
    public void aViewerJumpRoundTripsAndNeedsBothParts() {
        // buildKjViewerUrl and parseKjViewerUri round-trip: view_id 12 becomes the page and "p3"
        // the locator.
        BookmarkRecord mark = ViewerUtil.parseKjViewerUri(ViewerUtil.buildKjViewerUrl(12, "p3"));
        assertEquals(12, mark.getPage());
        assertEquals("p3", mark.getLocator());
        // A missing bookmark or a negative view_id gives null.
        assertNull(ViewerUtil.parseKjViewerUri("jump://kjviewer?view_id=12"));
        assertNull(ViewerUtil.parseKjViewerUri("jump://kjviewer?view_id=-1&bookmark=p3"));
    }

    @Test
    public void aGpbookLinkNeedsTheContentId() {
        // content_id goes to the note, view_id to the page and bookmark to the locator.
        BookmarkRecord mark = ViewerUtil.parseGpbookUri("gpbook://open?content_id=B001&view_id=4&bookmark=loc");
        assertEquals("B001", mark.getNote());
        assertEquals(4, mark.getPage());
        assertEquals("loc", mark.getLocator());
        // The content id is found whatever the parameter order.
        assertEquals("B001", ViewerUtil.parseContentIdFromGpbook("gpbook://open?view_id=4&content_id=B001"));
        // Without content_id, or with a scheme other than gpbook, parsing gives null.
        assertNull(ViewerUtil.parseGpbookUri("gpbook://open?view_id=4&bookmark=loc"));
        assertNull(ViewerUtil.parseGpbookUri("http://open?content_id=B001"));
    }
}
