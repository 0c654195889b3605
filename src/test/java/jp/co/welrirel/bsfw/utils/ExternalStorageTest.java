/*
 * Checks how ExternalStorage picks its storage type and root folder under Robolectric. tearDown
 * saves TYPE_INTERNAL so that a type saved by one test does not leak into the next. With primary
 * storage mounted, the type is 1 and the root is the app's external files folder, which can be
 * written to. With TYPE_SD saved and no card present, type 2 reads as removed, yet the directory
 * still falls back to the app's external files folder.
 */
package jp.co.welrirel.bsfw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 15: the storage root that the other parts write their books and data under. */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {

    @After
    public void tearDown() {
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_INTERNAL);
    }

    @Test
    public void rootIsTheAppsWritableFolderOnTheChosenStorage() throws Exception {
        // the stand-in device has its primary storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        // Type 1 is expected here without any saveStorageType call, since tearDown leaves
        // TYPE_INTERNAL in place.
        assertEquals(1, ExternalStorage.getStorageType());
        File root = ExternalStorage.getStorageDirectory();
        assertEquals(app.getExternalFilesDir(null), root);
        assertEquals(root, ExternalStorage.getDirectory());
        assertEquals(Environment.MEDIA_MOUNTED, ExternalStorage.getStorageState());
        File book = new File(root, "exdatas/book.zip");
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // left by an earlier run.
        assertTrue(book.getParentFile().mkdirs() || book.getParentFile().isDirectory());
        new FileOutputStream(book).close();
        assertTrue(book.isFile());
    }

    @Test
    public void sdTypeWithoutACardIsRemovedAndFallsBackToTheInternalFolder() {
        Application app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ExternalStorage.saveStorageType(ExternalStorage.TYPE_SD);
        assertEquals(2, ExternalStorage.getStorageType());
        assertEquals(Environment.MEDIA_REMOVED, ExternalStorage.getStorageStateForType(2));
        assertEquals(Environment.MEDIA_REMOVED, ExternalStorage.getState());
        // checkRemovable is expected to be true when the saved type's storage reads as removed.
        assertTrue(ExternalStorage.checkRemovable());
        assertEquals(app.getExternalFilesDir(null), ExternalStorage.getStorageDirectory());
    }
}
