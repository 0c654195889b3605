/*
 * Each test clears the manager singleton through reflection and gets a fresh one on the test's
 * application, then works through its DAOs. The tests cover bookmarks saved and loaded per book
 * path and slot, an integer font setting kept under a key, and the contents history count. A
 * second save to the same path and slot replaces the first.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import jp.co.welrirel.android.xmdf.BookMark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the local reader database xmdf.db, whose tables create themselves on first use. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        // the manager is a process singleton; each test starts with the test's own application
        Field f = DatabaseManager.class.getDeclaredField("_manager");
        f.setAccessible(true);
        f.set(null, null);
        manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readingPositionFontSettingAndHistoryAreKept() {
        BookMark mark = new BookMark();
        mark.setFlowID(0L);
        mark.setBlockNo(3);
        mark.setOffset(1200L);
        BookMarkDao marks = manager.getBookMarkDao();
        marks.saveBookMark(mark, "/books/a.txt", BookMarkDao.SLOT_ONE);

        BookMark back = marks.loadBookMark("/books/a.txt", Integer.valueOf(BookMarkDao.SLOT_ONE));
        assertEquals(3, back.getBlockNo());
        assertEquals(1200L, back.getOffset());
        // Only slot one was saved for this path, so slot two loads as null.
        assertNull(marks.loadBookMark("/books/a.txt", Integer.valueOf(BookMarkDao.SLOT_TWO)));

        // key 17 is where MediaManager keeps the sound volume
        manager.getFontDao().saveFontSetting(17, Integer.valueOf(6));
        assertEquals(6, manager.getFontDao().getFontSetting(17));

        ContentsDao history = manager.getContentsDao();
        history.deleteContents("/books/a.txt");
        history.deleteContents("/books/b.txt");
        assertEquals(2L, history.countContents());
    }

    @Test
    public void aNewPositionReplacesTheOldOneOfTheSameSlot() {
        BookMarkDao marks = manager.getBookMarkDao();
        BookMark first = new BookMark();
        first.setOffset(10L);
        marks.saveBookMark(first, "/books/c.txt", BookMarkDao.SLOT_THREE);
        BookMark second = new BookMark();
        second.setOffset(20L);
        marks.saveBookMark(second, "/books/c.txt", BookMarkDao.SLOT_THREE);
        // The later save wins: the slot loads offset 20, not 10.
        assertEquals(20L, marks.loadBookMark("/books/c.txt", Integer.valueOf(BookMarkDao.SLOT_THREE)).getOffset());
    }
}
