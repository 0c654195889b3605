/*
 * Drives the secret-shelf PIN screens through ToolAppTest's helpers, from a PasswordStore that
 * setUp fills with "2468". Screens are reached by tapping Settings rows or by starting an activity
 * directly. Each test types entries and then checks both the message shown and which PIN the store
 * accepts. The PIN login runs as a separate activity, and its result is handed back to Settings by
 * hand, so the next started activity is the one Settings opens after a correct PIN. The reset
 * tests first lock the login out with MAX_RETRIES wrong entries.
 */
package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.welrirel.exapps.tools.ToolAppTest.key;
import static jp.co.welrirel.exapps.tools.ToolAppTest.slide;
import static jp.co.welrirel.exapps.tools.ToolAppTest.start;
import static jp.co.welrirel.exapps.tools.ToolAppTest.tap;
import static jp.co.welrirel.exapps.tools.ToolAppTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.welrirel.NativeGraphics;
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
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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

    /**
     * The application that both the store and the screens use.
     */
    private Application app;

    /**
     * After each flow, this store shows which PIN survived.
     */
    private PasswordStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new PasswordStore(app);
        // If the save fails, every login below that enters "2468" would fail, so the test stops
        // here with a clear cause.
        assertEquals(PasswordStore.RESULT_SAVED, store.savePassword("2468"));
    }

    /** ToolApp "books_settings" -> Settings, as ToolAppTest opens it. */
    private Settings openSettings() {
        // This is the same top intent that SettingsInfoScreensTest builds, with VerCheck set to
        // "false".
        Intent top = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ToolApp.class.getName())
                .putExtra("VerCheck", "false");
        // The inner start opens ToolApp. The tap on "books_settings" returns the intent it
        // started, and the outer start launches Settings from that intent.
        return start(Settings.class, ToolAppTest.tap(start(ToolApp.class, top), "books_settings"));
    }

    /** A tap on the row of {@code key}, which asks for the PIN (request {@code requestCode}), and the right PIN; returns the screen's intent. */
    private Intent tapAndEnterThePin(Settings settings, String key, int requestCode) {
        ToolAppTest.tap(settings, key);
        // Takes the login request that Settings made. Its request code tells which row asked: 56
        // for the PIN change and 55 for the switch.
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, login.requestCode);
        // The login is started from the intent Settings sent, so it sees the same extras.
        SharpSecretLogin pin = start(SharpSecretLogin.class, login.intent);
        enter(pin, ViewIds.password_input, "2468", ViewIds.ok_button);
        // Separately built activities do not pass results between them, so the login's code and
        // intent are fed to Settings here. Without this, Settings would start no next screen.
        shadowOf(settings).receiveResult(login.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Reads the activity that Settings started in answer to the result.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 14: the PIN row asks for the PIN (request 56), then the change screen saves the new one. */
    @Test
    public void changingThePinAfterTheLoginSavesTheNewPin() {
        Intent next = tapAndEnterThePin(openSettings(), "secret_mode_password", 56);
        assertEquals(SecretPasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        SecretPasswordChangeActivity change = start(SecretPasswordChangeActivity.class, next);
        // The same new PIN typed in both fields, so the change is accepted.
        twice(change, "135790", "135790");
        assertEquals(app.getString(ResourceIds.pass_change_done),
                ((TextView) change.getViewById(ViewIds.secret_pass_change_text)).getText().toString());
        // The store holds only the new PIN now.
        assertTrue(store.checkPassword("135790"));
        assertFalse(store.checkPassword("2468"));
        key(change, KeyEvent.KEYCODE_BACK);
        // Back after a finished change leaves RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    /** The new PIN typed in the first field and again in the second, which Enter ends. */
    private static void twice(SecretPasswordChangeActivity change, String pin, String again) {
        type(change.getViewById(ViewIds.secret_pass_change_1), pin);
        type(change.getViewById(ViewIds.secret_pass_change_2), again);
        // Enter goes to the focused view, which is the second field after its tap, and ends the
        // entry.
        key(change, KeyEvent.KEYCODE_ENTER);
    }

    /** The series that the bookshelf, opened as the desk opens it, shows. */
    private List<String> shelfSeries() throws InterruptedException {
        // The bookshelf intent with the extras the desk passes.
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        BookShelfApp shelf = Robolectric.buildActivity(BookShelfApp.class, intent).setup().get();
        BookShelfAppTest.awaitFirstLoad(shelf);
        // Runs the UI work posted after the first load, so the title views exist before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> found = new ArrayList<View>();
        // Collects every view whose text contains "Series". With the seeded rows, that is one view
        // per series shown.
        shelf.getWindow().getDecorView().findViewsWithText(found, "Series", View.FIND_VIEWS_WITH_TEXT);
        List<String> titles = new ArrayList<String>();
        for (View title : found) {
            titles.add(((TextView) title).getText().toString());
        }
        // Sorting makes the comparison independent of shelf order, giving for example [Alpha
        // Series, Hidden Series].
        Collections.sort(titles);
        return titles;
    }

    /** The secret switch, after the PIN (request 55): on leaves the hidden series off the shelf, off brings it back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void theSecretSwitchHidesAndShowsTheHiddenSeriesOnTheShelf() throws Exception {
        // Mounted external storage, reporting 1000 blocks in total, free and available, under
        // ExternalStorage's directory. The context is set before that directory is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        BookShelfAppTest.insert("series", "series_id", "S1", "series", "Alpha Series");
        BookShelfAppTest.insert("contents", "contents_id", "B1", "title", "Alpha 1", "series_id", "S1");
        BookShelfAppTest.insert("series", "series_id", "S2", "series", "Hidden Series");
        BookShelfAppTest.insert("contents", "contents_id", "H1", "title", "Hidden 1", "series_id", "S2");
        // Only H1 gets a contentstag row, with tag_id -1. The assertions below show that its
        // series alone goes away when the switch is on.
        BookShelfAppTest.insert("contentstag", "contents_id", "H1", "tag_id", "-1", "show_number", "1");
        SecretModeOnOffActivity secret = start(SecretModeOnOffActivity.class,
                tapAndEnterThePin(openSettings(), "secret_mode_on_off", 55));
        // Before the knob moves, both series show.
        assertEquals(Arrays.asList("Alpha Series", "Hidden Series"), shelfSeries());

        // The seek bar sits inside the slider view with the id secret_mode_onoff.
        SeekBar knob = (SeekBar) secret.findViewById(ViewIds.secret_mode_onoff).findViewById(ViewIds.sliderSeekBar);
        // Drags the knob from 10% to 90% of its width.
        slide(knob, true);
        // shelfSeries opens a new bookshelf each time, so it reads the state after the switch.
        assertEquals(Arrays.asList("Alpha Series"), shelfSeries());
        slide(knob, false);
        assertEquals(Arrays.asList("Alpha Series", "Hidden Series"), shelfSeries());
    }

    /** Two different entries: the second is cleared, the mismatch is shown and the old PIN stays. */
    @Test
    public void differentEntriesKeepTheOldPin() {
        // Starting the change screen directly skips the login.
        SecretPasswordChangeActivity change = start(SecretPasswordChangeActivity.class,
                new Intent().setClassName(app, SecretPasswordChangeActivity.class.getName()));
        // The two entries differ only in their last digit.
        twice(change, "1357", "1358");
        assertEquals(app.getString(ResourceIds.pass_unmatch),
                ((TextView) change.getViewById(ViewIds.secret_pass_change_text)).getText().toString());
        // Only the second field is cleared, for retyping.
        assertEquals("", ((EditText) change.getViewById(ViewIds.secret_pass_change_2)).getText().toString());
        // The mismatch saved nothing, so the old PIN still works.
        assertTrue(store.checkPassword("2468"));
    }

    /** Five wrong PINs, then "reset" on the lockout dialog opens the account-password check. */
    private SecretModeResetActivity lockOutAndAskForTheReset() {
        // The login started directly, with PasswordStore.DATA_DIR_NAME as the package of its
        // component.
        Intent login = new Intent().setClassName(PasswordStore.DATA_DIR_NAME, SharpSecretLogin.class.getName());
        SharpSecretLogin pin = start(SharpSecretLogin.class, login);
        // Each pass enters "1111", never the stored PIN, so every entry fails until the lockout
        // dialog shows.
        for (int i = 0; i < PasswordStore.MAX_RETRIES; i++) {
            enter(pin, ViewIds.password_input, "1111", ViewIds.ok_button);
        }
        AlertDialog lockout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Too many wrong PINs. Entry is locked after 5 tries.", shadowOf(lockout).getMessage().toString());
        // The negative button of the lockout dialog is the reset.
        tap(lockout.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The login closes, and the application starts the reset screen.
        assertTrue(pin.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SecretModeResetActivity.class.getName(), next.getComponent().getClassName());
        return start(SecretModeResetActivity.class, next);
    }

    /** The text typed in the screen's field and a tap on its button; returns the dialog then shown. */
    private static AlertDialog enter(Activity screen, int field, String text, int button) {
        type(screen.findViewById(field), text);
        tap(screen.findViewById(button));
        // If the tap shows no dialog, this returns whatever alert dialog was latest before, which
        // may be null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Job 15: the entry is compared with the account password kept by libbsfw; a match sets the first PIN again. */
    @Test
    public void theAccountPasswordResetsAForgottenPin() {
        SyncRig.plainDevice(app);
        // The account is activated after plainDevice, and its password is then SyncRig.PASSWORD.
        SyncRig.activated(app, null);
        SecretModeResetActivity reset = lockOutAndAskForTheReset();
        AlertDialog done = enter(reset, ViewIds.secretmodeverify_pass, SyncRig.PASSWORD, ViewIds.onBtn);
        assertEquals(app.getString(ResourceIds.msg_inputaccount_success_message),
                shadowOf(done).getMessage().toString());
        // Closing the success dialog also finishes the reset screen.
        tap(done.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(reset.isFinishing());
        assertFalse(store.checkPassword("2468"));
        // The PIN is now "7777", and "2468" no longer works.
        assertTrue(store.checkPassword("7777"));
    }

    /** Without an account the stand-in gives no password back: every entry fails and the PIN stays. */
    @Test
    public void withoutAnAccountNoEntryResetsThePin() {
        // plainDevice only, with no activation, so no backup secret exists. The next line checks
        // this precondition.
        SyncRig.plainDevice(app);
        assertNull(SecureStorage.loadBackupSecret(app));
        SecretModeResetActivity reset = lockOutAndAskForTheReset();
        // Even the account password fails here.
        AlertDialog failed = enter(reset, ViewIds.secretmodeverify_pass, SyncRig.PASSWORD, ViewIds.onBtn);
        assertEquals(app.getString(ResourceIds.msg_inputaccount_failure_message),
                shadowOf(failed).getMessage().toString());
        tap(failed.getButton(DialogInterface.BUTTON_NEUTRAL));
        // After a failure, the screen stays open and its field is emptied for another try.
        assertFalse(reset.isFinishing());
        assertEquals("", ((EditText) reset.findViewById(ViewIds.secretmodeverify_pass)).getText().toString());
        assertTrue(store.checkPassword("2468"));
    }
}
