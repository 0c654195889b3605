/*
 * Checks BookViewSetting against the bookconfig table of SettingProviderImpl. A value written by
 * one instance must be seen by a fresh one, and resetToDefaults must restore the defaults. The
 * font files must be copied onto external storage, and a database left at schema 4 must still take
 * later keys. setUp mounts external storage and points ExternalStorage at the app, because the
 * font check writes to SND/fonts.
 */
package jp.co.welrirel.bsfw.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.provider.BookConfigTable;
import jp.co.welrirel.bsfw.setting.provider.SettingProviderContract;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/** Jobs 10 and 11: reader settings kept in SettingProviderImpl's bookconfig, and the font files. */
@RunWith(RobolectricTestRunner.class)
public class BookViewSettingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
    }

    @Test
    public void settingsAreSavedAndReadBackAndReset() {
        BookViewSetting setting = new BookViewSetting(app);
        // Starts false. setNotifyOnChange(true) below is read back through isSecretMode, so both
        // methods see the same stored value.
        assertFalse(setting.isNotifyOnChange());
        int size = setting.getFontSize();
        // Each setter returns true once its value is stored; raising the font size by 2 lets the
        // reread tell it from the default.
        assertTrue(setting.setFontSize(size + 2));
        assertTrue(setting.setColumnCount(2));
        assertTrue(setting.setNotifyOnChange(true));

        BookViewSetting reread = new BookViewSetting(app);
        assertEquals(size + 2, reread.getFontSize());
        // A column count of 2 is read back through getColumnComposing.
        assertEquals(2, reread.getColumnComposing());
        assertTrue(reread.isSecretMode());

        assertTrue(reread.resetToDefaults());
        // After the reset the font size equals the value read before any change was made.
        assertEquals(size, reread.getFontSize());
        // the reset covers keys 1 to 19, so the secret mode (key 20) stays on
        assertTrue(new BookViewSetting(app).isNotifyOnChange());
    }

    @Test
    public void fontFilesAreCopiedFromRawResources() {
        File fonts = new File(ExternalStorage.getStorageDirectory(), "SND/fonts");
        // fontFilesReady copies the four fonts from raw resources into SND/fonts, and each copied
        // file must be non-empty.
        assertTrue(BookViewSetting.fontFilesReady(app));
        for (String name : new String[] { "ipag.ttf", "aokin-mincho.ttf", "GothicP_Latin.ttf", "MinchoP_Latin.ttf" }) {
            assertTrue(name, new File(fonts, name).length() > 0);
        }
    }

    /** An app update opens the reader-settings database of schema 4, which holds keys 1 to 12. */
    @Test
    public void settingsOfASchema4DatabaseCanBeSavedAfterTheUpdate() {
        // the database as the app of schema 4 left it: the keys from 13 on came with later schemas
        new BookViewSetting(app);
        // The first BookViewSetting creates viewsetting.db, and the provider call at
        // RELEASE_METHOD comes before the file is opened directly here to drop the keys above 12
        // and set the version to 4.
        app.getContentResolver().insert(Uri.withAppendedPath(SettingProviderContract.BASE_URI,
                SettingProviderContract.RELEASE_METHOD), new ContentValues());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("viewsetting.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.delete(BookConfigTable.TABLE_NAME, BookConfigTable.KEY_COLUMN + " > 12", null);
        db.setVersion(4);
        db.close();

        // Each fresh instance reaches the version-4 file through the provider; underline must be
        // saved and then read back as true.
        assertTrue(new BookViewSetting(app).setUnderline(true));
        assertTrue(new BookViewSetting(app).isUnderline());
    }
}
