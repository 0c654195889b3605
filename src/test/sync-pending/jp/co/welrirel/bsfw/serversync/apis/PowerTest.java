package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import jp.co.welrirel.bsfw.serversync.ISCPowerService;
import jp.co.welrirel.bsfw.serversync.service.SCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: PowerApi reaches the power controller of the app's service once it is bound. */
@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    @Test
    public void powerCallsNeedTheBoundServiceAndThenReachIt() {
        Application app = RuntimeEnvironment.getApplication();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        Intent bind = new Intent(ISCPowerService.class.getName())
                .setClassName(app.getPackageName(), SCService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SCService.class), service.onBind(bind));

        PowerApi api = new PowerApi(app);
        assertEquals(-1, api.setWifiPower(true));

        api.bindPowerService();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, api.setWifiPower(true));
        assertEquals(0, api.set3GData(true));
        api.unbindPowerService();
    }
}
