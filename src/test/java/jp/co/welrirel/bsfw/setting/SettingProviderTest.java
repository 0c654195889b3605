/*
 * Reads and writes viewer settings through the app's ContentResolver, so each call reaches
 * SettingProviderImpl and viewsetting.db as registered in the manifest. ImeSettings is rebuilt
 * after each write, so the values it returns must come from the stored rows.
 */
package jp.co.welrirel.bsfw.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.bsfw.setting.bookview.ImeSettings;
import jp.co.welrirel.bsfw.setting.provider.SettingProviderContract;

/** Job 10: viewer settings kept by the manifest-registered SettingProviderImpl (viewsetting.db). */
@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void imeSettingsAreStoredAndResetThroughTheProvider() {
        // the defaults come from ImeSettingTable.SETTINGS, written when the database is created
        ImeSettings settings = new ImeSettings(resolver());
        // The defaults are learning on, stroke width 20 and time-out 35.
        assertTrue(settings.isLearning());
        assertEquals(20, settings.getStrokeWidth());
        assertEquals(35, settings.getTimeOut());

        assertTrue(settings.setLearning(false));
        assertTrue(settings.setTimeOut(50));
        ImeSettings reread = new ImeSettings(resolver());
        assertFalse(reread.isLearning());
        assertEquals(50, reread.getTimeOut());

        // a reset of one key leaves the other one alone
        reread.insertSettingKeys(new String[] { "TimeOut" });
        ImeSettings afterReset = new ImeSettings(resolver());
        // TimeOut goes back from 50 to its default of 35, while learning stays false.
        assertEquals(35, afterReset.getTimeOut());
        assertFalse(afterReset.isLearning());
    }

    @Test
    public void bookConfigTableAnswersWithItsDefaultRows() {
        // Asks bookconfig for key 9 through a selection argument. Its default row holds 3 in the
        // second requested column, value.
        Cursor c = resolver().query(Uri.withAppendedPath(SettingProviderContract.BASE_URI, "bookconfig"),
                new String[] { "key", "value" }, "key=?", new String[] { "9" }, null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(1));
        c.close();
    }
}
