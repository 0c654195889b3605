/*
 * Drives the library content provider through the application's ContentResolver under Robolectric,
 * on mounted external storage whose free space ShadowStatFs sets before each test. Each test
 * writes rows under the app/ or mw/ URI of ProviderHelper and reads them back with resolver.query
 * or CmcResolver.queryPrimary. Together they check joins, logical deletes, transaction outcomes,
 * the rebuild after a version change, key constraints and the refusal on low space. setUp has to
 * run first, because the database path and the StatFs stats both hang on the root that
 * ExternalStorage resolves from the context it is given. One test bypasses the provider and
 * round-trips the cloud backup records of the store package.
 */
package jp.co.welrirel.bsfw.cmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.content.TransactionControl;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.store.Bookmark;
import jp.co.welrirel.bsfw.cmc.store.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.store.TagRecord;
import jp.co.welrirel.bsfw.cmc.store.TagRepository;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * Jobs 1, 2 and 8: the manifest-registered ContentManagerConnectorProviderImpl answering through
 * getContentResolver(), its transaction inserts, and the cloud backup records of cmc/store.
 */
@RunWith(RobolectricTestRunner.class)
public class CmcProviderTest {

    /**
     * Taken from the Robolectric application, so every insert and query reaches the provider
     * declared in the manifest rather than a hand-made instance.
     */
    private ContentResolver resolver;
    /**
     * Storage root from ExternalStorage; the tests build the database file path under it and
     * register the StatFs stats on it.
     */
    private File root;

    @Before
    public void setUp() {
        // Marks the shadow external storage as mounted, so code that checks the storage state
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ExternalStorage is given its context through a static setter, and getStorageDirectory on
        // the next line relies on it.
        ExternalStorage.setContext(RuntimeEnvironment.getApplication());
        root = ExternalStorage.getStorageDirectory();
        // 4 MB free on the storage, above the 100 KB that checkSpaceAvailable asks for
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Wraps each value in single quotes, so the provider receives SQL literals: book("B2", "Beta")
     * puts 'B2' and 'Beta', and the join query below reads Beta back without quotes.
     */
    private static ContentValues book(String id, String title) {
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + title + "'");
        return v;
    }

    /**
     * Takes the row count from the first cursor of the array queryPrimary returns, then closes
     * that cursor so no cursor stays open on the database; the where strings name mst_contents,
     * the table behind app/contents in the join below.
     */
    private int count(String table, String where) {
        Cursor[] c = CmcResolver.queryPrimary(resolver, table, null, where, null);
        int n = c[0].getCount();
        c[0].close();
        return n;
    }

