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
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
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

/** Tools jobs 14 and 15: change the secret-shelf PIN from the settings, and reset a forgotten one. */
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

    /** Job 14: the PIN row asks for the PIN (request 56), then the change screen saves the new one. */
    @Test
    public void changingThePinAfterTheLoginSavesTheNewPin() {
        Settings settings = openSettings();
        tap(settings, "secret_mode_password");
        ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(56, login.requestCode);
        SharpSecretLogin pin = start(SharpSecretLogin.class, login.intent);
        ((EditText) pin.findViewById(ViewIds.password_input)).setText("2468");
        ((Button) pin.findViewById(ViewIds.ok_button)).performClick();
        shadowOf(settings).receiveResult(login.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        Intent next = shadowOf(app).getNextStartedActivity();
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
