/*
 * Builds small zip packages in the app's files folder, opens each one in a BvaSession, registers
 * that session as XmdfFileProvider's static connector, and asks the provider for entries by
 * content URI. kjroot.html must come back with a viewport meta tag inserted after its head tag,
 * unless html2.settings in the package says viewport = true. Other entries must come back
 * unchanged. A missing entry, or no registered session, must give null. Exceptions given to the
 * handler are collected so that a test can require that none were reported.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: a WebView request for a package file goes to XmdfFileProvider.openAssetFile, which reads
 * the entry through the session that BaseWebView registered and hands it back as a memory file.
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfFileProviderTest {

    private Application app;
    /**
     * Filled by the handler below; the first test asserts it stays empty.
     */
    private final List<Exception> reported = new ArrayList<Exception>();
    private final ExceptionHandler handler = new ExceptionHandler() {
        @Override
        public void handle(Exception e) {
            reported.add(e);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The connector is static, so freeing it here keeps one test's session out of the next
        // test.
        XmdfFileProvider.freeContentManagerConnector();
    }

    /**
     * Each pair is an entry name and its UTF-8 text; an existing file of the same name is
     * overwritten.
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

    private XmdfFileProvider providerFor(File pkg) {
        BvaSession session = new BvaSession(app.getContentResolver());
        // A return value of 0 means the session opened the package; any other value fails the test
        // here.
        assertEquals(0, session.open(pkg.getPath(), 1));
        // The connector must be set before the provider serves anything; without it, openAssetFile
        // returns null, as the last test shows.
        XmdfFileProvider.setContentManagerConnector(session, handler);
        // The authority passed here must match the one the provider is registered under for the
        // setup to attach it.
        return Robolectric.setupContentProvider(XmdfFileProvider.class, "jp.co.welrirel.xmdffileprovider");
    }

    private static String read(AssetFileDescriptor afd) throws Exception {
        InputStream in = new FileInputStream(afd.getFileDescriptor());
        // The buffer is sized from the descriptor's length, so a wrong length shows up as
        // truncated or short text.
        byte[] data = new byte[(int) afd.getLength()];
        int n = 0;
        while (n < data.length) {
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or -1 signals the end; only the bytes read are decoded.
            int r = in.read(data, n, data.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return new String(data, 0, n, "UTF-8");
    }

    private static Uri uri(File pkg, String entry) {
        // The URI is the provider prefix, then the package's file path, then "/" and the entry
        // name, e.g. prefix + "<files>/book.zip" + "/kjroot.html".
        return Uri.parse(XmdfFileProvider.PROVIDER_CONTENT_STRING + pkg.getPath() + "/" + entry);
    }

    @Test
    public void anHtmlPageOfThePackageIsServedWithTheViewportMeta() throws Exception {
        File pkg = zip("book.zip", new String[][] {
                {"kjroot.html", "<html><head><title>t</title></head><body>p1</body></html>"},
                {"img/a.png", "PNGDATA"}});
        XmdfFileProvider provider = providerFor(pkg);

        AssetFileDescriptor page = provider.openAssetFile(uri(pkg, "kjroot.html"), "r");
        String html = read(page);
        // The page is passed as the assertion message, so a failure prints what was served.
        assertTrue(html, html.startsWith("<html><head>\n<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\">"));
        assertTrue(html.endsWith("<body>p1</body></html>"));
        // The reported length must equal the UTF-8 size of the altered page, so that the inserted
        // meta tag is counted in it.
        assertEquals(html.getBytes("UTF-8").length, page.getLength());

        // Other entries are served as they are.
        assertEquals("PNGDATA", read(provider.openAssetFile(uri(pkg, "img/a.png"), "r")));
        assertTrue(reported.isEmpty());
    }

    @Test
    public void viewportTrueInTheHtmlSettingsLeavesThePageUnchanged() throws Exception {
        File pkg = zip("vp.zip", new String[][] {
                {"kjroot.html", "<html><head></head></html>"},
                {"html2.settings", "zoom = false\nviewport = true\n"}});
        XmdfFileProvider provider = providerFor(pkg);

        // With viewport = true in the settings, no meta tag is added and the page is
        // byte-identical.
        assertEquals("<html><head></head></html>", read(provider.openAssetFile(uri(pkg, "kjroot.html"), "r")));
    }

    @Test
    public void aMissingEntryOrNoSessionGivesNoDescriptor() throws Exception {
        File pkg = zip("small.zip", new String[][] {{"a.txt", "x"}});
        XmdfFileProvider provider = providerFor(pkg);
        assertNull(provider.openAssetFile(uri(pkg, "missing.html"), "r"));

        // Once the connector is freed, even the present entry a.txt gives no descriptor.
        XmdfFileProvider.freeContentManagerConnector();
        assertNull(provider.openAssetFile(uri(pkg, "a.txt"), "r"));
    }
}
