package jp.co.welrirel.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.effect.ImageWidget;

/** The rule that every name of a hook reaches the one a sprite overrides. */
@RunWith(RobolectricTestRunner.class)
public class SpriteHookTest {

    /** Overrides one name, as CircularMenu does. */
    static class Menu extends SpriteSettings {
        Menu(Context context) {
            super(context, null, null);
        }

        @Override
        public void addToRenderList(Renderer r, RenderList list) {
            list.sprites.add("menu");
        }
    }

    /** Overrides another name and calls super, as TabGroupPart does. */
    static class Part extends Menu {
        Part(Context context) {
            super(context);
        }

        @Override
        public void onPrepareRender(Renderer r, RenderList list) {
            list.backgrounds.add("part");
            super.onPrepareRender(r, list);
        }
    }

    @Test
    public void callsReachTheMostDerivedNameAndSuperPassesUp() {
        Context context = RuntimeEnvironment.getApplication();
        Renderer renderer = new Renderer(new GLSurfaceView(context));
        RenderList list = new RenderList();

        // The renderer calls register; the part's onPrepareRender runs, its super call the menu's.
        new Part(context).register(renderer, list);
        assertEquals(Arrays.asList("part"), list.backgrounds);
        assertEquals(Arrays.asList("menu"), list.sprites);

        // A widget asked under another name (as OverlayView asks its widgets) registers itself.
        ImageWidget widget = new ImageWidget(context, renderer, null);
        widget.registerRender(renderer, list);
        assertTrue(list.drawList.contains(widget) && list.touchList.contains(widget));

        // Hooks nobody overrides fall back to their defaults.
        assertFalse(new Menu(context).update(renderer, 0.1f));
        assertTrue(new Menu(context).hitTest(5, 5));
    }
}
