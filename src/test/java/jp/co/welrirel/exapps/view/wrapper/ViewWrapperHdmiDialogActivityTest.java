/*
 * Drives ViewWrapperActivity under Robolectric against a kind-7 book row and an HDMI state file
 * that the test itself writes, checking when the HDMI notice appears and how its button closes the
 * viewer. setUp seeds the storage, the contents row and the ADB setting. It then points the first
 * entry of DeviceConfig.hdmiStatePaths at a file in the app's files directory and sets the build
 * model to that entry's model. tearDown puts the saved path back. Both clear HdmiViewerUtil's
 * cached model check through forgetModel, so each test looks the model up again. Each test writes
 * the state file before open(), because the second test shows the state is already read when the
 * wrapper starts.
 */
package jp.co.welrirel.exapps.view.wrapper;

import static jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.DeviceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Tools job 22: on a model with an HDMI state file, plugging HDMI while a book (kind 7) is open shows
 * the HDMI notice, and its button closes the viewer. The model's state file is a file of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperHdmiDialogActivityTest {

    private Application app;

    private File hdmiState;

    private String savedPath;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted and given StatFs figures of 1000 blocks in all, 1000 free and
        // 1000 available, so that storage checks on the book path have a usable directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T7.txt");
        file.getParentFile().mkdirs();
        write(file, "A plain book.\n");
        // contents_id T7 matches the ContentID extra that open() sends, so the wrapper finds this
        // row; the string values carry their own single quotes.
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T7'");
        v.put("title", "'Text book'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 7);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);

        // the first HDCP model of the table, its state file being one of this test
        ShadowBuild.setModel(DeviceConfig.hdmiStatePaths[0][0]);
        // The path is swapped in place in a shared static table, so savedPath must be restored in
        // tearDown or later tests in the same process would read this file.
        hdmiState = new File(app.getFilesDir(), "hdmi_state");
        savedPath = DeviceConfig.hdmiStatePaths[0][1];
        DeviceConfig.hdmiStatePaths[0][1] = hdmiState.getPath();
        // Called after the swap so that the next lookup sees the new model and path rather than a
        // result cached by an earlier test.
        forgetModel();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the entry changed in setUp, then clears the cache again so later tests don't
        // inherit this test's lookup.
        DeviceConfig.hdmiStatePaths[0][1] = savedPath;
        forgetModel();
    }

    /** HdmiViewerUtil keeps the model it looked up once per process. */
    private static void forgetModel() throws Exception {
        // Reflection resets the private static flag; the null target works only because the field
        // is static, and a renamed field makes getDeclaredField throw NoSuchFieldException.
        Field checked = HdmiViewerUtil.class.getDeclaredField("modelChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    private static void write(File file, String text) throws Exception {
        // Each call overwrites the whole file; in these tests the state file holds one digit and a
        // newline, 0 when HDMI is unplugged and 1 when it is connected.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** DeskApp.openViewer: createIntent(VIEWER, ..). */
    private ActivityController<ViewWrapperActivity> open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ViewWrapperActivity.class.getName())
                .putExtra("ContentID", "T7").putExtra("MarkerID", "");
        // setup() runs create, start, resume and visible; idling the main looper lets posted work,
        // such as starting the viewer or the notice, run before the caller reads started
        // activities.
        ActivityController<ViewWrapperActivity> wrapper = Robolectric.buildActivity(ViewWrapperActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return wrapper;
    }

    @Test
    public void pluggingHdmiWhileReadingClosesTheViewer() throws Exception {
        // With state 0 the wrapper opens the viewer normally and stays open beneath it.
        write(hdmiState, "0\n");
        ActivityController<ViewWrapperActivity> wrapper = open();
        assertEquals("jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The broadcast that follows arrives while the wrapper is stopped but not destroyed.
        wrapper.pause().stop();

        // A state extra of 1 reports HDMI plugged in; the idle delivers the broadcast before the
        // next started activity is read.
        app.sendBroadcast(new Intent("android.intent.action.HDMI_AUDIO_PLUG").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewWrapperHdmiDialogActivity.class.getName(), notice.getComponent().getClassName());

        // Robolectric only records startActivity calls, so the notice activity is built from its
        // recorded intent here.
        ViewWrapperHdmiDialogActivity dialogActivity =
                Robolectric.buildActivity(ViewWrapperHdmiDialogActivity.class, notice).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This book cannot be shown on an external display.", String.valueOf(shadowOf(dialog).getMessage()));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dialogActivity.isFinishing());

        // Tapping the positive button recorded a start whose CloseViewerByHdmiFlag extra asks the
        // wrapper to finish.
        Intent close = shadowOf(app).getNextStartedActivity();
        assertTrue(close.getBooleanExtra("CloseViewerByHdmiFlag", false));
        // CLEAR_TOP brings the close request to the open wrapper
        wrapper.newIntent(close);
        assertTrue(wrapper.get().isFinishing());
    }

    /** HDMI already connected: the notice opens instead of the viewer. */
    @Test
    public void aConnectedHdmiBlocksTheViewer() throws Exception {
        write(hdmiState, "1\n");
        open();
        assertEquals(ViewWrapperHdmiDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No further start was recorded, so XmdfUIActivity never opened.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
