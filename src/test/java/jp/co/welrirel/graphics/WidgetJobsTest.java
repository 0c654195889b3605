/*
 * Runs the desk widgets inside renderer frames against a GL11 that records its calls. setUp sets
 * the screen to 480 × 800 and initialises ScreenLayout from the desk view attributes before any
 * widget is built. The group and carousel tests read their positions and targets from
 * ScreenLayout.getInstance(). The wallpaper test picks a wallpaper through shared preferences,
 * then reads the crop rectangle and the draw call. The group test taps the middle of the group
 * area. The carousel test draws frames 100 ms apart to watch an animated slide finish and tell its
 * listener.
 */
package jp.co.welrirel.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.ui.effect.BackgroundWidget;
import jp.co.welrirel.ui.effect.ButtonGroup;
import jp.co.welrirel.ui.effect.CarouselListener;
import jp.co.welrirel.ui.effect.CarouselWidget;
import jp.co.welrirel.ui.effect.GroupListener;
import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.DrawableIds;

/** Job 7, the wallpaper, and job 8, the desk's group and carousel widgets, in renderer frames. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private final RecordingGL recorder = new RecordingGL();
    private final GL11 gl = RecordingGL.create(recorder);
    /**
     * Listener callbacks in the order they arrive.
     */
    private final List<String> events = new ArrayList<String>();
    private Context context;
    private Renderer renderer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GLSurfaceView view = new GLSurfaceView(context);
        renderer = new Renderer(view);
        view.setRenderer(renderer);
        // As DeskGLView and DeskApp set up the layout before the widgets are made.
        ScreenLayout.setScreenSize(480, 800);
        ScreenLayout.init(context.obtainStyledAttributes(null, CodeTables.deskGLViewAttrs, 0, 0));
    }

    private void startSurface() {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    @Test
    public void chosenWallpaperIsPaddedUploadedWithCropAndDrawnFullScreen() {
        // wallpaper_index in the desk_wallpaper preferences chooses the wallpaper; commit writes
        // it before the lookup reads it, and index 2 gives wallpaper2.
        context.getSharedPreferences("desk_wallpaper", 0).edit().putInt("wallpaper_index", 2).commit();
        assertEquals(DrawableIds.wallpaper2, BackgroundWidget.getWallpaperResource(context));
        BackgroundWidget wallpaper = new BackgroundWidget(context, renderer, null);
        // Full-screen size, equal to the viewport that startSurface sets.
        wallpaper.setSize(480, 800);
        renderer.addPart(wallpaper);
        startSurface();
        renderer.onDrawFrame(gl);

        // The 300 x 200 image is cropped from its 512 x 256 texture, flipped vertically.
        RecordingGL.Call crop = null;
        // Of the glTexParameteriv calls, the last one carrying GL_TEXTURE_CROP_RECT_OES is kept.
        for (RecordingGL.Call call : recorder.calls("glTexParameteriv")) {
            if (call.i(1) == GLES11Ext.GL_TEXTURE_CROP_RECT_OES) {
                crop = call;
            }
        }
        // The crop {0, 200, 300, -200} starts at row 200 of the texture with a negative height of
        // 200, which turns the image upside down.
        assertArrayEquals(new int[] {0, 200, 300, -200}, (int[]) crop.args[2]);
        List<RecordingGL.Call> draws = recorder.calls("glDrawTexfOES");
        assertEquals(1, draws.size());
        // The depth argument is 0.9999, near the far end of the 0..1 range.
        assertEquals(0.9999f, draws.get(0).f(2), 1e-6f);
        assertEquals(480f, draws.get(0).f(3), 0f);
        assertEquals(800f, draws.get(0).f(4), 0f);

        // An index out of 0..2 falls back to the first wallpaper.
        context.getSharedPreferences("desk_wallpaper", 0).edit().putInt("wallpaper_index", 7).commit();
        assertEquals(DrawableIds.wallpaper0, BackgroundWidget.getWallpaperResource(context));
    }

    @Test
    public void tapOnGroupButtonTellsGroupListener() {
        ButtonGroup group = new ButtonGroup(context, renderer, null);
        ScreenLayout layout = ScreenLayout.getInstance();
        // The tap point is the centre of the group's area as ScreenLayout gives it; the test
        // expects the group's first button there.
        float x = layout.getGroupLeft() + layout.getGroupWidth() / 2;
        float y = layout.getGroupTop() + layout.getGroupHeight() / 2;
        group.setListener(new GroupListener() {
            @Override
            public void onSelectionChanged() {
                events.add("changed");
            }

            @Override
            public void onIndexSelected(int i) {
                events.add("index " + i);
            }
        });
        renderer.addPart(group);
        startSurface();
        renderer.onDrawFrame(gl);
        // The group draws with a single glDrawTexfOES call.
        assertEquals(1, recorder.calls("glDrawTexfOES").size());

        long t = SystemClock.uptimeMillis();
        renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 40 ms later and 2 px away still counts as a tap, and only onIndexSelected(0)
        // fires, not onSelectionChanged.
        renderer.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
        assertEquals(List.of("index 0"), events);
    }

    @Test
    public void carouselSlidesToItsTargetAndReportsTheSwitch() {
        CarouselWidget carousel = new CarouselWidget(context, renderer, null);
        carousel.setListener(new CarouselListener() {
            @Override
            public void onSwitchFinished() {
                events.add("switched");
            }

            @Override
            public void onPageChanged(int index) {
            }
        });
        // The width before any animation, kept for comparison with later frames.
        float start = carousel.getWidth();
        renderer.addPart(carousel);
        startSurface();
        renderer.onDrawFrame(gl);
        // Mode -1 is the one whose end the listener hears about; the targets come from the layout.
        carousel.animateToMode(-1, 300);
        // Five frames 100 ms apart cover 500 ms, more than the 300 ms slide; widths[1], taken at
        // 200 ms, must differ from both start and target.
        float[] widths = new float[5];
        for (int i = 0; i < 5; i++) {
            SystemClock.sleep(100);
            renderer.onDrawFrame(gl);
            widths[i] = carousel.getWidth();
        }
        float target = ScreenLayout.getInstance().getRowMargin();
        assertTrue(start != target && widths[1] != start && widths[1] != target);
        assertEquals(target, carousel.getWidth(), 0f);
        // At the end the width equals the layout's row margin and the left edge equals its row
        // height, the targets that mode -1 takes from ScreenLayout.
        assertEquals(ScreenLayout.getInstance().getRowHeight(), carousel.getLeft(), 0f);
        // onSwitchFinished was called exactly once.
        assertEquals(List.of("switched"), events);
    }
}
