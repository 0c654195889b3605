/*
 * Serves a font list and its MD5 file from a LoopbackServer and calls downloadFontList twice,
 * first with a checksum that differs from the list and then with the real one. After each call the
 * test checks for fontlist.xml in the app's files directory. The host property is set by hand from
 * the server's base URL, and tearDown clears it whether or not the server started.
 */
package jp.co.welrirel.bsfw.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.stub.server.LoopbackServer;

/** Job 12: the font list is fetched from the server host and kept only when its MD5 matches. */
@RunWith(RobolectricTestRunner.class)
public class FontListUpdateTest {

    private LoopbackServer server;

    @After
    public void tearDown() {
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fontListIsStoredWhenItsChecksumMatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LoopbackServer().start();
        System.setProperty(LoopbackServer.HOST_PROPERTY, server.httpBaseUrl().substring("http://".length()));
        byte[] list = "<resources><string-array name=\"font_model_alias\"><item>*:a,Serif</item></string-array></resources>"
                .getBytes("UTF-8");
        // MD5 as 32 lowercase hex digits, zero-padded on the left; signum 1 makes BigInteger read
        // the digest as positive even when its top bit is set.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(list)));
        server.put("/common/fontlist/fontlist.xml", "text/xml", list);
        server.put("/common/fontlist/fontlist.xml.md5sum", "text/plain", "0".repeat(32).getBytes("UTF-8"));

        File stored = new File(app.getFilesDir(), "fontlist.xml");
        BookViewSetting setting = new BookViewSetting(app);
        // a checksum that does not match keeps no list
        setting.downloadFontList();
        assertFalse(stored.exists());

        // Replacing the md5sum file lets the same instance try again, and this second call must
        // store the list byte for byte.
        server.put("/common/fontlist/fontlist.xml.md5sum", "text/plain", md5.getBytes("UTF-8"));
        setting.downloadFontList();
        assertTrue(stored.exists());
        assertEquals(new String(list, "UTF-8"), new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }
}
