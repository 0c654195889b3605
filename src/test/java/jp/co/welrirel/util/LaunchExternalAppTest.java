package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 4: a link naming an app opens the desk, the installed app, or the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExternalAppTest {

    /** Android starts the manifest's LaunchExternalApp with the link; it starts one activity and finishes. */
    private Intent launch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Only create runs, which is enough for the activity to start its target and finish.
        LaunchExternalApp activity = Robolectric.buildActivity(LaunchExternalApp.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ownPackageOpensTheDeskAnInstalledAppItsLauncherAndOtherAppsTheirStorePage() {
        Intent desk = launch("app://open/jp.co.welrirel.gpapps_mt");
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", desk.getComponent().getClassName());
        assertTrue(desk.getBooleanExtra("CloseViewerFlag", false));

        // Registers an activity with a MAIN/LAUNCHER filter so that the package manager knows a
        // launchable activity for com.example.reader.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(reader);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(reader, filter);
        // The path segment "/page" after the package does not change the target; the installed
        // app's launcher activity is still started.
        Intent installed = launch("app://open/com.example.reader/page");
        assertEquals(reader, installed.getComponent());
        assertEquals(Intent.ACTION_MAIN, installed.getAction());
        assertTrue((installed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent market = launch("app://open/com.example.missing");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The package name is carried over as the id parameter of the market link.
        assertEquals("market://details?id=com.example.missing", market.getDataString());
    }
}
