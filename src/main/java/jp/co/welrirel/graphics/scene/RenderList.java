package jp.co.welrirel.graphics.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The sprites of one frame, filled by the register hooks. backgrounds are drawn first, then
 * drawList; updateList is updated before drawing. Touches go to overlays, then to touchList and
 * sprites from the last entry back. Surface, key and sensor events go to every sprite listed.
 * drawables and updatables are the same lists as drawList and updateList.
 */
public class RenderList {
    public final List drawList = new ArrayList();
    public final List updateList = new ArrayList();
    public final List touchList = new ArrayList();
    public final List sprites = new ArrayList();
    public final List backgrounds = new ArrayList();
    public final List overlays = new ArrayList();
    public final List drawables = drawList;
    public final List updatables = updateList;

    public void clear() {
        drawList.clear();
        updateList.clear();
        touchList.clear();
        sprites.clear();
        backgrounds.clear();
        overlays.clear();
    }
}
