package jp.co.welrirel.bsfw.serversync.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 11: the delivery timers that the receiver sets when the device boots. */
@RunWith(RobolectricTestRunner.class)
public class TimerScheduleTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private Set<String> scheduledActions() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Set<String> actions = new HashSet<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    @Test
    public void bootOfAnActivatedDeviceSetsTheAutoDeliveryTimers() {
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(),
                DeviceIdHelper.getDeviceId(app), new byte[96], new byte[96], "0123456789abcdef".getBytes()));

        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Set<String> actions = scheduledActions();
        assertTrue(actions.toString(), actions.contains(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1));
        assertTrue(actions.contains(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM2));
        assertTrue(actions.contains(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_PM));
        assertTrue(actions.contains(PeriodicalTimerExpiredReceiver.SOFTWARE_UPDATE_CHECK));
    }

    @Test
    public void bootBeforeActivationSetsNoDeliveryTimer() {
        new PeriodicalTimerExpiredReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Set<String> actions = scheduledActions();
        assertTrue(actions.toString(), !actions.contains(PeriodicalTimerExpiredReceiver.DL_LIST_CHECK_AUTO_AM1));
    }
}
