/*
 * Seeds three books A, B and C through the provider before each test, each with an empty file
 * under SND/0001/contents and values given as quoted SQL literals. The tests then check the
 * ContentManager lists and lookups, the favourite, hidden and read states, deletion, and the
 * bookmark store. The expected orders follow from the seed: purchase dates rise from A to C, only
 * B has a last-read date, A and B share series S1, and C has S2. Results are compared as the
 * concatenated IDs that ids builds, so "CA" means C, then A.
 */
package jp.co.welrirel.bsfw.cmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * Jobs 3, 4 and 6: the ContentManager facade and the bookmark store, on rows written through the
 * manifest-registered provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        root = ExternalStorage.getStorageDirectory();
        // 1000 free blocks of 4 KB keep the provider's space check passing.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        book("A", "Alpha", "2020/01/01 00:00:00", null, "S1");
        book("B", "Beta", "2020/01/02 00:00:00", "2020/02/01 00:00:00", "S1");
        book("C", "Gamma", "2020/01/03 00:00:00", null, "S2");
    }

    /**
     * Creates the book file first, because its path goes into contents_filepath and deletion is
     * later checked against that file. lastsub_date is put only when given, so A and C stay
     * unread.
     */
    private void book(String id, String title, String purchase, String lastRead, String series) throws Exception {
        File file = new File(root, "SND/0001/contents/" + id + ".book");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + title + "'");
        v.put("purchase_date", "'" + purchase + "'");
        v.put("series_id", "'" + series + "'");
        v.put("mime_type", "'application/x-test'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        if (lastRead != null) {
            v.put("lastsub_date", "'" + lastRead + "'");
        }
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /**
     * Joins the IDs in array order with no separator; an empty array gives "".
     */
    private static String ids(ContentInfo2[] list) {
        StringBuilder b = new StringBuilder();
        for (ContentInfo2 info : list) {
            b.append(info.getContentId());
        }
        return b.toString();
    }

    @Test
    public void listsAndLookupsComeFromTheLibrary() {
        // unread books, newest purchase first
        assertEquals("CA", ids(ContentManager.getContentsList(app, 1)));
        // books already read
        assertEquals("B", ids(ContentManager.getRatedContents(app, 0, null)));
        // books of one series
        assertEquals("AB", ids(ContentManager.getContentsByTag(app, "S1")));
        // Every title holds a lowercase a, so all three come back.
        assertEquals("CBA", ids(ContentManager.searchByName(app, "a")));
        // Only Beta contains Bet.
        assertEquals("B", ids(ContentManager.searchContentsByKeyword(app, "Bet", null)));

        ContentInfo2 b = ContentManager.getByKey(app, "B");
        assertEquals("Beta", b.getTitle());
        // getDisplayNo carries the lastsub_date seeded for B.
        assertEquals("2020/02/01 00:00:00", b.getDisplayNo());
        ContentInfo2 named = ContentManager.getContentByName(app, "B");
        // getPath returns the seeded mime_type, and getKind returns kind_flg.
        assertEquals("application/x-test", named.getPath());
        assertEquals(1, named.getKind());
        assertNull(ContentManager.getByKey(app, "nothing"));
        // the engine's preload asks without a context
        assertNull(ContentManager.getContentsList(null, 0));

        // For a known ID the first URI is APP_URI; an unknown ID gives null, not an empty array.
        Uri[] uris = ContentManager.resolveUris(app, "A");
        assertEquals(ProviderHelper.APP_URI, uris[0]);
        assertNull(ContentManager.resolveUris(app, "nothing"));
    }

    @Test
    public void favouritesSecretShelfAndDeleteChangeTheLists() {
        ContentInfo2 a = ContentManager.getByKey(app, "A");
        ContentInfo2 c = ContentManager.getByKey(app, "C");
        // Saving A and C makes both favourites, and the notified URIs show that observers were
        // told of the change.
        assertTrue(ContentManager.saveSortOrder(app, new ContentInfo2[] { a, c }));
        assertTrue(Shadows.shadowOf(app.getContentResolver()).getNotifiedUris().size() > 0);
        // the latest favourite comes first
        assertEquals("CA", ids(ContentManager.getContentsWithBookmarks(app, 1)));
        // moving A to C's place puts it first
        ContentInfo2[] favs = ContentManager.getContentsWithBookmarks(app, 0);
        // moveItem reports true, and afterwards order 0 lists A before C.
        assertTrue(ContentManager.moveItem(app, favs[1], favs[0]));
        assertEquals("AC", ids(ContentManager.getContentsWithBookmarks(app, 0)));
        // Clearing A's order drops it from the favourites, leaving C.
        assertTrue(ContentManager.clearSortOrder(app, new ContentInfo2[] { a }));
        assertEquals("C", ids(ContentManager.getContentsWithBookmarks(app, 1)));

        // hidden books leave the lists only while the secret mode is on
        assertTrue(ContentManager.markInvalid(app, ContentManager.getByKey(app, "B")));
        // getByTitleAndAuthor with -1 lists the hidden books: B after markInvalid, none after
        // clearState.
        assertEquals("B", ids(ContentManager.getByTitleAndAuthor(app, "-1")));
        BookViewSetting setting = new BookViewSetting(app);
        // setNotifyOnChange is the switch used for that mode: with true, B is left out of
        // getNewContents; with false, all three return.
        setting.setNotifyOnChange(true);
        assertEquals("CA", ids(ContentManager.getNewContents(app)));
        setting.setNotifyOnChange(false);
        assertEquals("CBA", ids(ContentManager.getNewContents(app)));
        assertTrue(ContentManager.clearState(app, ContentManager.getByKey(app, "B")));
        assertEquals("", ids(ContentManager.getByTitleAndAuthor(app, "-1")));

        // reading a book moves it out of the unread list
        assertTrue(ContentManager.markCompleted(app, "C"));
        // C is now read, B was read from the start, so only A stays unread.
        assertEquals("A", ids(ContentManager.getContentsList(app, 1)));

        // deleting a book removes its row and its file
        File file = new File(ContentManager.getContentByName(app, "A").getDecodedUri());
        assertTrue(file.exists());
        // registerBackup deletes both row and file; a second call on A returns false because the
        // row is gone.
        assertTrue(ContentManager.registerBackup(app, "A"));
        assertFalse(file.exists());
        assertNull(ContentManager.getByKey(app, "A"));
        assertFalse(ContentManager.registerBackup(app, "A"));
    }

    @Test
    public void bookmarksAreStoredPerBook() {
        // type 1 = a bookmark: owner, type, view, page, flow, line, offset, colour, tag, chapter, location
        ContentEntry mark = new ContentEntry("B", 1, 2, 15, 3, 4, 5, 0, "pos", "Chapter 1", "loc");
        assertTrue(BookmarkStore.insertBookmark(app, mark));
        ContentEntry[] found = BookmarkStore.queryBookmarks(app, "B", 1);
        assertEquals(1, found.length);
        // The page value 15 returns through getSortIndex, the tag through getTag and the flow 3
        // through getSectionId.
        assertEquals(15, found[0].getSortIndex());
        assertEquals("pos", found[0].getTag());
        assertEquals(3, found[0].getSectionId());
        // a bookmark for a book that is not in the library is refused
        assertFalse(BookmarkStore.insertBookmark(app, new ContentEntry("X", 1, 2, 1, 1, 1, 1, 0, null, null, null)));
        // hasBookmark deletes the matching rows
        assertTrue(BookmarkStore.hasBookmark(app, mark));
        // The rows hasBookmark deleted no longer appear.
        assertEquals(0, BookmarkStore.queryBookmarks(app, "B", 1).length);
    }
}
