package jp.co.welrirel.exapps.sysupdate;

import static jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.serversync.ISCCheckFirmwareService;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Store job 13: the system-update check, as the update notification starts SysUpdate. */
@RunWith(RobolectricTestRunner.class)
public class SysUpdateTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        server = new LoopbackServer().start().useAsServerHost();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        SyncRig.bindable(app, ISCCheckFirmwareService.class, service);
        SyncRig.bindable(app, ISCDownloadService.class, service);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /**
     * The update area (ServerConfig.getUpdateAreaPath, /mnt/sdcard/ at level 3) is a device path that
     * this machine lacks: the check stops at the USB-mounted dialog, asks the server nothing, and OK
     * closes the screen.
     */
    @Test
    public void withoutAWritableUpdateAreaTheCheckStopsAtTheUsbDialog() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, SysUpdate.class.getName());
        SysUpdate update = Robolectric.buildActivity(SysUpdate.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(jp.co.welrirel.util.ResourceIds.usbMountedTitle), shadowOf(dialog).getTitle().toString());
        assertTrue(server.requests().isEmpty());
        tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(update.isFinishing());
    }

    /**
     * Behind the update-area check: the download manager's confirm as checkDLM shows it when no
     * update item was found. OK stops all downloads, and on the service's answer the download
     * manager starts and the screen closes.
     */
    @Test
    public void confirmingTheDownloadManagerWithoutAnItemStartsIt() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, SysUpdate.class.getName());
        SysUpdate update = Robolectric.buildActivity(SysUpdate.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        update.showDialog(3); // DLM_RUN_CONFIRM_DIALOG_ID
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(jp.co.welrirel.util.ResourceIds.dlmRunConfirmTitle), shadowOf(dialog).getTitle().toString());
        tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals("jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerVupApp",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }
}
