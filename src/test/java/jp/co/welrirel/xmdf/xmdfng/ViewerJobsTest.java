package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.MarkPalet;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.ColorEntry;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColors;
import jp.co.welrirel.xmdf.xmdfng.util.PaletteColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;
import jp.co.welrirel.xmdf.xmdfng.ui.view.TouchSelectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Viewer jobs on an open text book, driven the way the screen and the engine drive XmdfUIActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class ViewerJobsTest {

    private Application app;
    private XmdfUIActivity viewer;
    private org.robolectric.android.controller.ActivityController<XmdfUIActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("Line ").append(i).append(i == 164 || i == 182 || i == 198 ? " has the tree in it.\n" : " of a plain book.\n");
        }
        addBook("T1", "text/plain", text.toString());
        // the key's 200 ms window is static and the clock starts again in each test
        Field lastKey = ViewerUtil.class.getDeclaredField("sLatsTouchFinishedTime");
        lastKey.setAccessible(true);
        lastKey.setLong(null, 0L);
    }

    private File addBook(String id, String mime, String text) throws Exception {
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/" + id + ".txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'Book " + id + "'");
        v.put("mime_type", "'" + mime + "'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        return file;
    }

    /** Bounded: ten steps of 200 ms of the main looper. */
    static void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** The forwarded intent of ViewWrapperActivity (XmdfIntents.createViewerIntent). */
    private XMDFView open(String id) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", id).putExtra("MarkerID", "");
        controller = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup();
        viewer = controller.get();
        run();
        return viewer.mContentView instanceof XMDFView ? (XMDFView) viewer.mContentView : null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A key pressed and released on the screen's window. */
    static void key(Activity screen, int code) throws Exception {
        long t = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        run();
    }

    /** One event of a finger that went down at {@code down}, at (x, y) of the view, through the root of its window. */
    static void finger(View v, long down, long time, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0));
    }

    /** A finger put on the view's window at (x, y) of the view, moved to toX and lifted after ms. */
    static void touch(View v, float x, float y, float toX, long ms) throws Exception {
        long t = SystemClock.uptimeMillis();
        finger(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            finger(v, t, t + 40 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        finger(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y);
        run();
    }

    /** A tap on the middle of a view, through its window. */
    static void tap(View v) throws Exception {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, 50);
    }

    /** A tap on the field, then its text typed on the keyboard. */
    static void type(View field, String text) throws Exception {
        tap(field);
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.getRootView().dispatchKeyEvent(k);
        }
    }

    /** The MENU key; the option menu it opens. */
    static OptionMenu menu(XmdfUIActivity viewer) throws Exception {
        key(viewer, KeyEvent.KEYCODE_MENU);
        return (OptionMenu) field(field(field(viewer.mXmdfUiMenuManager, "menuView"), "optionMenu"), "optionMenu");
    }

    /** A tap on the item's icon, once the menu's arrows have brought its sheet into view; the item's title before it. */
    static String tap(OptionMenu menu, int id) throws Exception {
        View icon = (View) field(field(menu.getItem(id), "view"), "iconView");
        String title = String.valueOf(menu.getItem(id).getText());
        View window = icon.getRootView();
        int[] at = new int[2];
        for (int i = 0; i < 3; i++) {
            icon.getLocationInWindow(at);
            if (at[0] >= 0 && at[0] + icon.getWidth() <= window.getWidth()) {
                break;
            }
            tap((View) field(field(menu, "menuView"), at[0] < 0 ? "leftArrow" : "rightArrow"));
            // the frames that run the sheet's scroll (OptionMenuScrollView.computeScroll), as the display draws them
            for (int f = 0; f < 2; f++) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        tap(icon);
        return title;
    }

    /** The colour the window draws at the middle of the view. */
    static int drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        v.getRootView().draw(new Canvas(b));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return b.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** The highest contrast of a pixel row of the text's view, with its palette drawn over a white page. */
    static double onWhitePage(View palet, View text) {
        Bitmap b = Bitmap.createBitmap(palet.getWidth(), palet.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffffffff);
        palet.draw(new Canvas(b));
        int[] at = new int[2], from = new int[2];
        text.getLocationInWindow(at);
        palet.getLocationInWindow(from);
        double most = 0;
        for (int y = at[1] - from[1]; y < at[1] - from[1] + text.getHeight(); y++) {
            most = Math.max(most, contrast(b, y, at[0] - from[0], at[0] - from[0] + text.getWidth()));
        }
        return most;
    }

    /** The text of the last notice (DialogUtils' toast). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.valueOf(((TextView) t.getView().findViewById(ViewIds.toast_text)).getText());
    }

    /** The MENU key, then a tap on the menu's item; the item's title. */
    private String menuItem(int id) throws Exception {
        return tap(menu(viewer), id);
    }

    /** Job 15: the engine reports a tapped link to the view's key listener; the viewer starts its app. */
    @Test
    public void linksInTheTextStartTheDialerAndTheBrowser() throws Exception {
        XMDFView view = open("T1");
        KeyControlListener engineSide = (KeyControlListener) field(view, "keyControlListener");

        engineSide.enterKeyPressed(new EventExecInfo(EventExecInfo.XMDF_EVENT_TEL, "tel:0312345678", (short) 0, null, 0, 0, 0, 0));
        run();
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getDataString());

        // a viewer-special browser link opens its url= parameter
        engineSide.enterKeyPressed(new EventExecInfo(EventExecInfo.XMDF_EVENT_VIEWERSPECIAL,
                "jump://browser?url=http://example.org/a", (short) 0, null, 0, 0, 0, 0));
        run();
        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.org/a", web.getDataString());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** The black cover that openContents lays over a text book is gone once its page is drawn, after a page key and on a reopen. */
    @Test
    public void theOpeningCoverLeavesTheTextPageInView() throws Exception {
        for (int i = 0; i < 2; i++) {
            open("T1");
            assertEquals(View.GONE, viewer.mPageZoomEffect.getVisibility());
            key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(View.GONE, viewer.mPageZoomEffect.getVisibility());
            key(viewer, KeyEvent.KEYCODE_BACK);
            controller.pause().stop().destroy();
            run();
        }
    }

    /**
     * Job 6: the search menu's palette finds a word whose first hit lies past the engine's first slice of the text (the
     * search goes on in steps behind a progress notice, gone with the hit); the palette's next and previous buttons
     * then go through the hits, page by page.
     */
    @Test
    public void theSearchPaletteMovesToThePageOfTheWord() throws Exception {
        XMDFView view = open("T1");
        menuItem(2);
        // issue 61: the left button minimises to the square, and only the square covers the page; a tap on it restores
        TextView minimise = (TextView) viewer.findViewById(ViewIds.portraitStartButton);
        assertEquals("Minimise", minimise.getText().toString());
        tap(minimise);
        assertEquals(drawn(view), drawn(viewer.findViewById(ViewIds.palet_container)));
        tap(viewer.findViewById(ViewIds.palet_min_button));
        type(viewer.findViewById(ViewIds.portraitSearchText), "tree");
        tap(viewer.findViewById(ViewIds.portraitSearchButton));
        // the engine shows the first hit (line 164 of 200) in its search state
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        assertEquals(Boolean.TRUE, field(view, "isSearchHit"));
        assertEquals(XmdfViewer.STATUS_SEARCH_BODY, engine.getBookViewStatus());
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        // next, next, previous, previous: the hits on lines 182, 198, 182 and 164
        int[] rates = {engine.getCurrentRate(), 0, 0, 0, 0};
        for (int i = 1; i < 5; i++) {
            tap(viewer.findViewById(i < 3 ? ViewIds.portraitNextButton : ViewIds.portraitPrevButton));
            rates[i] = engine.getCurrentRate();
        }
        String all = Arrays.toString(rates);
        assertTrue(all, rates[0] >= 70 && rates[0] < rates[1] && rates[1] < rates[2] && rates[3] == rates[1] && rates[4] == rates[0]);
        // one more previous finds none before the first hit: the page stays and a notice says so
        tap(viewer.findViewById(ViewIds.portraitPrevButton));
        assertEquals(rates[0], engine.getCurrentRate());
        assertEquals("No more matches before this one.", toast());
    }

    /**
     * Job 8: the Marker item of a book in page mode opens the marker palette; a colour tap, a tap on blank space
     * (which selects nothing) and a drag over the text make a selection whose shortcut icon stores it as a marker
     * in that colour. With the palette closed, a long press on the marked text removes it.
     */
    @Test
    public void aMarkedRangeIsStoredAndRemoved() throws Exception {
        addBook("X1", "application/x-sharp-xmdf", "An XMDF-typed book whose file is plain text.\n");
        XMDFView view = open("X1");
        menuItem(10);
        assertTrue(String.valueOf(field(viewer, "mBasePalette")), field(viewer, "mBasePalette") instanceof MarkPalet);
        tap(viewer.findViewById(ViewIds.markerBlueButton));
        // a tap on the blank middle of the page, then a drag along the first line over "XMDF-typed" (characters 3-12):
        // the engine's cells are 8 px wide from x 7, lines 22 px high from y 7
        View page = (View) field(field(view, "uiBase"), "mXmdfSurface");
        tap(page);
        touch(page, 35, 15, 107, 50);
        // the selection's shortcut icon, big enough for a finger, tapped at its centre
        View icon = (View) field(field(field(viewer.mXmdfUiMenuManager, "menuView"), "shortcutIconView"), "iconView");
        assertTrue(icon.getWidth() + "x" + icon.getHeight(), Math.min(icon.getWidth(), icon.getHeight()) >= 40 * app.getResources().getDisplayMetrics().density);
        tap(icon);
        ContentEntry[] markers = BookmarkStore.queryBookmarks(app, "X1", 1);
        assertEquals(1, markers.length);
        // the range as the viewer reads it back (start offset kept as the record's color, end as its offset)
        BookmarkRecord stored = BookmarkManager.fromBsfwBookmark(markers[0]);
        assertEquals(1, stored.getType());
        assertEquals(3, stored.getColor());
        assertEquals(13, stored.getOffset());
        assertEquals(MarkColors.PALETTE_COLOR_3, MarkColors.colorAt(stored.getSequence()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // the palette's close button, then a long press on the marked text
        tap(viewer.findViewById(ViewIds.defaultButton));
        touch(page, 60, 15, 60, 1000);
        assertEquals(0, BookmarkStore.queryBookmarks(app, "X1", 1).length);
    }

    /**
     * Job 4 and 9, the marker palette's own buttons: with the loupe radio (pen mode) a finger on the page shows no loupe;
     * after a colour tap, which is kept for the next palette, the loupe shows the page under the finger till it lifts.
     * The header button minimises the palette to its button, which restores it; the close button ends marker mode with
     * its notice and keeps the palette's place.
     */
    @Test
    public void theMarkerPaletteKeepsItsColourShowsTheLoupeMinimisesAndCloses() throws Exception {
        addBook("X1", "application/x-sharp-xmdf", "An XMDF-typed book whose file is plain text.\n");
        View page = (View) field(field(open("X1"), "uiBase"), "mXmdfSurface");
        assertEquals("Marker", menuItem(10));
        MarkPalet palet = (MarkPalet) field(viewer, "mBasePalette");
        // issue 65: the header button shows its word whole on one line; the label reads at 4.5:1 with the palette over a white page
        TextView minimise = (TextView) viewer.findViewById(ViewIds.headerButton);
        Layout word = minimise.getLayout();
        assertTrue(minimise.getWidth() + "x" + minimise.getHeight(), word.getLineCount() == 1 && word.getEllipsisCount(0) == 0
                && word.getLineWidth(0) <= minimise.getWidth() - minimise.getTotalPaddingLeft() - minimise.getTotalPaddingRight()
                && word.getHeight() <= minimise.getHeight() - minimise.getTotalPaddingTop() - minimise.getTotalPaddingBottom());
        View label = viewer.findViewById(ViewIds.labelText);
        double ratio = onWhitePage((View) label.getParent().getParent(), label);
        assertTrue(ratio + ":1", ratio >= 4.5);
        View lens = ((ViewGroup) field(viewer, "mLoupeViewManager")).getChildAt(0);
        for (int button : new int[] {ViewIds.loupeRadio, ViewIds.markerBlueButton}) {
            tap(viewer.findViewById(button));
            long t = SystemClock.uptimeMillis();
            finger(page, t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
            assertEquals(button == ViewIds.markerBlueButton ? View.VISIBLE : View.INVISIBLE, lens.getVisibility());
            finger(page, t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f);
            assertEquals(View.INVISIBLE, lens.getVisibility());
        }
        assertTrue(field(lens, "sourceBitmap") != null);
        assertEquals(0x89bbff, new PaletteColorManager(viewer).loadColor());

        tap(viewer.findViewById(ViewIds.headerButton));
        assertTrue(palet.isMinimized());
        assertEquals(drawn(page), drawn(palet.findViewById(ViewIds.palet_container)));
        assertEquals(View.VISIBLE, palet.getMinButtonVisibility());
        tap(palet.findViewById(ViewIds.palet_min_button));
        assertFalse(palet.isMinimized());
        // the close button, once DialogUtils' toast throttle (2 s, wall clock) has let the palette's start notice go
        Thread.sleep(2100);
        tap(viewer.findViewById(ViewIds.defaultButton));
        assertEquals(View.GONE, palet.getVisibility());
        assertEquals(app.getString(ResourceIds.markFinishMessage), toast());
        SharedPreferences places = app.getSharedPreferences("PaletteCofig", Context.MODE_PRIVATE);
        assertTrue(places.contains("MarkerLeft") && places.contains("MarkerTop"));
    }

    /** Job 5: the navigation palette (menu 0) turns the page by its arrow and jumps by its seek bar, whose label follows the finger. */
    @Test
    public void theNavigationPaletteMovesThePageByArrowAndSeekBar() throws Exception {
        XmdfUIBase engine = (XmdfUIBase) field(open("T1"), "uiBase");
        menuItem(0);
        // issue 68: Next, Next, Previous, Last, First, Previous (its notice on page 1) and Next on the one open palette
        int[] arrows = {ViewIds.navi_down_button, ViewIds.navi_down_button, ViewIds.navi_up_button, ViewIds.navi_next_button, ViewIds.navi_prev_button, ViewIds.navi_up_button, ViewIds.navi_down_button};
        int[] pages = {2, 3, 2, 12, 1, 1, 2};
        SeekBar bar = (SeekBar) viewer.findViewById(ViewIds.navi_seekbar);
        for (int i = 0; i < arrows.length; i++) {
            tap(viewer.findViewById(arrows[i]));
            assertEquals(pages[i], engine.getCurrentCellNumber());
            assertEquals(engine.getCurrentRate(), bar.getProgress());
            assertEquals(engine.getCurrentRate() + "%", ((TextView) viewer.findViewById(ViewIds.navi_page_label)).getText().toString());
        }
        assertEquals(app.getString(ResourceIds.NOTICE_PREV), toast());
        // the bar's knob dragged to about the middle of its track
        touch(bar, bar.getWidth() / 4f, bar.getHeight() / 2f, bar.getWidth() / 2f, 50);
        int rate = bar.getProgress();
        assertEquals(rate + "%", ((TextView) viewer.findViewById(ViewIds.navi_page_label)).getText().toString());
        // issue 65: the label and the arrows' words read at 4.5:1 on the palette over a white page
        for (int text : new int[] {ViewIds.navi_page_label, ViewIds.navi_prev_button, ViewIds.navi_next_button, ViewIds.navi_up_button, ViewIds.navi_down_button}) {
            double ratio = onWhitePage(viewer.findViewById(ViewIds.navi_panel), viewer.findViewById(text));
            assertTrue(ratio + ":1", ratio >= 4.5);
        }
        assertTrue(rate + " " + engine.getCurrentRate(), rate > 40 && rate < 60 && Math.abs(engine.getCurrentRate() - rate) <= 3);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Job 5 on an XMDF-typed book (block mode): the bar runs over its pages, and bar, label and page follow Next and a drag. */
    @Test
    public void theNavigationPaletteOfAnXmdfBookRunsOverItsPages() throws Exception {
        addBook("X1", "application/x-sharp-xmdf", lines(90, " of a plain book."));
        XmdfUIBase engine = (XmdfUIBase) field(open("X1"), "uiBase");
        menuItem(0);
        SeekBar bar = (SeekBar) viewer.findViewById(ViewIds.navi_seekbar);
        TextView label = (TextView) viewer.findViewById(ViewIds.navi_page_label);
        tap(viewer.findViewById(ViewIds.navi_down_button));
        assertEquals(2, engine.getCurrentCellNumber());
        assertEquals(engine.getAllCellCount() - 1, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertEquals("2", label.getText().toString());
        touch(bar, bar.getWidth() / 4f, bar.getHeight() / 2f, bar.getWidth() * 3 / 4f, 50);
        assertTrue(bar.getProgress() > 1);
        assertEquals(bar.getProgress() + 1, engine.getCurrentCellNumber());
        assertEquals(String.valueOf(bar.getProgress() + 1), label.getText().toString());
    }

    /** With the marker palette open: a colour, then a drag over characters 3-12 of the line at y and the selection's shortcut icon. */
    private void mark(View page, int colour, float y) throws Exception {
        tap(viewer.findViewById(colour));
        touch(page, 35, y, 107, 50);
        tap((View) field(field(field(viewer.mXmdfUiMenuManager, "menuView"), "shortcutIconView"), "iconView"));
    }

    /** Issue 42.2: two markers on one page; a long press on each removes that one and keeps the other. */
    @Test
    public void aLongPressRemovesTheMarkerUnderTheFinger() throws Exception {
        addBook("X1", "application/x-sharp-xmdf", "An XMDF-typed book of plain text.\nIts second line has a marker too.\n");
        XMDFView view = open("X1");
        View page = (View) field(field(view, "uiBase"), "mXmdfSurface");
        menuItem(10);
        mark(page, ViewIds.markerBlueButton, 15);
        mark(page, ViewIds.markerYellowButton, 37);
        tap(viewer.findViewById(ViewIds.defaultButton));
        assertEquals(2, BookmarkStore.queryBookmarks(app, "X1", 1).length);
        // the first line's marker, then the second line's (lines are 22 px high from y 7)
        touch(page, 60, 15, 60, 1000);
        ContentEntry[] left = BookmarkStore.queryBookmarks(app, "X1", 1);
        assertEquals(1, left.length);
        // the second line's (it starts at offset 34; the record keeps the start offset as its color)
        assertEquals(37, BookmarkManager.fromBsfwBookmark(left[0]).getColor());
        touch(page, 60, 37, 60, 1000);
        assertEquals(0, BookmarkStore.queryBookmarks(app, "X1", 1).length);
    }

    /**
     * Issue 42.3: after a long press on a marker (which removes it) and after one on plain text, MENU opens the menu,
     * a tap on the page closes it and a swipe turns the page. (A tap on the page opens no menu here: the viewer's
     * tap-to-show setting, SettingsManager.isSettingU, is off.)
     */
    @Test
    public void theViewerAnswersAfterALongPress() throws Exception {
        String text = lines(90, " of a marked book.");
        addBook("X2", "application/x-sharp-xmdf", text);
        XMDFView view = open("X2");
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        View page = (View) field(engine, "mXmdfSurface");
        menuItem(10);
        mark(page, ViewIds.markerBlueButton, 15);
        tap(viewer.findViewById(ViewIds.defaultButton));
        assertEquals(1, BookmarkStore.queryBookmarks(app, "X2", 1).length);
        // the marker on the first page, then plain text on the second
        for (int shown = 1; shown <= 2; shown++) {
            touch(page, 60, 15, 60, 1000);
            assertEquals(0, BookmarkStore.queryBookmarks(app, "X2", 1).length);
            key(viewer, KeyEvent.KEYCODE_MENU);
            assertTrue(viewer.mXmdfUiMenuManager.isMenuVisible());
            tap(page);
            assertTrue(!viewer.mXmdfUiMenuManager.isMenuVisible());
            touch(page, 40, 200, 260, 50);
            assertEquals(shown + 1, engine.getCurrentCellNumber());
        }
    }

    /**
     * Issue 46: markers stored on pages 1, 2 and 3 are set on the engine again when their page shows after a reopen
     * (on the saved page, 3): a long press on each removes that row and leaves the others.
     */
    @Test
    public void aMarkerStoredBeforeAReopenIsRemovedByALongPress() throws Exception {
        String text = lines(40, " of a marked book.");
        addBook("X1", "application/x-sharp-xmdf", text);
        XMDFView view = open("X1");
        // on page p + 1 (18 lines a page), line p + 1 of the page: "Line 0", "Line 19", "Line 38"
        Set<Integer> starts = new HashSet<>();
        for (int p = 0; p < 3; p++) {
            if (p > 0) {
                key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            menuItem(10);
            mark((View) field(field(view, "uiBase"), "mXmdfSurface"), ViewIds.markerBlueButton, 15 + 22 * p);
            tap(viewer.findViewById(ViewIds.defaultButton));
            starts.add(text.indexOf("Line " + 19 * p + " ") + 3);
        }
        assertEquals(starts, markedStarts("X1"));
        key(viewer, KeyEvent.KEYCODE_BACK);
        controller.pause().stop().destroy();
        run();
        XmdfUIBase engine = (XmdfUIBase) field(open("X1"), "uiBase");
        for (int p = 2; p >= 0; p--) {
            assertEquals(p + 1, engine.getCurrentCellNumber());
            touch((View) field(engine, "mXmdfSurface"), 60, 15 + 22 * p, 60, 1000);
            starts.remove(text.indexOf("Line " + 19 * p + " ") + 3);
            assertEquals(starts, markedStarts("X1"));
            key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    /** A book's text: "Line i" and the words, one line each. */
    private static String lines(int count, String words) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append("Line ").append(i).append(words).append('\n');
        }
        return text.toString();
    }

    /** The start offsets of a book's stored markers (kept as the record's color). */
    private Set<Integer> markedStarts(String id) {
        Set<Integer> starts = new HashSet<>();
        for (ContentEntry marker : BookmarkStore.queryBookmarks(app, id, 1)) {
            starts.add(BookmarkManager.fromBsfwBookmark(marker).getColor());
        }
        return starts;
    }

    /** Job 9: each page key turns a page; BACK saves the auto bookmark (kind 4) of the page shown and the next open shows that page again. */
    @Test
    public void closingSavesTheAutoBookmarkAndTheNextOpenResumes() throws Exception {
        String text = lines(90, " of a plain book.");
        addBook("N1", "text/plain", text);
        for (String id : new String[] {"T1", "N1"}) {
            XMDFView view = open(id);
            for (int i = 0; i < 3; i++) {
                key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT); // the forward page key of this book (binding 1)
            }
            assertEquals(4, ((XmdfUIBase) field(view, "uiBase")).getCurrentCellNumber());
            String position = view.getCurrentPosition().getLocator();
            key(viewer, KeyEvent.KEYCODE_BACK);
            assertTrue(viewer.isFinishing());
            controller.pause().stop().destroy();
            run();
            ContentEntry auto = BookmarkStore.getBookmark(app, id, 1);
            assertEquals(4, auto.getType());
            assertEquals(position, auto.getTag());
            assertEquals(id, position, open(id).getCurrentPosition().getLocator());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** XmdfUIActivity.EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE (private), as ThroughCategoryRunnable sets it. */
    private static final String THROUGH = "jp.co.welrirel.galapagos.ThroughCategoryBrowsable";

    /** XmdfUIActivity.startActivity drops a BROWSABLE intent unless it carries the pass-through extra. */
    @Test
    public void aBrowsableIntentStartsOnlyWithThePassThroughExtra() throws Exception {
        open("T1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")).addCategory(Intent.CATEGORY_BROWSABLE);
        viewer.startActivity(link);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        viewer.startActivity(link.putExtra(THROUGH, true));
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals("http://example.org/", started.getDataString());
        assertTrue(started.getExtras() == null || !started.getExtras().containsKey(THROUGH));
    }

    /** Job 17: a book of a type no view reads ends in the error dialog of its code; its button closes the viewer. */
    @Test
    public void anUnreadableBookShowsItsErrorAndCloses() throws Exception {
        addBook("P1", "application/pdf", "%PDF");
        open("P1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // error 71010 of the viewer's message table, with the detail code of the unknown type
        assertEquals("Error", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("The page could not be shown.\n(コード:90062)", String.valueOf(shadowOf(dialog).getMessage()));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(viewer.isFinishing());
    }

    /** Job 8's drag selection: both handles show on the page, and the selected words stay readable under them. */
    @Test
    public void theSelectionHandlesShowAndLeaveTheSelectedWordsReadable() throws Exception {
        addBook("X1", "application/x-sharp-xmdf", "An XMDF-typed book whose file is plain text.\n");
        XMDFView view = open("X1");
        menuItem(10);
        tap(viewer.findViewById(ViewIds.markerBlueButton));
        touch((View) field(field(view, "uiBase"), "mXmdfSurface"), 35, 15, 107, 50);
        // the page as a device composes it: the engine's last frame, the selection layer over it
        Bitmap frame = XmdfUIActivityTest.SizedSurface.frame;
        Bitmap shown = frame.copy(Bitmap.Config.ARGB_8888, true);
        ViewGroup layer = (ViewGroup) field(view, "charSelectView");
        layer.draw(new Canvas(shown));
        assertEquals(2, layer.getChildCount());
        for (int i = 0; i < 2; i++) {
            View handle = layer.getChildAt(i);
            Rect part = new Rect(handle.getLeft(), handle.getTop(), handle.getRight(), handle.getBottom());
            assertTrue(handle.getVisibility() == View.VISIBLE && part.intersect(0, 0, frame.getWidth(), frame.getHeight()));
            assertTrue("handle " + i, shown.getPixel(part.centerX(), part.centerY()) != frame.getPixel(part.centerX(), part.centerY()));
        }
        // each pixel row of the selected words ("XMDF-typed") whose ink reads at 4.5:1 on the page still does under the handles
        TouchSelectController selection = (TouchSelectController) field(view, "selectModeController");
        Rect words = new Rect(selection.getStartRect());
        words.union(selection.getEndRect());
        int inked = 0;
        for (int y = words.top; y < words.bottom; y++) {
            if (contrast(frame, y, words.left, words.right) >= 4.5) {
                inked++;
                assertTrue("row " + y, contrast(shown, y, words.left, words.right) >= 4.5);
            }
        }
        assertTrue(inked > 5);
    }

    /**
     * The viewer's option menu, opened by MENU and paged by its arrows: each sheet shows every icon
     * at 3:1 against the sheet, and every label in whole words, its lines broken only after a space.
     */
    @Test
    public void eachMenuSheetShowsItsIconsApartFromTheSheet() throws Exception {
        open("T1");
        OptionMenu menu = menu(viewer);
        View window = ((View) field(menu, "menuView")).getRootView();
        Set<Integer> shown = new HashSet<>();
        for (String arrow : new String[] {"leftArrow", "rightArrow", "rightArrow", null}) {
            Bitmap sheet = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(sheet));
            int[] at = new int[2];
            for (int id : new int[] {10, 11, 12, 13, 14, 0, 1, 2, 3, 22, 20, 24, 4, 23, 21}) {
                View icon = (View) field(field(menu.getItem(id), "view"), "iconView");
                icon.getLocationInWindow(at);
                if (at[0] >= 4 && at[0] + icon.getWidth() <= window.getWidth()) {
                    // a row from the sheet beside the icon to the icon's middle
                    assertTrue("item " + id, contrast(sheet, at[1] + icon.getHeight() / 2, at[0] - 4, at[0] + icon.getWidth() / 2) >= 3);
                    shown.add(id);
                    Layout label = ((TextView) field(field(menu.getItem(id), "view"), "labelView")).getLayout();
                    for (int line = 0; line + 1 < label.getLineCount(); line++) {
                        assertEquals("item " + id, ' ', label.getText().charAt(label.getLineEnd(line) - 1));
                    }
                }
            }
            if (arrow != null) {
                tap((View) field(field(menu, "menuView"), arrow));
            }
        }
        assertEquals(15, shown.size());
    }

    /** The WCAG contrast ratio of the lightest and the darkest pixel of row y of a bitmap, from x to toX. */
    static double contrast(Bitmap b, int y, int x, int toX) {
        double min = 1, max = 0;
        for (; x < toX; x++) {
            int c = b.getPixel(x, y);
            double l = 0;
            for (int k = 0; k < 3; k++) {
                double v = ((c >> (16 - 8 * k)) & 0xff) / 255.0;
                l += new double[] {0.2126, 0.7152, 0.0722}[k] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
            }
            min = Math.min(min, l);
            max = Math.max(max, l);
        }
        return (max + 0.05) / (min + 0.05);
    }

    /**
     * A page key turns the page with the marker palette still open after a marker is stored: the palette that the
     * turn's effect hid shows again, so a colour tap and a drag on page 2 store a second marker.
     */
    @Test
    public void aPageKeyWithThePaletteOpenKeepsThePaletteForTheNextMarker() throws Exception {
        String text = lines(40, " of a marked book.");
        addBook("X1", "application/x-sharp-xmdf", text);
        XmdfUIBase engine = (XmdfUIBase) field(open("X1"), "uiBase");
        View page = (View) field(engine, "mXmdfSurface");
        menuItem(10);
        mark(page, ViewIds.markerBlueButton, 15);
        key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, engine.getCurrentCellNumber());
        mark(page, ViewIds.markerBlueButton, 15);
        // "Line 0" on page 1 and "Line 18" on page 2 (18 lines a page)
        Set<Integer> starts = new HashSet<>();
        starts.add(3);
        starts.add(text.indexOf("Line 18 ") + 3);
        assertEquals(starts, markedStarts("X1"));
        assertEquals(XmdfViewer.STATUS_OPENED, engine.getBookViewStatus());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * Issue 55.1: the search palette, after a search, closed by its close button ("x"), (opened again) by BACK, and
     * (opened again) by BACK after Cancel: no error dialog shows, and after each close a page key and a swipe turn the
     * page and MENU opens the menu. After Cancel, which goes back to where the search began, another word is found.
     */
    @Test
    public void closingTheSearchPaletteLeavesNoErrorAndTheViewerAnswers() throws Exception {
        XmdfUIBase engine = (XmdfUIBase) field(open("T1"), "uiBase");
        View page = (View) field(engine, "mXmdfSurface");
        for (int close : new int[] {ViewIds.portraitClearButton, 0, ViewIds.portraitCloseButton}) {
            int start = engine.getCurrentCellNumber();
            menuItem(2);
            type(viewer.findViewById(ViewIds.portraitSearchText), "tree");
            tap(viewer.findViewById(ViewIds.portraitSearchButton));
            if (close == ViewIds.portraitCloseButton) {
                tap(viewer.findViewById(close));
                assertEquals(start, engine.getCurrentCellNumber());
                // "Line 150" is on the page before the first "tree" (18 lines a page)
                type(viewer.findViewById(ViewIds.portraitSearchText), "Line 150");
                tap(viewer.findViewById(ViewIds.portraitSearchButton));
                assertEquals(start + 1, engine.getCurrentCellNumber());
                tap(viewer.findViewById(close));
            }
            if (close == ViewIds.portraitClearButton) {
                tap(viewer.findViewById(close));
            } else {
                key(viewer, KeyEvent.KEYCODE_BACK);
            }
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(String.valueOf(shadowOf(shown).getMessage()), shown.isShowing());
            // back two pages (the hits lie near the book's end), by a page key and by a swipe
            int cell = engine.getCurrentCellNumber();
            key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(cell - 1, engine.getCurrentCellNumber());
            touch(page, 260, 200, 40, 50);
            assertEquals(cell - 2, engine.getCurrentCellNumber());
            key(viewer, KeyEvent.KEYCODE_MENU);
            assertTrue(viewer.mXmdfUiMenuManager.isMenuVisible());
            tap(page);
        }
    }

    /**
     * Issue 55.2: with the word once in the book, after its hit: next says there is none after; previous, right after
     * that miss, says there is none before; next, right after that one, says none after again.
     */
    @Test
    public void aStepAfterASearchMissSaysThereIsNoneThatWay() throws Exception {
        addBook("W1", "text/plain", lines(60, " of a plain book.").replace("Line 40 of", "Line 40 walrus of"));
        open("W1");
        menuItem(2);
        type(viewer.findViewById(ViewIds.portraitSearchText), "walrus");
        tap(viewer.findViewById(ViewIds.portraitSearchButton));
        String after = "No more matches after this one.", before = "No more matches before this one.";
        for (String notice : new String[] {after, before, after}) {
            // DialogUtils' toast throttle (2 s, wall clock) lets each notice go
            Thread.sleep(2100);
            tap(viewer.findViewById(notice == after ? ViewIds.portraitNextButton : ViewIds.portraitPrevButton));
            assertEquals(notice, toast());
        }
    }

    /**
     * Issue 71: a bookmark made on page 2 from MENU, Bookmarks (its third colour) shows its icon in that colour; a page
     * key or a swipe off page 2 hides it, and a page key or a swipe back onto page 2 shows it again, in that colour.
     */
    @Test
    public void theBookmarkIconShowsAgainBackOnItsPage() throws Exception {
        // the third row, as BookmarkMenu builds its rows
        ColorEntry colour = BookmarkControl.getColorForLevel((Integer) BookmarkControl.EMPTY_LIST.get(2));
        String[] moves = {"row tap", "key off", "key back", "swipe off", "swipe back"};
        String[] mimes = {"text/plain", "application/x-sharp-xmdf"};
        for (int b = 0; b < mimes.length; b++) {
            addBook("B" + b, mimes[b], lines(90, " of a bookmarked book."));
            XmdfUIBase engine = (XmdfUIBase) field(open("B" + b), "uiBase");
            View page = (View) field(engine, "mXmdfSurface");
            key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            menuItem(12);
            ArrayList<View> row = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(row, app.getString(colour.getSelectedIcon()), View.FIND_VIEWS_WITH_TEXT);
            for (int m = 0; m < moves.length; m++) {
                if (m == 0) {
                    tap(row.get(0));
                } else if (m < 3) {
                    key(viewer, m == 1 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                } else {
                    touch(page, m == 3 ? 40 : 260, 200, m == 3 ? 260 : 40, 50);
                }
                String after = mimes[b] + ", after the " + moves[m];
                assertEquals(after, m % 2 == 0 ? 2 : 3, engine.getCurrentCellNumber());
                ImageView icon = BookmarkControl.getInstance(app).getIconView().getIconImage();
                assertEquals(after, m % 2 == 0, icon.isShown());
                if (m % 2 == 0) {
                    assertEquals(after, colour.getIconResId(), shadowOf(icon.getDrawable()).getCreatedFromResId());
                }
            }
            key(viewer, KeyEvent.KEYCODE_BACK);
            controller.pause().stop().destroy();
            run();
        }
    }

    /**
     * Issue 74: the device turned to landscape and back: the engine lays the pages out for the page view's new size,
     * the page after each turn begins with the line that began the page before it, and page keys and a swipe then
     * go on with no line left out; on the XMDF-typed book the turn comes with the navigation palette open after a
     * move by its arrow, and hides the palette.
     */
    @Test
    public void aTurnOfTheDeviceLaysThePagesOutForTheNewSize() throws Exception {
        String text = lines(150, " of a turned book.");
        String[] mimes = {"text/plain", "application/x-sharp-xmdf"};
        for (int b = 0; b < mimes.length; b++) {
            addBook("R" + b, mimes[b], text);
            XMDFView view = open("R" + b);
            XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
            View page = (View) field(engine, "mXmdfSurface");
            key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            if (b == 1) {
                menuItem(0);
                tap(viewer.findViewById(ViewIds.navi_down_button));
            }
            for (String turn : new String[] {"+land", "+port"}) {
                int top = line(text, view, "markStartOffset");
                RuntimeEnvironment.setQualifiers(turn);
                controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
                run();
                String after = mimes[b] + ", after the turn to " + turn;
                assertEquals(after, turn.equals("+land"), page.getWidth() > page.getHeight());
                assertEquals(after, new Rect(0, 0, page.getWidth(), page.getHeight()), engine.getWindowRect());
                assertEquals(after, 0, field(view, "turnState"));
                View palette = viewer.findViewById(ViewIds.navi_panel);
                assertFalse(after, palette != null && palette.isShown());
                assertEquals(after, top, line(text, view, "markStartOffset"));
                // two page keys and a swipe on
                for (int m = 0; m < 3; m++) {
                    int last = line(text, view, "markEndOffset");
                    if (m < 2) {
                        key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
                    } else {
                        touch(page, 40, page.getHeight() / 2f, 260, 50);
                    }
                    assertEquals(after + ", move " + m, last + 1, line(text, view, "markStartOffset"));
                }
            }
            key(viewer, KeyEvent.KEYCODE_BACK);
            controller.pause().stop().destroy();
            run();
        }
    }

    /** The number of the book's line that holds the view's marked offset (markStartOffset or markEndOffset). */
    private static int line(String text, XMDFView view, String mark) throws Exception {
        long offset = (Long) field(view, mark);
        int n = 0;
        for (int i = 0; i < offset; i++) {
            n += text.charAt(i) == '\n' ? 1 : 0;
        }
        return n;
    }
}
