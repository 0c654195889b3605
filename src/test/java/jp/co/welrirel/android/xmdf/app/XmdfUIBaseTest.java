/*
 * Each test starts from the same set-up: settings bound to this application, the plain-text
 * content type named, the engine started, a draw view in image mode, and an XmdfUIBase whose core
 * is initialized and whose update-indicator listener counts refreshes. The tests then write
 * generated books, open them in a 480×800 window, and check page numbers, reflow, sliced search,
 * marks and selection against that one UI base. Tear-down force-destroys every engine, so a failed
 * test does not leave one running.
 */
package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1-7: the engine wrapper driven the way XMDFView drives it, over the libxmdf_k stand-in,
 * which lays a plain-text book out in pages and draws them through XmdfDraw.
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfUIBaseTest {

    /**
     * 4 × 1024 × 1024 = 4,194,304, the first argument to each XmdfAppManager.initializeAll call
     * here.
     */
    private static final int HEAP = 4 * 1024 * 1024;

    private static final Rect WINDOW = new Rect(0, 0, 480, 800);

    private Application app;

    private XmdfDrawView view;

    private XmdfUIBase ui;

    /**
     * Bumped by the update-indicator listener. Opening a book counts exactly one, and the page-key
     * test expects at least four after open, page down, page up and jump to end.
     */
    private int refreshed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsManager.initialize(app);
        // the viewer names the content type before it opens a book
        ContentType.getInstance().setFileName(ContentType.MIME_PLAIN_TEXT);
        // The engine has to be started before initializeXmdfCore; once it is stopped, that call
        // throws IllegalStateException, as engineStartIsCountedAndStopEndsIt shows.
        XmdfAppManager.initializeAll(HEAP, 0);
        view = new XmdfDrawView(app);
        view.setImageViewMode(true);
        ui = new XmdfUIBase(view, null);
        ui.initializeXmdfCore();
        ui.setUpdateIndicatorListener(() -> refreshed++);
    }

    @After
    public void tearDown() {
        XmdfAppManager.destroyAllByForce();
    }

    private File book(String name, int lines, String tail) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            text.append("Line ").append(i).append(" of a plain book. 日本語の行\n");
        }
        text.append(tail);
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        return f;
    }

    private FontInfo font(int size) {
        FontInfo info = new FontInfo();
        info.setBaseFontSize(size);
        return info;
    }

    @Test
    public void engineStartIsCountedAndStopEndsIt() {
        // Set-up already started the engine once, so this makes two starts. One destroyAll leaves
        // it running and initializeXmdfCore still succeeds with no book open (status 0); the
        // second destroyAll ends it.
        XmdfAppManager.initializeAll(HEAP, 0);
        XmdfAppManager.destroyAll();
        ui.initializeXmdfCore();
        assertEquals(0, ui.getBookViewStatus());

        XmdfAppManager.destroyAll();
        try {
            ui.initializeXmdfCore();
            fail("the engine is stopped");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void openingABookShowsItsFirstPage() throws Exception {
        File f = book("a.txt", 200, "");
        ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);

        // Status moves from 0 to 1 on open. At size 24, 200 lines fill more than one page, so the
        // book is at its top but not at its end.
        assertEquals(1, ui.getBookViewStatus());
        assertEquals(1, ui.getCurrentCellNumber());
        assertTrue(ui.getAllCellCount() > 1);
        assertTrue(ui.isBookTop());
        assertFalse(ui.isBookEnd());
        assertEquals(1, refreshed);
        assertNotNull(view.getBitmap());
    }

    @Test
    public void aBookThatCannotBeReadIsRefused() throws Exception {
        // b.txt is written only to get the files folder. missing.txt in that folder never exists,
        // so the open fails with code -14 and the status stays 0.
        File f = new File(book("b.txt", 3, "").getParentFile(), "missing.txt");
        try {
            ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);
            fail();
        } catch (XmdfException e) {
            assertEquals(-14, e.getCode());
        }
        assertEquals(0, ui.getBookViewStatus());
    }

    @Test
    public void closingKeepsThePositionForTheNextOpen() throws Exception {
        File f = book("c.txt", 200, "");
        ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);
        ui.getKeyController().pressPageDownKey(false, false);
        ui.getKeyController().pressPageDownKey(false, false);

        // Two page-downs from page 1 leave page 3. The returned mark's string form is "&" followed
        // by its offset, and reopening with the mark lands on page 3 again.
        BookMark mark = ui.bookClose();
        assertEquals(0, ui.getBookViewStatus());
        assertEquals("&" + mark.getOffset(), Convert.bookMarkToString(mark));

        ui.bookOpen(f.getPath(), null, null, mark, font(24), WINDOW, 0);
        assertEquals(3, ui.getCurrentCellNumber());
    }

    @Test
    public void pageKeysTurnPagesUntilTheEnd() throws Exception {
        File f = book("d.txt", 200, "");
        ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);

        assertTrue(ui.getKeyController().pressPageDownKey(false, false));
        assertEquals(2, ui.getCurrentCellNumber());
        assertFalse(ui.isBookTop());
        assertTrue(ui.getKeyController().pressPageUpKey(false, false));
        // Back on page 1, a further page-up turns nothing and returns false; page-down on the last
        // page after jumpToEnd does the same.
        assertFalse(ui.getKeyController().pressPageUpKey(false, false));

        ui.getPageController().jumpToEnd();
        assertTrue(ui.isBookEnd());
        assertEquals(ui.getAllCellCount(), ui.getCurrentCellNumber());
        assertFalse(ui.getKeyController().pressPageDownKey(false, false));
        assertTrue(refreshed >= 4);
    }

    @Test
    public void aLargerFontLaysTheBookOutInMorePages() throws Exception {
        File f = book("e.txt", 200, "");
        ui.bookOpen(f.getPath(), null, null, null, font(20), WINDOW, 0);
        int pages = ui.getAllCellCount();

        // Doubling the base size from 20 to 40 gives more pages. Doubling both window sides then
        // brings the count below twice the size-20 count.
        ui.setFontInfo(font(40));
        assertTrue(ui.getAllCellCount() > pages);
        ui.setWindowRect(new Rect(0, 0, 960, 1600));
        assertTrue(ui.getAllCellCount() < pages * 2);
        assertEquals(new Rect(0, 0, 960, 1600), ui.getWindowRect());
    }

    @Test
    public void aSearchRunsInSlicesAndEndsOnTheHit() throws Exception {
        // 300 lines followed by "the needle line" puts the only match on the last page, so the hit
        // leaves the book at its end.
        File f = book("f.txt", 300, "the needle line\n");
        ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);
        // startSearchBody comes before the sliced search. The first call returns SEARCHING, and
        // the listener fires only once the main looper runs the queued slices.
        ui.startSearchBody();
        final boolean[] end = new boolean[2];
        int first = ui.searchBodyNextPrevWithDiv("needle", true, XmdfUIBase.SEARCHBODY_DEFAULT,
                new SearchBodyListener() {
                    public void onSearchEnd(boolean isHit, boolean isPreSearching) {
                        end[0] = isHit;
                        end[1] = isPreSearching;
                    }
                });
        assertEquals(XmdfUIBase.SEARCH_BODY_RESULT_SEARCHING, first);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end[0]);
        assertTrue(end[1]);
        assertTrue(ui.isBookEnd());
        // No line contains "haystack", so the plain search returns false.
        assertFalse(ui.searchBodyNextPrev("haystack", true, false));
    }

    @Test
    public void marksJumpAndSelectionEndsWithClear() throws Exception {
        File f = book("g.txt", 200, "");
        ui.bookOpen(f.getPath(), null, null, null, font(24), WINDOW, 0);
        ui.getPageController().jumpToEnd();
        XmdfMarkInfo mark = new XmdfMarkInfo(0, 10, 20, 0, 0xff0000, null, 0);
        assertSame(mark, ui.setUserMark(mark));
        // From the last page, markJump brings the view back to page 1.
        ui.markJump(mark);
        assertEquals(1, ui.getCurrentCellNumber());

        ui.setMarkColor(0x00ff00);
        assertEquals(0x00ff00, ui.getMarkColor());

        // Select mode sets status 6, and clearSearchAndSelectMode returns it to 1, the open-book
        // status.
        ui.startSelectMode(1, 0);
        assertEquals(6, ui.getBookViewStatus());
        ui.clearSearchAndSelectMode();
        assertEquals(1, ui.getBookViewStatus());
    }
}
