/*
 * Checks the texture life cycle against a GL11 that records its calls. A texture requested from
 * the renderer waits for the next frame to upload it, then tells its callback; release deletes its
 * GL name. setUp creates and sizes the surface before each test, so loads are queued against a
 * live renderer. The text and image tests call TextureUtil, CompositeTexture and ImageUtil
 * directly to check sizes padded up to powers of two, with the used fraction kept in scaleX and
 * scaleY.
 */
package jp.co.welrirel.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.graphics.image.ImageUtil;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.texture.CompositeTexture;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.TextStyle;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.texture.TextureCallback;
import jp.co.welrirel.texture.TextureSize;
import jp.co.welrirel.texture.TextureUtil;

/** Jobs 3 and 4: textures loaded, uploaded and released by the renderer; text textures. */
@RunWith(RobolectricTestRunner.class)
public class TextureJobsTest {

    private final RecordingGL recorder = new RecordingGL();
    private final GL11 gl = RecordingGL.create(recorder);
    /**
     * Callback events in the order they fired, as "name ready" or "name error".
     */
    private final List<String> events = new ArrayList<String>();
    private Renderer renderer;

    @Before
    public void setUp() {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        renderer = new Renderer(view);
        view.setRenderer(renderer);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    private TextureCallback callback(final String name) {
        return new TextureCallback() {
            @Override
            public void onReady() {
                events.add(name + " ready");
            }

            @Override
            public void onError() {
                events.add(name + " error");
            }
        };
    }

    @Test
    public void loadedTextureUploadsOnNextFrameAndReleaseDeletesIt() {
        Texture icon = renderer.loadTexture(android.R.drawable.ic_menu_add, true);
        icon.setCallback(callback("icon"));
        assertEquals(Texture.STATE_PENDING, icon.getState());

        // The frame uploads the queued texture; only then is it loaded and its callback told it is
        // ready.
        renderer.onDrawFrame(gl);
        assertTrue(icon.isLoaded());
        assertEquals(List.of("icon ready"), events);
        // scaleX is the used fraction of the padded width, so it lies in (0, 1].
        assertTrue(icon.width > 0 && icon.scaleX > 0f && icon.scaleX <= 1f);
        // The first bind goes to the texture's own GL name, and bind returns true for a loaded
        // texture.
        assertEquals(icon.textureId, recorder.calls("glBindTexture").get(0).i(1));
        assertTrue(renderer.bind(icon));

        // The name is saved before release so it can be compared with the deleted one.
        int name = icon.textureId;
        icon.release();
        assertEquals(Texture.STATE_NONE, icon.getState());
        List<RecordingGL.Call> deletes = recorder.calls("glDeleteTextures");
        assertEquals(1, deletes.size());
        // Argument 1 of glDeleteTextures is the array of names; its first entry must be the saved
        // name.
        assertEquals(name, ((int[]) deletes.get(0).args[1])[0]);
        assertTrue(icon.deleted);
    }

    @Test
    public void textureWithoutBitmapEndsInErrorAndTellsCallback() {
        // A composite of zero size renders no bitmap.
        Texture empty = new CompositeTexture(new Facet[] {new Facet("x")}, new TextureSize());
        empty.setCallback(callback("empty"));
        // enqueue and flush handle the texture without a frame; with no bitmap, no GL name is
        // generated and the callback hears an error.
        renderer.enqueue(empty);
        renderer.flush();
        assertEquals(Texture.STATE_ERROR, empty.getState());
        assertTrue(empty.hasError);
        assertEquals(List.of("empty error"), events);
        assertTrue(recorder.calls("glGenTextures").isEmpty());
    }

    @Test
    public void textFacetIsPaddedToPowerOfTwoWithItsUsedFraction() {
        TextStyle style = new TextStyle(20f, 300, 40);
        Facet title = new Facet("Desk title", style);
        TextureUtil util = new TextureUtil();
        assertTrue(util.prepareBitmap(title));
        // SIZE_FIXED: maxWidth plus padding wide, maxHeight high, then padded to 512 x 64.
        assertEquals(305, title.width);
        // The height stays at maxHeight 40, the next power of two being 64.
        assertEquals(40, title.height);
        assertEquals(512, title.bitmap.getWidth());
        assertEquals(64, title.bitmap.getHeight());
        // 305 / 512 ≈ 0.596 and 40 / 64 = 0.625 are the fractions of the bitmap that the text
        // fills.
        assertEquals(305f / 512f, title.scaleX, 1e-6f);
        assertEquals(40f / 64f, title.scaleY, 1e-6f);

        TextureSize size = new TextureSize();
        size.width = 128;
        size.height = 64;
        // Two facets are stacked into one composite of the set size 128 × 64, and the result keeps
        // the width of 128.
        Bitmap stacked = new CompositeTexture(new Facet[] {title, new Facet("2nd", style)}, size).renderBitmap();
        assertNotNull(stacked);
        assertEquals(128, stacked.getWidth());
    }

    @Test
    public void imageLimitKeepsAspectAndPowerOfTwoRoundsUp() {
        Bitmap large = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
        // 2048 × 1024 with a limit of 1024: the longer side becomes 1024 and the other halves to
        // 512.
        Bitmap limited = ImageUtil.limitSize(large, 1024);
        assertEquals(1024, limited.getWidth());
        assertEquals(512, limited.getHeight());
        // 300 rounds up to 512, 256 is already a power of two and stays, and 0 does not count as a
        // power of two.
        assertEquals(512, ImageUtil.nextPowerOfTwo(300));
        assertEquals(256, ImageUtil.nextPowerOfTwo(256));
        assertFalse(ImageUtil.isPowerOfTwo(0));
    }
}
