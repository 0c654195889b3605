/*
 * Writes a three-entry tab-separated word file and a one-line plain book into the app's files
 * folder. It checks that only the word file qualifies for search-all, then runs
 * XmdfDictBase.searchAll for a prefix and reads one hit's explanation back through
 * GaijiListAdapter. Every engine is force-destroyed after the test, so none of its state reaches
 * the next one.
 */
package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Engine job 8: search-all over a dictionary, as the viewer's SearchResultView runs it, lists the
 * dictionary's title and the headwords that begin with the word, and a hit's explanation is read
 * back for its row.
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfDictBaseTest {

    @After
    public void tearDown() {
        XmdfAppManager.destroyAllByForce();
    }

    @Test
    public void searchAllListsTheTitleAndTheMatchingHeadwords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager.initialize(app);
        File dict = new File(app.getFilesDir(), "words.dic");
        FileOutputStream out = new FileOutputStream(dict);
        // One entry per line: headword, then a tab, then its explanation. With the prefix "tr",
        // "tree" and "train" match and "apple" does not.
        out.write("tree\tA tall plant.\napple\tA fruit.\ntrain\tCars on rails.\n".getBytes("UTF-8"));
        out.close();
        File book = new File(app.getFilesDir(), "book.txt");
        out = new FileOutputStream(book);
        out.write("Not a dictionary.\n".getBytes("UTF-8"));
        out.close();

        // SearchResultView: a base with its preview view, then searchAll over the chosen dictionaries
        XmdfDrawView preview = new XmdfDrawView(app);
        preview.setImageViewMode(true);
        XmdfDictBase base = new XmdfDictBase(app, preview, null, null);
        // DictSearchManager keeps only the dictionaries that search-all can search
        SearchListView list = new SearchListView();
        assertTrue(XmdfDictBase.getSearchAllFlag(list, dict.getPath()));
        // The plain book yields no simple book info, so the base returns null for it.
        assertNull(base.getSimpleBookInfo(book.getPath()));

        GaijiListAdapter rows = base.searchAll(app, new String[] {dict.getPath()}, new FontInfo(), new FontInfo(), "tr", true);
        // Three rows: the dictionary's title row at 0, then the hits in file order, "tree" at 1
        // and "train" at 2.
        assertEquals(3, rows.getCount());
        GaijiListData title = (GaijiListData) rows.getItem(0);
        assertTrue(title.isHeadItem());
        assertEquals("words.dic", title.getResultString());
        GaijiListData hit = (GaijiListData) rows.getItem(2);
        assertFalse(hit.isHeadItem());
        assertEquals("train", hit.getResultString());
        // The explanation is found from the flow id, block number and file name that the hit row
        // carries, and it is the text after the headword's tab.
        assertEquals("Cars on rails.", new String(GaijiListAdapter.getSimpleExplanation(new BookMark(),
                list, hit.getFlowID(), hit.getBlockNo(), hit.getFileName())));

        // No headword starts with "zebra", so searchAll returns null rather than an empty adapter.
        assertNull(base.searchAll(app, new String[] {dict.getPath()}, new FontInfo(), new FontInfo(), "zebra", true));
        list.destroy();
        base.releaseSearchListView();
    }
}
