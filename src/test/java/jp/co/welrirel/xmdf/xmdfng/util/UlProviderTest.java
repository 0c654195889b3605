/*
 * Writes a temporary file through TempFileDescriptor and opens it again by URI through the
 * application's ContentResolver, using the masked number from getOffset as the last path segment.
 * A URI without that segment must be refused with FileNotFoundException.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: a decoded temp file is opened by the player through content://…ulcp/xmdfulid/<masked id>. */
@RunWith(RobolectricTestRunner.class)
public class UlProviderTest {

    @Test
    public void theMaskedIdInTheUriOpensTheDecodedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TempFileDescriptor temp = new TempFileDescriptor();
        FileDescriptor fd = temp.open(context.getCacheDir().getPath());
        new FileOutputStream(fd).write("RIFF sound data".getBytes("UTF-8"));

        // The segment after ULID_URI is getOffset's masked number.
        Uri uri = Uri.parse(UlidUri.ULID_URI + "/" + temp.getOffset());
        AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        byte[] buf = new byte[64];
        int n = new FileInputStream(afd.getFileDescriptor()).read(buf);
        // Reading from the start gives the 15 bytes written through the first descriptor.
        assertEquals("RIFF sound data", new String(buf, 0, n, "UTF-8"));
        // The temp file is closed only after the read through the provider is done.
        temp.close(false);
    }

    @Test
    public void aUriWithoutAnIdIsRefused() throws Exception {
        try {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .openAssetFileDescriptor(UlidUri.ULID_URI, "r");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