    @Test
    public void libraryDatabaseIsCreatedOnStorageAndAnswersJoins() {
        // These first inserts create the database file whose location the check below expects.
        assertNotNull(resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("B1", "Alpha")));
        assertNotNull(resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("B2", "Beta")));
        // Only B2 gets a contentstag row, so only B2 can satisfy the join condition.
        ContentValues tag = new ContentValues();
        tag.put("contents_id", "'B2'");
        tag.put("tag_id", "'0'");
        tag.put("show_number", 1);
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contentstag"), tag);

        // the database file sits under <storage>/SND/0001
        assertTrue(new File(root, "SND/0001/books.db").isFile());

        // a comma list of tables becomes a join; sortOrder carries ORDER BY and LIMIT
        Cursor c = resolver.query(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents,contentstag"),
                new String[] { "mst_contents.title" },
                "mst_contents.contents_id=tbl_contents.contents_id", null, "ORDER BY mst_contents.title LIMIT 5");
        // The join yields exactly one row, Beta, and LIMIT 5 does not cut it.
        assertTrue(c.moveToFirst());
        assertEquals("Beta", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();

        // a delete on app/ is logical: the row stays with delete_flag 1 and app/ no longer shows it
        assertEquals(1, CmcResolver.deleteRecord(resolver, ProviderHelper.APP_URI, "contents", "contents_id='B1'"));
        assertEquals(0, count("contents", "mst_contents.contents_id='B1'"));
        // Reading the same row through mw/ shows it still exists with delete_flag set.
        Cursor mw = resolver.query(Uri.withAppendedPath(ProviderHelper.MW_URI, "contents"),
                new String[] { "delete_flag" }, "contents_id='B1'", null, null);
        assertTrue(mw.moveToFirst());
        assertEquals(1, mw.getInt(0));
        mw.close();
    }

    /**
     * The first block inserts R1 inside a transaction and ends with a rollback, so count finds 0.
     * The second inserts C1 and ends with a commit, so count finds 1.
     */
    @Test
    public void transactionInsertsRollBackAndCommit() {
        // TransactionControl's names are swapped against what they send: commitContents begins,
        // beginContents rolls back and rollbackContents commits
        assertTrue(TransactionControl.commitContents(resolver));
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("R1", "Gone"));
        assertTrue(TransactionControl.beginContents(resolver));
        assertEquals(0, count("contents", "mst_contents.contents_id='R1'"));

        assertTrue(TransactionControl.commitContents(resolver));
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("C1", "Kept"));
        assertTrue(TransactionControl.rollbackContents(resolver));
        assertEquals(1, count("contents", "mst_contents.contents_id='C1'"));

        // release closes the database; the next call opens it again
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "release"), new ContentValues());
        // count has to reopen the database here, and finding C1 after release shows the commit
        // reached the file.
        assertEquals(1, count("contents", "mst_contents.contents_id='C1'"));
    }

    @Test
    public void aLibraryDatabaseOfAnotherVersionIsMadeAgain() {
        assertNotNull(resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("V1", "Old")));
        // Release closes the provider's database, so the file can be opened directly without a
        // second open connection.
        resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "release"), new ContentValues());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(root, "SND/0001/books.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // A user version other than the provider's makes its next open treat the file as another
        // version.
        db.setVersion(2);
        db.close();

        // the tables and their indexes are dropped and made again at the next open
        assertNotNull(resolver.insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book("V2", "New")));
        // V1 went with the dropped table; V2 was inserted after the rebuild.
        assertEquals(0, count("contents", "mst_contents.contents_id='V1'"));
        assertEquals(1, count("contents", "mst_contents.contents_id='V2'"));
    }

    @Test
    public void aStatementThatBreaksATagsKeyFailsInsteadOfReportingSuccess() {
        // T1 and T2 share the name Work and both inserts succeed, so the name is not unique and
        // only tag_id is the key under test.
        Uri tags = Uri.withAppendedPath(ProviderHelper.MW_URI, "tag");
        ContentValues work = new ContentValues();
        work.put("tag_id", "'T1'");
        work.put("tag_name", "'Work'");
        assertNotNull(resolver.insert(tags, work));
        ContentValues home = new ContentValues(work);
        home.put("tag_id", "'T2'");
        assertNotNull(resolver.insert(tags, home));

        // a second tag T1, and renaming T2 to T1, both break the tag id's key
        assertThrows(SQLiteConstraintException.class, () -> resolver.insert(tags, work));
        assertThrows(SQLiteConstraintException.class, () -> resolver.update(tags, work, "tag_id='T2'", null));
    }

    @Test(expected = SQLiteFullException.class)
    public void fullStorageRefusesToCreateTheDatabase() {
        // 10 free blocks of 4 KB is about 40 KB, below the 100 KB the space check asks for.
        ShadowStatFs.registerStats(root, 1000, 10, 10);
        // The first query has to create the database, and the space check throws
        // SQLiteFullException instead, as the annotation expects.
        CmcResolver.queryPrimary(resolver, "contents", null, null, null);
    }

    @Test
    public void cloudBackupRecordsRoundTripThroughTheStores() {
        // The reads below check the seventh argument through getEndOffset, the ninth through
        // getPageNumber and the twelfth through getTextCommentString, and match getViewId against
        // 2.
        Bookmark mark = new Bookmark("M1", "B9", 3, 2, 4, 10, 20, 7, "marked text", "thumb", 5,
                "comment", "2020/01/02 03:04:05", 12, 1, "pos", 2, "2020/01/03 00:00:00", "2020/01/04 00:00:00");
        // addBookmarks returns 0 on success.
        assertEquals(0, BookmarkStore.addBookmarks(RuntimeEnvironment.getApplication(), new Bookmark[] { mark }));
        // the same ID again updates the row instead of adding a second one
        assertEquals(0, BookmarkStore.addBookmarks(RuntimeEnvironment.getApplication(), new Bookmark[] { mark }));
        // getBookmarks selects by book ID (B9, the second constructor argument), and one result
        // shows that the second add did not duplicate the row.
        Bookmark[] read = BookmarkStore.getBookmarks(RuntimeEnvironment.getApplication(), new String[] { "B9" });
        assertEquals(1, read.length);
        assertEquals("M1", read[0].getId());
        assertEquals(2, read[0].getViewId());
        assertEquals(20, read[0].getEndOffset());
        assertEquals("marked text", read[0].getPageNumber());
        assertEquals("comment", read[0].getTextCommentString());

        // The update date is given as null and read back as null through getUpdateDate.
        assertEquals(0, TagRepository.addTags(RuntimeEnvironment.getApplication(),
                new TagRecord[] { new TagRecord("T1", "Work", 3, "2020/01/01 00:00:00", null) }));
        TagRecord found = null;
        // getTags may return other tags as well, so the loop picks T1 out by its ID.
        for (TagRecord t : TagRepository.getTags(RuntimeEnvironment.getApplication())) {
            if ("T1".equals(t.getTagId())) {
                found = t;
            }
        }
        assertEquals("Work", found.getTagName());
        assertEquals(3, found.getShowNumber());
        assertNull(found.getUpdateDate());
    }

    @Test
    public void anOrSelectionOnAppStillHidesDeletedBooksAndAPlainSortOrderSorts() {
        Uri contents = Uri.withAppendedPath(ProviderHelper.APP_URI, "contents");
        resolver.insert(contents, book("O1", "Alpha"));
        resolver.insert(contents, book("O2", "Beta"));
        resolver.insert(contents, book("O3", "Gamma"));
        // O2 is only flagged as deleted; its row still matches its own OR term.
        assertEquals(1, CmcResolver.deleteRecord(resolver, ProviderHelper.APP_URI, "contents", "contents_id='O2'"));

        // The provider's hidden-row condition has to cover the whole OR selection to keep O2 out.
        // A sortOrder without the ORDER BY keyword is sorted too, so title DESC gives Gamma (O3)
        // before Alpha (O1).
        Cursor c = resolver.query(contents, new String[] { "contents_id" },
                "contents_id='O1' OR contents_id='O2' OR contents_id='O3'", null, "title DESC");
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("O3", c.getString(0));
        assertTrue(c.moveToNext());
        assertEquals("O1", c.getString(0));
        c.close();
    }
}
