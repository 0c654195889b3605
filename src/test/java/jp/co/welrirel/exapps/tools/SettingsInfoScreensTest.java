/*
 * Starts ToolApp and opens Settings from its "books_settings" row before each test. Each test
 * reaches one screen through open, which taps a row, checks the class of the started activity and
 * starts it. The test then checks that screen's texts, buttons, dialogs or the intents they start.
 * Sign-in state comes from SyncRig. One test sets a LoopbackServer as the server host and clears
 * its host property in finally, so later screens do not see it.
 */
package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.co.welrirel.exapps.tools.ToolAppTest.press;
import static jp.co.welrirel.exapps.tools.ToolAppTest.row;
import static jp.co.welrirel.exapps.tools.ToolAppTest.start;
import static jp.co.welrirel.exapps.tools.ToolAppTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tools jobs 16, 18 and 19: account, licence, version, reset and device settings, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoScreensTest {

    private Application app;

    /**
     * The Settings screen shared by open and by the return-button test.
     */
    private Settings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent top = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ToolApp.class.getName())
                .putExtra("VerCheck", "false");
        settings = start(Settings.class, tap(start(ToolApp.class, top), "books_settings"));
    }

    /** Taps the settings row of {@code key} and starts the screen it names. */
    private <T extends Activity> T open(String key, Class<T> type) {
        // The intent this tap started; the next line fails if it names another class.
        Intent next = tap(settings, key);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Job 16: not signed in, the account screen says so and its register button is off. */
    @Test
    public void theAccountScreenShowsNoAccountBeforeSignIn() {
        AccountActivity account = open("tool_app_account_key", AccountActivity.class);
        assertEquals(app.getString(Strings.account_not_registered),
                ((TextView) account.getViewById(ViewIds.account_id_title)).getText().toString());
        // Without an account, the id text is hidden.
        assertEquals(View.GONE, account.getViewById(ViewIds.account_id_text).getVisibility());
        assertFalse(account.getViewById(ViewIds.store_button).isEnabled());
    }

    /** Job 16: signed in, it shows the id, links to the sign-in page and three long presses switch the shelf. */
    @Test
    public void theAccountScreenShowsTheSignedInAccount() throws Exception {
        SyncRig.plainDevice(app);
        SyncRig.activated(app, null);
        // Links built while this server is running name its host and port.
        LoopbackServer server = new LoopbackServer().start().useAsServerHost();
        try {
            AccountActivity account = open("tool_app_account_key", AccountActivity.class);
            assertEquals(app.getString(Strings.account_id_prefix) + SyncRig.USER,
                    ((TextView) account.getViewById(ViewIds.account_id_text)).getText().toString());
            tap(account.getViewById(ViewIds.store_button));
            // The store button starts an intent whose data URI has "login" as its host and the
            // HTTPS authenticate page as its url parameter.
            Uri link = shadowOf(app).getNextStartedActivity().getData();
            assertEquals("login", link.getHost());
            assertEquals("https://" + server.hostAndPort() + "/device/user/authenticate/", link.getQueryParameter("url"));
        } finally {
            server.stop();
            // Clears the host property, so later links and tests do not use the stopped server.
            System.clearProperty(LoopbackServer.HOST_PROPERTY);
        }
        // The screen is opened again after the server has stopped, because the shelf toggle needs
        // no server.
        AccountActivity account = open("tool_app_account_key", AccountActivity.class);
        for (int i = 0; i < 3; i++) {
            // Three holds of 1000 ms each on the shelf selector.
            press(account.getViewById(ViewIds.shelf_selector), 1000);
        }
        // The three presses store true under "bookshelforiginal" in the "shelfmode" preferences.
        assertTrue(app.getSharedPreferences("shelfmode", 0).getBoolean("bookshelforiginal", false));
    }

    /** Job 18: licence text, the installed version and the device settings button. */
    @Test
    public void licenceVersionAndDeviceSettings() {
        SettingsLicenceActivity licence = open("tool_open_source_licence", SettingsLicenceActivity.class);
        // Opening the licence screen shows its text in an alert dialog.
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(ResourceIds.licence_message), shadowOf(text).getMessage().toString());
        tap(text.getButton(DialogInterface.BUTTON_NEUTRAL));
        // The neutral button closes the dialog and finishes the screen.
        assertTrue(licence.isFinishing());

        VersionUpActivity version = open("version", VersionUpActivity.class);
        // The expected text fills ResourceIds.eP with "1.0" and the string ResourceIds.eO.
        assertEquals(app.getString(ResourceIds.eP, "1.0", app.getString(ResourceIds.eO)),
                ((TextView) version.getViewById(ViewIds.dQ)).getText().toString());

        // The device-settings button sits inside the "tool_terminal_settings" row. The row helper
        // drags the list until that row is in view.
        tap(row(settings, "tool_terminal_settings").findViewById(ViewIds.preference_button));
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Job 18: the reset button, confirmed, puts the book settings back to their defaults. */
    @Test
    public void resetPutsTheBookSettingsBack() throws Exception {
        // A fresh BookViewSetting reads the stored value, so this is the size before any change.
        int defaultSize = new BookViewSetting(app).getFontSize();
        BookViewSetting changed = new BookViewSetting(app);
        changed.setFontSize(defaultSize + 2);
        // Another fresh instance reads defaultSize + 2, which shows the change was stored and not
        // only held in memory.
        assertEquals(defaultSize + 2, new BookViewSetting(app).getFontSize());

        ResetActivity reset = open("tool_reset", ResetActivity.class);
        tap(reset.mButton);
        tap(reset.mDialogConfirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits until the success dialog exists and is showing before the stored size is checked.
        SyncRig.await(() -> reset.mDialogSuccess != null && reset.mDialogSuccess.isShowing());
        assertTrue(reset.mDialogSuccess.isShowing());
        // After the reset, a fresh read gives the default size again.
        assertEquals(defaultSize, new BookViewSetting(app).getFontSize());
    }

    /** Job 19: the return button of a leaf screen and of the settings list goes back to the desk. */
    @Test
    public void theReturnButtonGoesBackToTheDesk() {
        VersionUpActivity version = open("version", VersionUpActivity.class);
        // The return button of a leaf screen starts DeskApp.
        tap(version.getButtonBar().returnButton);
        Intent desk = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", desk.getComponent().getClassName());
        // The false default of getBooleanExtra makes this pass only if SetDefaultHome is present
        // and set to false.
        assertFalse(desk.getBooleanExtra("SetDefaultHome", true));

        ViewGroup bar = (ViewGroup) settings.findViewById(ViewIds.common_button_layout);
        // The first child of the settings screen's common button layout is a CommonButton, and its
        // return button is tapped.
        tap(((CommonButton) bar.getChildAt(0)).returnButton);
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
