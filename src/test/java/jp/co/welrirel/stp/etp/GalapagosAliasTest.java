package jp.co.welrirel.stp.etp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 and 2: the launcher and store aliases hand over to the desk; job 13: their framework log. */
@RunWith(RobolectricTestRunner.class)
public class GalapagosAliasTest {

    private static final String DESK = "jp.co.welrirel.exapps.deskapp.DeskApp";

    @Test
    public void launcherAliasStartsTheDeskAndFinishes() {
        GalapagosAP activity = Robolectric.buildActivity(GalapagosAP.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DESK, next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals("on", next.getStringExtra("RegistDialog"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalapagosAP")) {
            logged |= item.type == Log.VERBOSE && "onStart".equals(item.msg);
        }
        assertTrue(logged);
    }

    @Test
    public void storeAliasPassesTheStoreIntentToTheDesk() {
        GalapagosStore activity = Robolectric.buildActivity(GalapagosStore.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DESK, next.getComponent().getClassName());
        Intent store = next.getParcelableExtra("next");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("jump://storeapp?url=", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
