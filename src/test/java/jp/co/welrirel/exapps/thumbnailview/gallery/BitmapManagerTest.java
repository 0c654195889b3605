/*
 * Checks that cancelling decoding for one thread before it starts makes
 * BitmapDecoder.decodeSampledBitmap return null on that thread, while the same call with the same
 * bytes on the test thread still gives a bitmap.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * ImageLoader.shutdown cancels the loader thread's decoding: after that the thread decodes
 * nothing, while other threads still decode.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

    @Test
    public void cancelledThreadDecodesNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 40x30 bitmap as PNG so the decoder gets real image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] data = out.toByteArray();
        // A one-element array lets the anonymous Runnable pass its result back, because captured
        // locals must be final.
        final Bitmap[] result = new Bitmap[1];
        Thread loader = new Thread(new Runnable() {
            public void run() {
                result[0] = BitmapDecoder.decodeSampledBitmap(300, 300 * 300, data, null);
            }
        });
        // The cancellation is set before start, so it is in force when run begins; the join then
        // makes result[0] visible here.
        BitmapManager.instance().cancelThreadDecoding(loader);
        loader.start();
        loader.join();

        assertNull(result[0]);
        assertNotNull(BitmapDecoder.decodeSampledBitmap(300, 300 * 300, data, null));
    }
}
