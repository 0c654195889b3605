package jp.co.welrirel.exapps.downloadmanagerapp.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Store jobs 10 and 11: the download manager as ToolApp's "download_manager" item starts it, bound
 * to the app's SCService, listing the rows of the scprovider downloads table.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerBookAppTest {

    private Application app;
    private SCService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        service = Robolectric.buildService(SCService.class).create().get();
        SyncRig.bindable(app, ISCDownloadService.class, service);
    }

    private void row(int action, int status, String title) {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, action);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, title);
        app.getContentResolver().insert(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), values);
    }

    /** The intent of BookPreferenceActivity.saveStatusToExStatusManagerModule("DLM", ..). */
    private DownloadManagerBookApp open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, DownloadManagerBookApp.class.getName());
        intent.putExtra("VerUpDL", "false").putExtra("VerCheck", "false");
        final DownloadManagerBookApp dlm = Robolectric.buildActivity(DownloadManagerBookApp.class, intent).setup().get();
        SyncRig.await(() -> dlm.mListDisplayView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return dlm;
    }

    private int rowsWithStatus(int status) {
        android.database.Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), null,
                DownloadsTable.ACTION + "='1' AND " + DownloadsTable.STATUS + "='" + status + "'", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A tap through the window at the view's drawn centre. */
    private static void tap(android.app.Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Issue 47.1: a title with an apostrophe is stored and shown with one, also after Start all tried it again. */
    @Test
    public void aTitleWithAnApostropheStaysSingleWhenStartAllRetriesIt() throws Exception {
        String title = "The Lighthouse Keeper's Long Winter";
        row(1, 3, title);
        DownloadManagerBookApp dlm = open();
        BookItemView item = (BookItemView) dlm.mListDisplayView.getChildAt(1);
        assertEquals(title, ((TextView) item.summaryView.findViewById(ViewIds.titleText)).getText().toString());
        tap(dlm, dlm.findViewById(ViewIds.startAllButton));
        // the service takes the row out of the stopped state and tries it, writing its values back
        SyncRig.await(() -> rowsWithStatus(3) == 0);
        shadowOf(service.getContentsDLHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"),
                null, DownloadsTable.ID + "=?", new String[] {String.valueOf(item.index)}, null);
        c.moveToFirst();
        assertEquals(title, c.getString(c.getColumnIndex(DownloadsTable.ALT)));
        c.close();
        item = (BookItemView) dlm.mListDisplayView.getChildAt(1);
        assertEquals(title, ((TextView) item.summaryView.findViewById(ViewIds.titleText)).getText().toString());
    }

    @Test
    public void listsTheRowsAndResumeQueuesAStoppedOne() throws Exception {
        row(1, 1, "Book One");
        row(1, 3, "Stopped Book");
        DownloadManagerBookApp dlm = open();
        assertEquals(2, dlm.mDataList.size());
        assertEquals("Book One", ((DownloadItem) dlm.mDataList.get(0)).title);
        // rows after the header row; the last is the stopped one
        BookItemView item = (BookItemView) dlm.mListDisplayView.getChildAt(2);
        // a stopped row offers resume, not delete
        assertEquals(View.VISIBLE, item.primaryButton.getVisibility());
        assertEquals(View.INVISIBLE, item.deleteButton.getVisibility());
        tap(dlm, item.primaryButton);
        // the service takes it out of the stopped state (queued, then tried)
        SyncRig.await(() -> rowsWithStatus(3) == 0);
        assertEquals(0, rowsWithStatus(3));
        // the try ends here, so its late reports reach this test's activity
        shadowOf(service.getContentsDLHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Store job 12: SysUpdate.runDLM's intent; row 0 holds the software update the service fetches. */
    @Test
    public void theUpdateManagerListsTheSoftwareRow() throws Exception {
        ContentValues values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, 2);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 0);
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, "GP02000000");
        app.getContentResolver().update(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), values,
                DownloadsTable.ID + "='0'", null);
        final DownloadManagerVupApp vup = Robolectric.buildActivity(DownloadManagerVupApp.class,
                new Intent().setClassName(app, DownloadManagerVupApp.class.getName())).setup().get();
        SyncRig.await(() -> vup.mVerUpData != null && vup.mListDisplayView.getVisibility() == View.VISIBLE);
        assertEquals(1, vup.mDataList.size());
        assertEquals("GP02000000", vup.mVerUpData.title);
    }

    /** The row of this title in the laid-out list. */
    private static BookItemView rowOf(DownloadManagerBookApp dlm, String title) {
        for (int i = 0; i < dlm.mListDisplayView.getChildCount(); i++) {
            View v = dlm.mListDisplayView.getChildAt(i);
            if (v instanceof BookItemView && title.equals(((BookItemView) v).title)) {
                return (BookItemView) v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Asserts that the row's content fills the row and each shown text and button lies whole inside it; returns the shown button. */
    private static View checkRow(BookItemView item) {
        Rect row = new Rect();
        item.getGlobalVisibleRect(row);
        assertEquals(item.title, item.getWidth(), item.getChildAt(0).getWidth());
        View button = null;
        for (int id : new int[] {ViewIds.titleText, ViewIds.progressBar, ViewIds.statusText, ViewIds.summaryText,
                ViewIds.primaryButton, ViewIds.updateButton, ViewIds.deleteButton}) {
            View v = id == ViewIds.titleText ? titleOf(item) : item.findViewById(id);
            if (!v.isShown() || v instanceof TextView && ((TextView) v).length() == 0) {
                continue;
            }
            int[] at = new int[2];
            v.getLocationInWindow(at);
            Rect whole = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            Rect seen = new Rect();
            String what = item.title + " " + v.getResources().getResourceEntryName(id) + " " + whole + " row " + row;
            assertTrue(what, v.getGlobalVisibleRect(seen) && seen.equals(whole) && row.contains(whole));
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                assertTrue(what + " text cut", t.getLayout().getHeight() <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
            }
            button = v instanceof Button ? v : button;
        }
        return button;
    }

    /**
     * Issue 43.1: rows in each state show title, status and button inside the row, and each button takes its tap.
     * Issue 47.2: a 135-character title ends in an ellipsis on its last shown line, and the row's status stays whole.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    @Config(qualifiers = "w480dp-h800dp")
    public void eachRowHoldsItsStateAndItsButtonTakesTheTap() throws Exception {
        String[] titles = {"Waiting Book", "Downloading Book", "Stopped Book", "Failed Book", "Scheduled delivery (2030/01/02 03:04)"};
        for (int i = 0; i < 4; i++) {
            titles[i] = (titles[i] + " of the complete stories, letters and notes of a long life at sea, with maps,"
                    + " plates and an index of the ships and harbours named").substring(0, 135);
        }
        row(1, 0, titles[1]);
        row(1, 4, titles[0]);
        row(1, 3, titles[2]);
        row(1, 2, titles[3]);
        row(4, 2, "2030/01/02 03:04");
        ContentValues reason = new ContentValues();
        DbValueUtils.putIntValue(reason, DownloadsTable.REASON, 30005);
        app.getContentResolver().update(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"), reason,
                DownloadsTable.STATUS + "=?", new String[] {"2"});
        DownloadManagerBookApp dlm = open();
        for (String title : titles) {
            BookItemView item = rowOf(dlm, title);
            View button = checkRow(item);
            // the long titles are shortened with an ellipsis; the delivery's short one shows whole
            Layout name = titleOf(item).getLayout();
            assertEquals(title, title.length() == 135, name.getEllipsisCount(name.getLineCount() - 1) > 0);
            String before = stateOf(item.index);
            tap(dlm, button);
            // the click, the service's try of the row, and the list showing its outcome
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(service.getContentsDLHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // update stops a waiting row and has the service cancel the running one; resume and a
            // delivery's delete try the row again
            assertTrue(title, !before.equals(stateOf(item.index)) || service.getStatusMonitor().getState() == item.index);
        }
    }

    /**
     * Issue 50: STOP on a waiting row, then RESUME on it and on a failed row, show at once the row's new state and button,
     * under one title.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    @Config(qualifiers = "w480dp-h800dp")
    public void stopAndResumeShowTheRowsNewStateAtOnce() throws Exception {
        String title = "The Lighthouse Keeper's Long Winter: Letters, Tide Tables and Storm Logs from the Northern Islands,"
                + " Collected and Annotated, Volume Two";
        row(1, 4, title);
        row(1, 2, "Failed Book");
        DownloadManagerBookApp dlm = open();
        // the service's tries of resumed rows wait, so each row is seen as its tap left it
        Looper tries = service.getContentsDLHandler().getLooper();
        shadowOf(tries).pause();
        for (String[] step : new String[][] {{title, "Canceled", "Resume"}, {title, "Waiting", "Stop"}, {"Failed Book", "Waiting", "Stop"}}) {
            BookItemView item = rowOf(dlm, step[0]);
            tap(dlm, checkRow(item));
            shadowOf(Looper.getMainLooper()).idle();
            String what = step[0] + " " + step[1];
            TextView state = item.findViewById(ViewIds.summaryText);
            assertTrue(what, state.isShown());
            assertEquals(what, step[1], state.getText().toString());
            assertEquals(what, step[2], ((Button) checkRow(item)).getText().toString());
        }
        shadowOf(tries).unPause();
        shadowOf(tries).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title view of the summary the row shows. */
    private static TextView titleOf(BookItemView item) {
        return (TextView) (item.summaryView.isShown() ? item.summaryView : item.summaryAltView).findViewById(ViewIds.titleText);
    }

    /** The row's status and reason in the download table. */
    private String stateOf(int id) {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"),
                null, DownloadsTable.ID + "=?", new String[] {String.valueOf(id)}, null);
        c.moveToFirst();
        String state = c.getString(c.getColumnIndex(DownloadsTable.STATUS)) + "/" + c.getString(c.getColumnIndex(DownloadsTable.REASON));
        c.close();
        return state;
    }

    /**
     * Issue 50: the row menu (Delete) opens on a stopped row, not on a waiting one, by MENU on the row the D-pad selects
     * and by a long press on the row.
     */
    @Test
    public void theRowMenuOpensByMenuAndByLongPressOnAStoppedRowNotOnAWaitingOne() throws Exception {
        row(1, 4, "Waiting Book");
        row(1, 3, "Stopped Book");
        DownloadManagerBookApp dlm = open();
        for (String way : new String[] {"MENU", "long press"}) {
            for (String title : new String[] {"Waiting Book", "Stopped Book"}) {
                if (way.equals("MENU")) {
                    for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU}) {
                        dlm.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                        dlm.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    assertEquals(title, rowOf(dlm, title), dlm.mListDisplayView.getSelectedView());
                } else {
                    // held at the row's drawn centre, left of its button, past the long-press timeout
                    View item = rowOf(dlm, title);
                    int[] at = new int[2];
                    item.getLocationInWindow(at);
                    float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    dlm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                            android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100));
                    dlm.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                }
                java.util.ArrayList<View> delete = new java.util.ArrayList<View>();
                for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                    window.findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
                }
                assertEquals(way + " " + title, title.startsWith("Stopped"), delete.size() == 1 && delete.get(0).isShown());
                // BACK on the menu closes it
                for (View shown : delete) {
                    shown.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    shown.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** The header's Back word shows whole on an hdpi phone, and a tap on it leaves the download manager for the desk. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    public void theHeaderBackWordShowsWholeAndItsTapOpensTheDesk() throws Exception {
        DownloadManagerBookApp dlm = open();
        Button back = dlm.mCommonButton.returnButton;
        float word = android.text.Layout.getDesiredWidth(back.getLayout().getText(), back.getPaint());
        String what = "word " + word + " in " + back.getWidth() + "x" + back.getHeight() + " text size " + back.getTextSize();
        assertTrue(what, word <= back.getWidth() - back.getCompoundPaddingLeft() - back.getCompoundPaddingRight());
        assertTrue(what, back.getLayout().getHeight() <= back.getHeight() - back.getTotalPaddingTop() - back.getTotalPaddingBottom());
        tap(dlm, back);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", next.getComponent().getClassName());
    }

    /** Issue 50: Retry on a failed scheduled delivery shows at once its checking text, no button, and its title drawn once. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    @Config(qualifiers = "w480dp-h800dp")
    public void retryOnAFailedDeliveryShowsItsCheckAndOneTitle() throws Exception {
        row(4, 2, "2030/01/02 03:04");
        DownloadManagerBookApp dlm = open();
        BookItemView item = rowOf(dlm, "Scheduled delivery (2030/01/02 03:04)");
        View titles = (View) titleOf(item).getParent();
        android.graphics.Bitmap before = drawn(titles);
        // the delivery's check waits, so the row is seen as the tap left it
        Looper check = service.getDeliveryHandler().getLooper();
        shadowOf(check).pause();
        tap(dlm, checkRow(item));
        shadowOf(Looper.getMainLooper()).idle();
        // the service tries the delivery again (status 0) and the row says so at once
        assertTrue(stateOf(item.index), stateOf(item.index).startsWith("0/"));
        assertEquals("Checking...", ((TextView) item.findViewById(ViewIds.summaryText)).getText().toString());
        assertEquals(null, checkRow(item));
        assertTrue("the title is drawn as before, once", before.sameAs(drawn(titles)));
        shadowOf(check).unPause();
        shadowOf(check).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pixels that the view draws. */
    private static android.graphics.Bitmap drawn(View v) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }
}
