package jp.co.welrirel.android.xmdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.xmdf.xmdfng.XmdfIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: at boot the receiver loads the engine, sets its core up once and tears it down. */
@RunWith(RobolectricTestRunner.class)
public class LoadLibraryHelperTest {

    @Test
    public void bootPreloadLeavesTheEngineStopped() {
        Application app = RuntimeEnvironment.getApplication();
        new XmdfIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // the library stays loaded, the engine itself is stopped again
        assertEquals(false, LoadLibraryHelper.xmdfLoadLibrary());
        try {
            new BookView();
            fail("the preload must stop the engine it started");
        } catch (IllegalStateException expected) {
        }
        XmdfAppManager.initializeAll(4 * 1024 * 1024, 0);
        new BookView().destroy();
        XmdfAppManager.destroyAll();
    }
}
