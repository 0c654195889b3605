/*
 * Exercises DrawCanvasJSInterface with a Robolectric WebView and a stub listener whose readFile
 * serves one file's bytes. A 6×4 PNG decoded under id "a" must end with onImageLoaded("a",0)
 * loaded into the WebView, and that id's width and height must become readable. A path with no
 * file gives code -2, and an unknown id reads width -1. Results arrive asynchronously, so the
 * tests poll the main looper with short sleeps. A reflection check also requires the page-facing
 * methods to carry @JavascriptInterface.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the page's JavaCanvasManager decodes an image and answers javascript:onImageLoaded. */
@RunWith(RobolectricTestRunner.class)
public class DrawCanvasJSInterfaceTest {

    @Test
    public void aDecodedImageIsReportedToThePageAndSized() throws Exception {
        final WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // A solid 6×4 bitmap compressed to PNG is the image data served for page/a.png; PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] data = png.toByteArray();

        DrawCanvasJSInterface canvas = canvasOf(webView, "page/a.png", data);

        // The id, path and expected size (6, 4) are passed as the page would pass them; the final
        // flag is false.
        canvas.decodeImage("a", "page/a.png", 6, 4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times at 20 ms, about 2 s, until the success URL is the last one loaded;
        // if it never is, the assertion below reports the last URL actually seen.
        for (int i = 0; i < 100 && !("javascript:onImageLoaded(\"a\",0)".equals(shadowOf(webView).getLastLoadedUrl())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:onImageLoaded(\"a\",0)", shadowOf(webView).getLastLoadedUrl());
        assertEquals(6, canvas.getImageWidth("a"));
        assertEquals(4, canvas.getImageHeight("a"));
        // An id that was never decoded reads -1 for its width.
        assertEquals(-1, canvas.getImageWidth("missing"));
    }

    @Test
    public void anImageWhoseFileIsMissingIsReportedToThePageAsFailed() throws Exception {
        final WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The stub serves only page/a.png, and the test then asks for page/missing.png, so
        // readFile returns null.
        DrawCanvasJSInterface canvas = canvasOf(webView, "page/a.png", new byte[0]);
        canvas.decodeImage("b", "page/missing.png", 6, 4, false);
        // Polls up to 50 times at 20 ms, about 1 s, until any URL is loaded; the first report must
        // already be the failure.
        for (int i = 0; i < 50 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:onImageLoaded(\"b\",-2)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePageCanSeeTheCanvasMethods() throws Exception {
        // without the annotation a page script sees none of them on API 17 and later
        assertTrue(DrawCanvasJSInterface.class.getMethod("decodeImage", String.class, String.class, int.class, int.class, boolean.class)
                .isAnnotationPresent(JavascriptInterface.class));
        assertTrue(DrawCanvasJSInterface.class.getMethod("drawImage", String.class, int.class, int.class)
                .isAnnotationPresent(JavascriptInterface.class));
    }

    /** A canvas whose page is shown in webView and whose package holds data as file, and no other file. */
    private static DrawCanvasJSInterface canvasOf(final WebView webView, final String file, final byte[] data) {
        // Only getWebView and readFile do anything in this listener; getCanvas gives null and
        // isDrawing false, so nothing here draws.
        DrawCanvasJSInterface canvas = new DrawCanvasJSInterface();
        canvas.initialize(new DrawCanvasEventListener() {
            public void flush() {}
            public void setUpdating(boolean flag) {}
            public boolean isDrawing() { return false; }
            public void clearRect(Rect rect, int color) {}
            public Canvas getCanvas() { return null; }
            public WebView getWebView() { return webView; }
            public void onDrawCompleted() {}
            // Only an exact path match returns data; any other path gives null, as a missing file
            // would.
            public byte[] readFile(String path) { return file.equals(path) ? data : null; }
        });
        return canvas;
    }
}
