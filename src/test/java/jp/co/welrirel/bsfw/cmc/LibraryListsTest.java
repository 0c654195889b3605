/*
 * Writes tag, author and information rows through the app/ URI, with text given as quoted SQL
 * literals and numbers bare, then reads them back through TagStore, ContentLoader and
 * InformationStore. The test checks list order and length, the count that updateInformationByKey
 * lowers, and the deletion of an entry taken from loadAllInformation.
 */
package jp.co.welrirel.bsfw.cmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.Content;
import jp.co.welrirel.bsfw.cmc.content.ContentLoader;
import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.bsfw.cmc.content.TagRecord;
import jp.co.welrirel.bsfw.cmc.content.TagStore;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/** Job 7: tags, authors and information entries read from the library database. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {

    private Application app;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
    }

    /**
     * pairs alternates column and value; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last column.
     */
    private void insert(String table, String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, table), v);
    }

    @Test
    public void tagsAuthorsAndInformationAreListed() {
        insert("tag", "tag_id", "'5'", "tag_name", "'Work'", "show_number", "2");
        insert("tag", "tag_id", "'6'", "tag_name", "'Home'", "show_number", "1");
        TagRecord[] tags = TagStore.loadTagsFiltered(app, null);
        // tag 0, the favourites, is never listed
        assertEquals(2, tags.length);
        // Home, with show_number 1, comes before Work with 2.
        assertEquals("Home", tags[0].getLabel());

        insert("author", "author_id", "'A2'", "author", "'Sato'", "author_kana", "'sato'");
        insert("author", "author_id", "'A1'", "author", "'Abe'", "author_kana", "'abe'");
        Content[] authors = ContentLoader.loadContents(app, null);
        assertEquals(2, authors.length);
        // Abe comes first although Sato was inserted first, and getContentId here returns the
        // author name.
        assertEquals("Abe", authors[0].getContentId());

        insert("information", "_id", "'N1'", "type", "1", "title", "'News'", "not_after", "'2099/01/01 00:00:00'",
                "release_date", "'2020/01/01 00:00:00'");
        insert("information", "_id", "'N2'", "type", "1", "title", "'Old'", "not_after", "'2099/01/01 00:00:00'",
                "release_date", "'2019/01/01 00:00:00'");
        // Both entries count before any update.
        assertEquals(2, InformationStore.countNullEntries(app));
        assertTrue(InformationStore.updateInformationByKey(app, "N1"));
        // Updating N1 leaves only N2 counted.
        assertEquals(1, InformationStore.countNullEntries(app));

        LibraryEntry[] all = InformationStore.loadAllInformation(app);
        assertEquals(2, all.length);
        // The entry passed back comes from the loaded list, and the reload afterwards shows one
        // left.
        assertTrue(InformationStore.deleteInformation(app, all[1]));
        assertEquals(1, InformationStore.loadAllInformation(app).length);
    }
}
