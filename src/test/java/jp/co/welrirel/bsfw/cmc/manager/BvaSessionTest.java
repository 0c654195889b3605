/*
 * Builds small zip packages in the app's files directory and reads them through BvaSession, which
 * after open answers length, whole-file, chunk and listing calls, giving -1 or null for entries
 * that are not there. A file that is not a package shows its failure through getMaxSize -1 and a
 * null listing. ManagerBridge is checked for the header read from header.txt, the ADB_ENABLED
 * setting, and the licence, status, block and ID-file calls.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: package reads through BvaSession and ManagerBridge, answered by the libBVA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BvaSessionTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /**
     * Writes each {name, text} pair as a UTF-8 entry; closing the stream writes the zip's central
     * directory, without which the file would not read as a zip.
     */
    private File zip(String name, String[][] entries) throws Exception {
        File f = new File(app.getFilesDir(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (String[] e : entries) {
            out.putNextEntry(new ZipEntry(e[0]));
            out.write(e[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return f;
    }

    @Test
    public void aPlainZipPackageOpensAndItsEntriesRead() throws Exception {
        File pkg = zip("book.zip", new String[][] {
                {"kjroot.html", "<html>root</html>"},
                {"img/a.png", "PNGDATA"},
                {"img/b.png", "B"}});
        BvaSession session = new BvaSession(resolver);
        assertEquals(0, session.open(pkg.getPath(), 1));
        // A plain zip gives 0 here; the refused file in the next test gives -1.
        assertEquals(0, session.getMaxSize());
        // The root entry is 17 bytes: <html> is 6, root is 4, </html> is 7.
        assertEquals(17, session.getLength("kjroot.html"));
        DataBuffer root = session.readFile("kjroot.html");
        assertEquals("<html>root</html>", new String(root.getData(), "UTF-8"));
        // Offset 3, length 4 of PNGDATA skips P, N and G and returns DATA.
        DataBuffer part = session.readChunk("img/a.png", 3, 4);
        assertEquals(4, part.getLength());
        assertEquals("DATA", new String(part.getData(), 0, 4, "UTF-8"));
        // Names come back relative to the folder, without the img/ prefix.
        ArrayList names = session.listEntries("img");
        assertEquals(2, names.size());
        assertTrue(names.contains("a.png") && names.contains("b.png"));
        assertEquals(-1, session.getLength("missing.txt"));
        assertNull(session.readFile("missing.txt"));
    }

    @Test
    public void aFileThatIsNoPackageIsRefused() throws Exception {
        File other = new File(app.getFilesDir(), "book.kvf");
        FileOutputStream out = new FileOutputStream(other);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        BvaSession session = new BvaSession(resolver);
        // open's return is not checked; the refusal shows in the calls below.
        session.open(other.getPath(), 1);
        // BaseWebView maps -1 to 71004/90101
        assertEquals(-1, session.getMaxSize());
        assertNull(session.listEntries(""));
    }

    @Test
    public void thePackageHeaderComesFromItsHeaderText() throws Exception {
        File plain = zip("nohead.zip", new String[][] {{"a.txt", "x"}});
        // A zip without header.txt gives null.
        assertNull(ManagerBridge.listNames(plain.getPath()));
        File dict = zip("dict.zip", new String[][] {
                {"header.txt", "t\na\nb\nc\nd\ne\n8\nkvf:1.1\nx\nUTF-8\n"}});
        String[] header = ManagerBridge.listNames(dict.getPath());
        assertEquals("8", header[6]);
        assertEquals("kvf:1.1", header[7]);
        assertEquals("UTF-8", header[9]);
    }

    @Test
    public void usbDebuggingCheckReadsTheDeviceSetting() {
        // ADB enabled gives -1, disabled gives 0, and a null resolver gives -99.
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        assertEquals(-1, ManagerBridge.getAppVersion(resolver, app.getApplicationInfo()));
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
        assertEquals(0, ManagerBridge.getAppVersion(resolver, app.getApplicationInfo()));
        assertEquals(-99, ManagerBridge.getAppVersion(null, app.getApplicationInfo()));
    }

    @Test
    public void licenceSessionAndRestrictionChecksRefuse() throws Exception {
        ContextWrapper ctx = new ContextWrapper(app);
        // With a context the check returns 0; without one it returns a non-zero code.
        assertEquals(0, ManagerBridge.getAppVersionWithContext(app, resolver, app.getApplicationInfo()));
        assertTrue(ManagerBridge.getAppVersionWithContext(null, resolver, null) != 0);
        File pkg = zip("limited.zip", new String[][] {{"a.txt", "x"}});
        // A plain zip gets status -1.
        assertEquals(-1, ManagerBridge.getStatus(pkg.getPath(), 1));
        assertNull(ManagerBridge.processBlocks(1, new byte[16], new byte[16], new byte[16], ctx));
        String dir = app.getFilesDir().getAbsolutePath();
        // Before writeFile there is nothing to read, so null; after writeFile returns 0, the same
        // bytes come back.
        assertNull(ManagerBridge.readFile(dir, ctx));
        byte[] id = {1, 2, 3};
        assertEquals(0, ManagerBridge.writeFile(dir, id, ctx));
        assertArrayEquals(id, ManagerBridge.readFile(dir, ctx));
    }
}
