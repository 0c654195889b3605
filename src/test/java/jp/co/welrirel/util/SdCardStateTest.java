package jp.co.welrirel.util;

import static jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bsfw.cmc.provider.ContentManagerConnectorProviderImpl;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.tools.DeliverySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6 (and 14): an SD card eject seen by an activity's receiver ends in the dialog that leads back to the desk. */
@RunWith(RobolectricTestRunner.class)
public class SdCardStateTest {

    @After
    public void tearDown() throws InterruptedException {
        // the eject cancels copies process-wide and closes the database on its own thread: let both end here
        ContentManagerConnectorProviderImpl.cancelCopy(false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CloseDBThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_INTERNAL);
        SdCardStateMonitor.resetState();
        SdCardStateMonitor.sdCardDialog = null;
        SdCardStateMonitor.unmounting = false;
    }

    @Test
    public void ejectShowsTheDialogWhoseButtonOpensTheDesk() {
        ExternalStorage.setContext(RuntimeEnvironment.getApplication());
        // books on the removable card: the monitor registers only for removable storage
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_SD);
        // a screen that registers the monitor (every tools screen does in onCreate)
        Activity activity = Robolectric.buildActivity(DeliverySettings.class).setup().windowFocusChanged(true).get();

        // Android hands a registered receiver the context it was registered on (here the activity);
        // Robolectric's broadcast would hand it the base ContextImpl, so the receiver is called as Android does.
        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1"));
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(eject);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(activity, eject);
        ShadowLooper.idleMainLooper();

        assertTrue(SdCardStateMonitor.unmounting);
        assertTrue(SdCardStateMonitor.isStateChanged());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(ResourceIds.sdCardDialogMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent desk = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", desk.getComponent().getClassName());
        assertEquals("on", desk.getStringExtra("Sdcard"));
    }
}
