/*
 * Writes a temporary file through TempFileDescriptor, then reads it back through the descriptor
 * that openZeroDevice gives for its masked number. It also checks seek, dupDescriptor and close. A
 * second test checks that opening in a folder that does not exist fails with
 * FileNotFoundException.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: temporary files for decoded media, kept by the libUL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TempFileDescriptorTest {

    @Test
    public void aTempFileIsWrittenAndReadThroughAnotherDescriptor() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        TempFileDescriptor temp = new TempFileDescriptor();
        FileDescriptor fd = temp.open(dir);
        new FileOutputStream(fd).write("decoded sound".getBytes("UTF-8"));
        assertEquals(0, temp.seek(0, TempFileDescriptor.WHENCE_START));
        // seek returns the new position, so seeking to the end gives 13, the byte length of
        // "decoded sound".
        assertEquals(13, temp.seek(0, TempFileDescriptor.WHENCE_END));

        // the masked number is what UlProvider puts into its URIs
        int masked = temp.getOffset();
        ParcelFileDescriptor zero = TempFileDescriptor.openZeroDevice(masked);
        byte[] buf = new byte[32];
        // This descriptor reads from offset 0 even though the file was just seeked to its end.
        int n = new FileInputStream(zero.getFileDescriptor()).read(buf);
        assertEquals("decoded sound", new String(buf, 0, n, "UTF-8"));

        assertEquals(0, TempFileDescriptor.dupDescriptor(masked, true));
        // The first dupDescriptor with this number gives 0 and a second one gives -1.
        assertEquals(-1, TempFileDescriptor.dupDescriptor(masked, true));
        temp.close(true);
        assertTrue(temp.isClosed());
        try {
            // After close, seek throws FileNotFoundException.
            temp.seek(0, TempFileDescriptor.WHENCE_START);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aFolderThatCannotHoldTheFileFails() {
        try {
            new TempFileDescriptor().open("/nonexistent-folder");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
