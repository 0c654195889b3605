/*
 * Checks that the launcher alias GalapagosAP and the store alias GalapagosStore each start the
 * DeskApp activity and then finish. The first two tests run an alias through setup and read the
 * intent it started. The third test feeds that intent into a DeskApp built with it, after
 * preparing the preferences, scan flag and task executor that the desk reads during create, and
 * checks where the desk forwards the store intent. The launcher test also checks the verbose
 * "onStart" entry logged under the GalapagosAP tag.
 */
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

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
        // The desk receives "on" in RegistDialog, and the NEW_TASK flag must be set among whatever
        // other flags the intent carries.
        assertEquals("on", next.getStringExtra("RegistDialog"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        // Any verbose "onStart" entry under the tag satisfies the check; other entries for the tag
        // are ignored.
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
        // The store intent travels inside the desk intent as the parcelable extra "next", and its
        // url parameter is empty.
        Intent store = next.getParcelableExtra("next");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("jump://storeapp?url=", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deskForwardsTheStoreAliasIntentToTheJumpHandler() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the desk intent produced by the store alias, carrying the "next" extra checked
        // in the test above.
        Intent desk = shadowOf(Robolectric.buildActivity(GalapagosStore.class).setup().get()).getNextStartedActivity();
        // a start before this one passed the desk's device check, which clears the first-dialog flag
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit()
                .putBoolean(DeskApp.PREF_FILE_PROPERTY_FIRST_SHOW_DIALOG, false).commit();
        // Sets the scan state that DeskApp reads during create to completed, alongside the
        // preference written above.
        UpdateDB.setScanCompleted(true);
        // the desk's SD card check task is not part of this job: it is held back, not run after the test
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Only create runs. The forwarded intent is then the next started activity and must
        // resolve to SchemeReceiverActivity through the package manager.
        Robolectric.buildActivity(DeskApp.class, desk).create();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("jump://storeapp?url=", store.getDataString());
        assertEquals("jp.co.welrirel.bsfw.utils.SchemeReceiverActivity",
                store.resolveActivity(app.getPackageManager()).getClassName());
    }
}
