/*
 * Wraps the application's system Vibrator in VibrationListenerImpl and checks each call on the
 * Robolectric shadow. start(250, …) returns 0 and leaves the vibrator running for 250 ms; stop
 * returns 0 and ends the vibration.
 */
package jp.co.welrirel.android.xmdf.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** Job 11: the engine's vibration requests reach the device vibrator. */
@RunWith(RobolectricTestRunner.class)
public class VibrationListenerImplTest {

    @Test
    public void aRequestVibratesForItsTimeAndStopCancels() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator shadow = shadowOf(vibrator);
        VibrationListenerImpl listener = new VibrationListenerImpl(vibrator);

        // The duration is passed straight through: 250 in, 250 ms on the shadow.
        assertEquals(0, listener.start(250, new VibrationRequestInfo()));
        assertTrue(shadow.isVibrating());
        assertEquals(250L, shadow.getMilliseconds());

        assertEquals(0, listener.stop(new VibrationRequestInfo()));
        assertFalse(shadow.isVibrating());
    }
}
