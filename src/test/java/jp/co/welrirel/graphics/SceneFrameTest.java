/*
 * Runs Renderer's surface and frame callbacks by hand with a GL11 that records every call, then
 * checks the recorded draws and the renderer's touch handling for overlay widgets. Widgets are
 * added with addPart before startSurface creates the surface and sizes it to 480 × 800. Each
 * onDrawFrame then draws the active parts. The tests read position, size and alpha from the
 * recorded glDrawTexfOES and glColor4f calls. They send MotionEvents to onTouchEvent, whose return
 * value tells whether a widget took the touch. The fade test moves the clock between frames with
 * SystemClock.sleep.
 */
package jp.co.welrirel.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.animation.CosineTween;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.ui.effect.ButtonWidget;
import jp.co.welrirel.ui.effect.ImageWidget;
import jp.co.welrirel.ui.effect.TextLabel;

/**
 * Jobs 1, 2 and 8: the renderer's frame loop over overlay widgets, and touches reaching them.
 * The test plays GLSurfaceView's part with the recording GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneFrameTest {

    /**
     * Platform drawables serve as the button's normal and pressed frames.
     */
    private static final int IMAGE = android.R.drawable.ic_menu_add;
    private static final int PRESSED = android.R.drawable.ic_menu_delete;

    /**
     * recorder collects every call made on gl; calls(name) filters them by GL method name.
     */
    private final RecordingGL recorder = new RecordingGL();
    private final GL11 gl = RecordingGL.create(recorder);
    private Context context;
    private Renderer renderer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GLSurfaceView view = new GLSurfaceView(context);
        renderer = new Renderer(view);
        view.setRenderer(renderer);
    }

    private void startSurface() {
        renderer.onSurfaceCreated(gl, null);
        // The viewport is 480 × 800; draws flip screen y against this height of 800.
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    private ButtonWidget button(Runnable click) {
        ButtonWidget button = new ButtonWidget(context, renderer, null);
        button.setFrames(IMAGE, PRESSED);
        button.setSize(100, 50);
        // The button covers x 20 to 120 and y 30 to 80 in screen coordinates.
        button.setPosition(20, 30);
        button.setOnClickListener(click);
        renderer.addPart(button);
        return button;
    }

    @Test
    public void frameDrawsEachRegisteredWidgetAtItsScreenRectangle() {
        button(null);
        ImageWidget image = new ImageWidget(context, renderer, null);
        image.setTextureIndex(android.R.drawable.ic_menu_edit);
        image.setSize(64, 64);
        image.setPosition(200, 700);
        renderer.addPart(image);
        TextLabel label = new TextLabel(context, renderer, null);
        label.setText("Desk");
        label.setPosition(0, 100);
        renderer.addPart(label);

        startSurface();
        assertTrue(renderer.isReady());
        renderer.onDrawFrame(gl);

        List<RecordingGL.Call> draws = recorder.calls("glDrawTexfOES");
        // One glDrawTexfOES per widget, in the order the widgets were added: button, image, label.
        assertEquals(3, draws.size());
        // Screen y runs down from the top, GL window y up from the bottom: 800 - 30 - 50 = 720.
        assertDraw(draws.get(0), 20, 720, 100, 50);
        // The image's GL y is 800 - 700 - 64 = 36.
        assertDraw(draws.get(1), 200, 36, 64, 64);
        RecordingGL.Call text = draws.get(2);
        assertEquals(3f, text.f(0), 0f);
        assertTrue("text texture has a size", text.f(3) > 0 && text.f(4) > 0);
        // Two drawable images and one text texture were uploaded under distinct names.
        assertEquals(3, recorder.calls("glGenTextures").size());
    }

    @Test
    public void touchDownAndUpOnButtonRunsItsClickAction() {
        final AtomicInteger clicks = new AtomicInteger();
        button(new Runnable() {
            @Override
            public void run() {
                clicks.incrementAndGet();
            }
        });
        startSurface();
        renderer.onDrawFrame(gl);

        long t = SystemClock.uptimeMillis();
        // (40, 40) lies inside the button's rectangle, so the renderer reports the down as
        // handled.
        assertTrue(renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0)));
        // Released just outside the bounds but within the button's touch slop.
        assertTrue(renderer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 121, 40, 0)));
        // The click ran once, on the up that followed a down on the same button.
        assertEquals(1, clicks.get());

        // A touch that misses the button reaches nobody.
        assertFalse(renderer.onTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_DOWN, 400, 600, 0)));
        assertEquals(1, clicks.get());
    }

    @Test
    public void inactiveWidgetIsNeitherDrawnNorTouchedWhileAnInvisibleOneStillDraws() {
        ButtonWidget button = button(null);
        // An inactive widget is skipped for drawing and for hit testing alike.
        button.setActive(false);
        startSurface();
        renderer.onDrawFrame(gl);
        assertTrue(recorder.calls("glDrawTexfOES").isEmpty());
        long t = SystemClock.uptimeMillis();
        assertFalse(renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0)));

        button.setActive(true);
        button.setVisible(false);
        renderer.onDrawFrame(gl);
        // The recorder wasn't cleared, but the first frame drew nothing, so this one draw belongs
        // to the invisible but active button.
        assertEquals(1, recorder.calls("glDrawTexfOES").size());
    }

    @Test
    public void buttonFadeScalesItsAlphaAndAFadedButtonTakesNoTouch() {
        ButtonWidget button = button(null);
        CosineTween fade = new CosineTween(1f);
        button.setFadeAnimator(fade);
        startSurface();
        renderer.onDrawFrame(gl);
        // Fade to 0 over half a second, starting now.
        fade.start(0f, 0.5f, renderer.getFrameTime());
        // The clear leaves only this frame's calls, so colorAtDraw reads the alpha 250 ms into the
        // 500 ms fade.
        SystemClock.sleep(250);
        recorder.clear();
        renderer.onDrawFrame(gl);
        float alpha = colorAtDraw();
        assertTrue("half-way alpha " + alpha, alpha > 0.1f && alpha < 0.9f);

        // 550 ms in all is past the 0.5 s fade, so the alpha has reached 0.
        SystemClock.sleep(300);
        renderer.onDrawFrame(gl);
        // Faded out, the button is invisible: it takes no touch any more.
        long t = SystemClock.uptimeMillis();
        assertFalse(renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0)));
    }

    /** The alpha of the last colour set before the first textured draw. */
    private float colorAtDraw() {
        // Stays -1 if no glColor4f comes before the first textured draw; with one button, that
        // first draw is the button's.
        float alpha = -1f;
        for (RecordingGL.Call call : recorder.calls()) {
            if (call.name.equals("glColor4f")) {
                alpha = call.f(3);
            } else if (call.name.equals("glDrawTexfOES")) {
                break;
            }
        }
        return alpha;
    }

    /**
     * glDrawTexfOES takes x, y, z, width and height; argument 2, the depth, is not compared.
     */
    private static void assertDraw(RecordingGL.Call call, float x, float y, float w, float h) {
        assertEquals(x, call.f(0), 0f);
        assertEquals(y, call.f(1), 0f);
        assertEquals(w, call.f(3), 0f);
        assertEquals(h, call.f(4), 0f);
    }
}
