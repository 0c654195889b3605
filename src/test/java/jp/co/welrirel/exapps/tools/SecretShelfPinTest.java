package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfApp;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tools jobs 14 and 15: change the secret-shelf PIN from the settings, and reset a forgotten one; and the secret shelf switch. */
@RunWith(RobolectricTestRunner.class)
public class SecretShelfPinTest {

    private Application app;

    private PasswordStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new PasswordStore(app);
        assertEquals(PasswordStore.RESULT_SAVED, store.savePassword("2468"));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** ToolApp "books_settings" -> Settings, as ToolAppTest opens it. */
    private Settings openSettings() {
        Intent top = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ToolApp.class.getName())
                .putExtra("VerCheck", "false");
        ToolApp tools = start(ToolApp.class, top);
        tools.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return start(Settings.class, shadowOf(app).getNextStartedActivity());
    }

    /** A tap on the row of {@code key}. */
    private static void tap(Settings settings, String key) {
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            Object item = settings.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                settings.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** A tap on the row of {@code key}, which asks for the PIN (request {@code requestCode}), and the right PIN; returns the screen's intent. */
    private Intent tapAndEnterThePin(Settings settings, String key, int requestCode) {
        tap(settings, key);
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, login.requestCode);
        SharpSecretLogin pin = start(SharpSecretLogin.class, login.intent);
        ((EditText) pin.findViewById(ViewIds.password_input)).setText("2468");
        ((Button) pin.findViewById(ViewIds.ok_button)).performClick();
        shadowOf(settings).receiveResult(login.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 14: the PIN row asks for the PIN (request 56), then the change screen saves the new one. */
    @Test
    public void changingThePinAfterTheLoginSavesTheNewPin() {
        Intent next = tapAndEnterThePin(openSettings(), "secret_mode_password", 56);
        assertEquals(SecretPasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        SecretPasswordChangeActivity change = start(SecretPasswordChangeActivity.class, next);
        ((EditText) change.getViewById(ViewIds.secret_pass_change_1)).setText("135790");
        EditText again = (EditText) change.getViewById(ViewIds.secret_pass_change_2);
        again.setText("135790");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(app.getString(ResourceIds.pass_change_done),
                ((TextView) change.getViewById(ViewIds.secret_pass_change_text)).getText().toString());
        assertTrue(store.checkPassword("135790"));
        assertFalse(store.checkPassword("2468"));
        change.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    /** Drags the secret switch's knob to the other end and lets go, as a finger does. */
    private static void slide(SecretModeOnOffActivity screen, boolean on) {
        SeekBar bar = (SeekBar) screen.findViewById(ViewIds.secret_mode_onoff).findViewById(ViewIds.sliderSeekBar);
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, on ? 0 : bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, on ? bar.getWidth() : 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, on ? bar.getWidth() : 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The series that the bookshelf, opened as the desk opens it, shows. */
    private List<String> shelfSeries() throws InterruptedException {
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        BookShelfApp shelf = Robolectric.buildActivity(BookShelfApp.class, intent).setup().get();
        BookShelfAppTest.awaitFirstLoad(shelf);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> found = new ArrayList<View>();
        shelf.getWindow().getDecorView().findViewsWithText(found, "Series", View.FIND_VIEWS_WITH_TEXT);
        List<String> titles = new ArrayList<String>();
        for (View title : found) {
            titles.add(((TextView) title).getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    /** The secret switch, after the PIN (request 55): on leaves the hidden series off the shelf, off brings it back. */
    @Test
    public void theSecretSwitchHidesAndShowsTheHiddenSeriesOnTheShelf() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        BookShelfAppTest.insert("series", "series_id", "S1", "series", "Alpha Series");
        BookShelfAppTest.insert("contents", "contents_id", "B1", "title", "Alpha 1", "series_id", "S1");
        BookShelfAppTest.insert("series", "series_id", "S2", "series", "Hidden Series");
        BookShelfAppTest.insert("contents", "contents_id", "H1", "title", "Hidden 1", "series_id", "S2");
        BookShelfAppTest.insert("contentstag", "contents_id", "H1", "tag_id", "-1", "show_number", "1");
        SecretModeOnOffActivity secret = start(SecretModeOnOffActivity.class,
                tapAndEnterThePin(openSettings(), "secret_mode_on_off", 55));
        assertEquals(Arrays.asList("Alpha Series", "Hidden Series"), shelfSeries());

        slide(secret, true);
        assertEquals(Arrays.asList("Alpha Series"), shelfSeries());
        slide(secret, false);
        assertEquals(Arrays.asList("Alpha Series", "Hidden Series"), shelfSeries());
    }

    /** Two different entries: the second is cleared, the mismatch is shown and the old PIN stays. */
    @Test
    public void differentEntriesKeepTheOldPin() {
        SecretPasswordChangeActivity change = start(SecretPasswordChangeActivity.class,
                new Intent().setClassName(app, SecretPasswordChangeActivity.class.getName()));
        ((EditText) change.getViewById(ViewIds.secret_pass_change_1)).setText("1357");
        EditText again = (EditText) change.getViewById(ViewIds.secret_pass_change_2);
        again.setText("1358");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(app.getString(ResourceIds.pass_unmatch),
                ((TextView) change.getViewById(ViewIds.secret_pass_change_text)).getText().toString());
        assertEquals("", again.getText().toString());
        assertTrue(store.checkPassword("2468"));
    }

    /** Five wrong PINs, then "reset" on the lockout dialog opens the account-password check. */
    private SecretModeResetActivity lockOutAndAskForTheReset() {
        Intent login = new Intent().setClassName(PasswordStore.DATA_DIR_NAME, SharpSecretLogin.class.getName());
        SharpSecretLogin pin = start(SharpSecretLogin.class, login);
        for (int i = 0; i < PasswordStore.MAX_RETRIES; i++) {
            ((EditText) pin.findViewById(ViewIds.password_input)).setText("1111");
            ((Button) pin.findViewById(ViewIds.ok_button)).performClick();
        }
        AlertDialog lockout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Too many wrong PINs. Entry is locked after 5 tries.", shadowOf(lockout).getMessage().toString());
        lockout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SecretModeResetActivity.class.getName(), next.getComponent().getClassName());
        return start(SecretModeResetActivity.class, next);
    }

    private static AlertDialog enter(SecretModeResetActivity reset, String password) {
        ((EditText) reset.findViewById(ViewIds.secretmodeverify_pass)).setText(password);
        ((Button) reset.findViewById(ViewIds.onBtn)).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Job 15: the entry is compared with the account password kept by libbsfw; a match sets the first PIN again. */
    @Test
    public void theAccountPasswordResetsAForgottenPin() {
        SyncRig.plainDevice(app);
        SyncRig.activated(app, null);
        SecretModeResetActivity reset = lockOutAndAskForTheReset();
        AlertDialog done = enter(reset, SyncRig.PASSWORD);
        assertEquals(app.getString(ResourceIds.msg_inputaccount_success_message),
                shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
        assertFalse(store.checkPassword("2468"));
        assertTrue(store.checkPassword("7777"));
    }

    /** Without an account the stand-in gives no password back: every entry fails and the PIN stays. */
    @Test
    public void withoutAnAccountNoEntryResetsThePin() {
        SyncRig.plainDevice(app);
        assertNull(SecureStorage.loadBackupSecret(app));
        SecretModeResetActivity reset = lockOutAndAskForTheReset();
        AlertDialog failed = enter(reset, SyncRig.PASSWORD);
        assertEquals(app.getString(ResourceIds.msg_inputaccount_failure_message),
                shadowOf(failed).getMessage().toString());
        failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reset.isFinishing());
        assertEquals("", ((EditText) reset.findViewById(ViewIds.secretmodeverify_pass)).getText().toString());
        assertTrue(store.checkPassword("2468"));
    }
}
