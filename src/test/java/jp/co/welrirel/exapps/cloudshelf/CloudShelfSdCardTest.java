/*
 * Tests that a card eject received while the keyguard restricts input marks SdCardStateMonitor's
 * state as changed without showing a dialog. The card dialog then appears once ACTION_USER_PRESENT
 * is broadcast after unlocking. The monitor, the storage type and the copy and close-database work
 * all live beyond the activity. For that reason tearDown ends the activity, then resets each of
 * them so later tests in the process start clean.
 */
package jp.co.welrirel.exapps.cloudshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.welrirel.bsfw.cmc.provider.ContentManagerConnectorProviderImpl;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.SdCardStateMonitor;

/** Job 13: a card ejected while the keyguard is up is reported once the user unlocks. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfSdCardTest {
    /**
     * The controller is kept as a field so tearDown can end the activity the test built.
     */
    private ActivityController<CloudShelfActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // the monitor keeps its one dialog for the process: drop this activity's one
        java.lang.reflect.Field dialog = SdCardStateMonitor.class.getDeclaredField("sdCardDialog");
        dialog.setAccessible(true);
        // The field is static, so it is set with a null receiver.
        dialog.set(null, null);
        // the eject cancels copies and closes the database on its own thread: let both end here
        ContentManagerConnectorProviderImpl.cancelCopy(false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CloseDBThread".equals(thread.getName())) {
                // Each join is bounded to five seconds, so a thread that never ends cannot hang
                // the run.
                thread.join(5000);
            }
        }
        // These undo the test's SD storage type and the monitor's changed and unmounting flags.
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_INTERNAL);
        SdCardStateMonitor.resetState();
        SdCardStateMonitor.unmounting = false;
    }

    @Test
    public void anEjectUnderTheKeyguardShowsTheCardDialogOnUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        // Saved as SD before the activity is built; tearDown sets it back to internal.
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_SD);
        // Restricted input mode is turned on before the build, so the activity starts under the
        // keyguard.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        controller = Robolectric.buildActivity(CloudShelfActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, CloudShelfActivity.class.getName())).setup().windowFocusChanged(true);
        CloudShelfActivity shelf = controller.get();

        // Android hands the card receiver the activity it was registered on
        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1"));
        // The first receiver registered for the eject intent is called directly, with the activity
        // as its context.
        shadowOf(app).getReceiversForIntent(eject).get(0).onReceive(shelf, eject);
        ShadowLooper.idleMainLooper();
        assertTrue(SdCardStateMonitor.isStateChanged());
        // While locked the change is only recorded, and no alert dialog exists yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        // Input is unrestricted first; after the broadcast, idling the main looper lets the dialog
        // be shown.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(ResourceIds.sdCardDialogMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
