/*
 * Queries the MessageManager content provider, registered under its AUTHORITY in setUp, by passing
 * a numeric message id as the selection string. Each returned row carries a title and a message,
 * and the tests compare both with app string resources; the message is the category text followed
 * by the code built by code(). An id inside a numbered range maps to the range's shared text
 * unless it has its own text, and an unlisted id falls back to the default text. Id 80001 yields
 * an empty cursor, and a non-numeric selection throws NumberFormatException.
 */
package jp.co.welrirel.messagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import jp.co.welrirel.util.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the error-message catalogue, queried through the content resolver as store and sync do. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Binds the provider class to AUTHORITY so that queries on CONTENT_URI in these tests
        // reach it.
        Robolectric.setupContentProvider(MessageManager.class, MessageManager.AUTHORITY);
        resolver = context.getContentResolver();
    }

    /**
     * Expects exactly one row and returns {title, message}. The cursor is closed in finally, even
     * when an assertion fails.
     */
    private String[] row(String id) {
        Cursor c = resolver.query(MessageManager.CONTENT_URI, null, id, null, null);
        assertNotNull(c);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new String[] {c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("message"))};
        } finally {
            c.close();
        }
    }

    /**
     * Builds the suffix appended to each message: the prefix string, then the decimal id, then the
     * suffix string. For example, code(10002) is the codePrefix text + "10002" + the codeSuffix
     * text.
     */
    private String code(int id) {
        return context.getString(ResourceIds.codePrefix) + id + context.getString(ResourceIds.codeSuffix);
    }

    @Test
    public void rangeIdGivesItsCategoryTextWithTheCodeAppended() {
        String[] msg = row("10002");
        assertEquals(context.getString(ResourceIds.title10001To10006), msg[0]);
        assertEquals(context.getString(ResourceIds.message10001To10003) + code(10002), msg[1]);
    }

    @Test
    public void excludedIdInsideARangeReachesItsOwnBranch() {
        // 50012 lies in 50001..50018 but has its own message; 70038 lies in 70001..72999.
        assertEquals(context.getString(ResourceIds.message50012) + code(50012), row("50012")[1]);
        // 70038 takes the title of 60001 but its own message text, so the title and the message
        // are chosen separately.
        String[] msg = row("70038");
        assertEquals(context.getString(ResourceIds.title60001), msg[0]);
        assertEquals(context.getString(ResourceIds.message70038) + code(70038), msg[1]);
    }

    @Test
    public void literalIdsOfCategory17ResolveThroughThePinnedStrings() {
        String[] msg = row("70200");
        assertEquals(context.getString(ResourceIds.ID_2131493281), msg[0]);
        assertEquals(context.getString(ResourceIds.ID_2131493302) + code(70200), msg[1]);
    }

    @Test
    public void unknownIdGivesTheDefaultText() {
        String[] msg = row("99999");
        assertEquals(context.getString(ResourceIds.titleDefault), msg[0]);
        assertEquals(context.getString(ResourceIds.messageDefault) + code(99999), msg[1]);
    }

    @Test
    public void id80001GivesAnEmptyCursor() {
        Cursor c = resolver.query(MessageManager.CONTENT_URI, null, "80001", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericSelectionThrows() {
        // The selection is parsed as an integer, so the word "title" fails before any lookup
        // happens.
        resolver.query(MessageManager.CONTENT_URI, null, "title", null, null);
    }
}
