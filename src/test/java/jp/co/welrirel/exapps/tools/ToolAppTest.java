package jp.co.welrirel.exapps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tools jobs 1-4 and 13: the tools top as DeskApp.openTool starts it, and the screens it leads to. */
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
        return Robolectric.buildActivity(ToolApp.class, intent).setup().get();
    }

    /** A tap on row {@code position} of a preference list; returns what it started. */
    private Intent tap(PreferenceActivity screen, int position) {
        screen.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static int row(PreferenceActivity screen, String key) {
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            Object item = screen.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void toolsTopOpensTheBookSettings() {
        ToolApp tools = openTools();
        assertEquals(4, tools.getListView().getAdapter().getCount());
        Intent next = tap(tools, 0);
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
        Intent dlm = tap(tools, 1);
        assertEquals("jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerBookApp", dlm.getComponent().getClassName());
        assertEquals("false", dlm.getStringExtra("VerUpDL"));
        Intent notices = tap(openTools(), 2);
        assertEquals("jp.co.welrirel.exapps.notifyapp.NotifyApp", notices.getComponent().getClassName());
        Intent manual = tap(openTools(), 3);
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", manual.getComponent().getClassName());
        assertEquals("MANUAL", manual.getStringExtra("ContentID"));
    }

    @Test
    public void fontSizeScreenStoresTheChosenSize() {
        ToolApp tools = openTools();
        Settings settings = start(Settings.class, tap(tools, 0));
        Intent next = tap(settings, row(settings, "font_size"));
        assertEquals(FontSize.class.getName(), next.getComponent().getClassName());
        FontSize screen = start(FontSize.class, next);
        BookViewSetting setting = new BookViewSetting(app);
        SeekBar bar = (SeekBar) screen.getViewById(ViewIds.font_size_seekbar);
        bar.setProgress(3);
        screen.onStopTrackingTouch(bar);
        assertEquals(setting.getMinFontSize() + 3, new BookViewSetting(app).getFontSize());
    }

    @Test
    public void secretShelfPinOpensWithTheRightPinAndLocksAfterFiveWrongOnes() {
        assertEquals(PasswordStore.RESULT_SAVED, new PasswordStore(app).savePassword("2468"));
        Intent login = new Intent().setClassName(PasswordStore.DATA_DIR_NAME, SharpSecretLogin.class.getName());
        SharpSecretLogin right = start(SharpSecretLogin.class, login);
        ((EditText) right.findViewById(ViewIds.password_input)).setText("2468");
        ((Button) right.findViewById(ViewIds.ok_button)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertTrue(right.isFinishing());

        SharpSecretLogin wrong = start(SharpSecretLogin.class, login);
        for (int i = 0; i < 5; i++) {
            ((EditText) wrong.findViewById(ViewIds.password_input)).setText("1111");
            ((Button) wrong.findViewById(ViewIds.ok_button)).performClick();
        }
        AlertDialog lockout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lockout.isShowing());
        assertTrue(!wrong.isFinishing());
    }

    /** Tools job 17: sign in from the settings opens the activation page of the server host as a store link. */
    @Test
    public void signInOpensTheActivationPageAsAStoreLink() throws Exception {
        LoopbackServer server = new LoopbackServer().start().useAsServerHost();
        try {
            Settings settings = start(Settings.class, tap(openTools(), 0));
            Intent next = tap(settings, row(settings, "tool_new_account_login"));
            assertEquals("jump://storeapp?url=http://" + server.hostAndPort() + "/common/web/static/activate.html",
                    String.valueOf(next.getData()));
        } finally {
            server.stop();
            System.clearProperty(LoopbackServer.HOST_PROPERTY);
        }
    }
}
