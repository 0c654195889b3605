package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.time.Duration;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Tools jobs 1-4 and 13: the tools top as DeskApp.openTool starts it, and the screens it leads to. Its
 * helpers act as a user does, through the window of the view (an activity's, a dialog's or a pop-up's);
 * the other tools tests use them too.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** DeskApp.openTool: createIntent(TOOLS, ..). */
    private ToolApp openTools() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ToolApp.class.getName());
        for (String[] extra : new String[][] {{"Initial", ""}, {"gotoDesk", ""}, {"VerCheck", "false"},
                {"FromSwitchApp", ""}, {"ShelfName", ""}, {"RegistDialog", ""}}) {
            intent.putExtra(extra[0], extra[1]);
        }
        return start(ToolApp.class, intent);
    }

    /** Starts the screen in touch mode, as the windows are once a finger has touched them. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        new Instrumentation().setInTouchMode(true);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** One finger event at the share (fx, fy) of the view's drawn box, through the root of its window. */
    private static void touch(View v, long down, int action, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy, 0));
    }

    /** Down at the view's drawn centre, held for {@code ms}, and up; then what it posted. */
    static void press(View v, long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, .5f, .5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        touch(v, down, MotionEvent.ACTION_UP, .5f, .5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap at the view's drawn centre. */
    static void tap(View v) {
        press(v, 0);
    }

    /** A finger down at share (x0, y0) of the view, moved to (x1, y1), held still there and lifted. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, down, MotionEvent.ACTION_MOVE, x1, y1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(v, down, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags an on/off slider's knob to the other end. */
    static void slide(SeekBar bar, boolean on) {
        drag(bar, on ? .1f : .9f, .5f, on ? .9f : .1f, .5f);
    }

    /** The row {@code position} of the list, once drags of the list have brought it whole into view. */
    static View row(ListView list, int position) {
        for (int i = 0; i < 30; i++) {
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            boolean below = row == null ? position > list.getFirstVisiblePosition() : row.getBottom() > list.getHeight();
            if (row != null && !below && row.getTop() >= 0) {
                return row;
            }
            drag(list, .5f, below ? .7f : .3f, .5f, below ? .3f : .7f);
        }
        throw new AssertionError("row " + position + " does not come into view");
    }

    /** The shown row of the preference {@code key}. */
    static View row(PreferenceActivity screen, String key) {
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            Object item = screen.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return row(screen.getListView(), i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** A tap on the row of {@code key}; returns what it started. */
    static Intent tap(PreferenceActivity screen, String key) {
        tap(row(screen, key));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap on the spinner and one on the row {@code position} of the list it drops down. */
    static void pick(Spinner spinner, int position) {
        tap(spinner);
        tap(row(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), position));
    }

    /** Down and up of the key, through the screen's window to its focused view. */
    static void key(Activity screen, int code) {
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the field and its text typed on the keyboard. */
    static void type(View field, String text) {
        tap(field);
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.getRootView().dispatchKeyEvent(key);
        }
    }

    @Test
    public void toolsTopOpensTheBookSettings() {
        ToolApp tools = openTools();
        assertEquals(4, tools.getListView().getAdapter().getCount());
        Intent next = tap(tools, "books_settings");
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());

        Settings settings = start(Settings.class, next);
        // the book category shows the stored values
        assertEquals(String.valueOf(new BookViewSetting(app).getFontSize()),
                String.valueOf(settings.findPreference("font_size").getSummary()));
        assertNotNull(settings.findPreference("tool_terminal_settings"));
    }

    @Test
    public void toolsTopStartsTheDownloadManagerNoticesAndManual() {
        ToolApp tools = openTools();
        Intent dlm = tap(tools, "download_manager");
        assertEquals("jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerBookApp", dlm.getComponent().getClassName());
        assertEquals("false", dlm.getStringExtra("VerUpDL"));
        Intent notices = tap(openTools(), "service_notify");
        assertEquals("jp.co.welrirel.exapps.notifyapp.NotifyApp", notices.getComponent().getClassName());
        Intent manual = tap(openTools(), "manual");
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", manual.getComponent().getClassName());
        assertEquals("MANUAL", manual.getStringExtra("ContentID"));
    }

    @Test
    public void fontSizeScreenStoresTheChosenSize() {
        Settings settings = start(Settings.class, tap(openTools(), "books_settings"));
        Intent next = tap(settings, "font_size");
        assertEquals(FontSize.class.getName(), next.getComponent().getClassName());
        SeekBar bar = (SeekBar) start(FontSize.class, next).getViewById(ViewIds.font_size_seekbar);
        // the knob drawn at the share of the track for 10 steps up from the smallest size (the stored one is 3 up)
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, .5f, .5f, (bar.getPaddingLeft() + track * 10f / bar.getMax()) / bar.getWidth(), .5f);
        BookViewSetting setting = new BookViewSetting(app);
        assertEquals(setting.getMinFontSize() + 10, setting.getFontSize());
    }

    /** Tools job 17: sign in from the settings opens the activation page of the server host as a store link. */
    @Test
    public void signInOpensTheActivationPageAsAStoreLink() throws Exception {
        LoopbackServer server = new LoopbackServer().start().useAsServerHost();
        try {
            Settings settings = start(Settings.class, tap(openTools(), "books_settings"));
            Intent next = tap(settings, "tool_new_account_login");
            assertEquals("jump://storeapp?url=http://" + server.hostAndPort() + "/common/web/static/activate.html",
                    String.valueOf(next.getData()));
        } finally {
            server.stop();
            System.clearProperty(LoopbackServer.HOST_PROPERTY);
        }
    }
}
