/*
 * Draws the table's cards each frame from the model's content range, reading its first and last
 * index under a lock on the range so both come from the same state. Positions stay in layout units
 * and are scaled to world units only while drawing. prepare stores the pressed and highlighted
 * card for the next draw, update eases the hover card's highlight toward the drag state, and
 * releaseItems drops card textures and clears both indices.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.table.TableDrawer;
import jp.co.welrirel.exapps.deskapp.table.TableItem;
import jp.co.welrirel.exapps.deskapp.table.TableModel;
import jp.co.welrirel.exapps.deskapp.table.TableSprite;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.texture.Texture;

/**
 * Draws the card table of the desk's third tab: every card of the model's content range as a
 * textured quad at its grid position, the floating (hover) card on top, an optional mirrored
 * reflection under each card, and a tint for the pressed and highlighted cards.
 */
public class CardStackRenderer extends TableDrawer {

    /** Alpha of a card's reflection relative to the card. */
    private static final float REFLECTION_ALPHA = 0.3f;

    /** Brightness added to the highlighted and pressed cards. */
    private static final float HIGHLIGHT_TINT = 0.25f;

    private final Context context;
    private final Camera2 camera;
    private final DeskResources resources;
    private final DeskAppItem controller;
    private final DeskTableLayout layout;
    private final TableModel model;
    private final TableEye eye;

    /** Wobble factor from DeskTableSprite (0..0.5), turns the cards about Y while the tab turns. */
    public float progress = 0.0f;

    private boolean reflectionEnabled = false;
    private boolean highlight = false;
    private boolean dragHighlight = false;
    /**
     * Eases between 0 and 1 toward the drag state and scales the hover card's tint.
     */
    private float highlightAlpha = 0.0f;

    /**
     * -1 means no card is pressed; pressProgress scales that card's extra brightness.
     */
    private int pressedIndex = -1;
    private float pressProgress = 0.0f;
    private int highlightedIndex = -1;

    /**
     * Card size in whole pixels, handed to each card when it builds its texture.
     */
    private final Point2 cardSize = new Point2();
    /**
     * Scratch point reused by layout for every card, so none is allocated per card.
     */
    private final Point3 position = new Point3();

    public CardStackRenderer(Context context, Camera2 camera, DeskResources resources, DeskAppItem controller,
            DeskTableLayout layout, TableModel model, TableEye eye) {
        this.context = context;
        this.camera = camera;
        this.resources = resources;
        this.controller = controller;
        this.layout = layout;
        this.model = model;
        this.eye = eye;
    }

    public void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
    }

    public void setHighlight(boolean enabled) {
        highlight = enabled;
    }

    public void setDragHighlight(boolean enabled) {
        dragHighlight = enabled;
    }

    /**
     * Lets go of the cards' textures; the cards load them again when drawn next.
     */
    public void releaseItems() {
        Range range = model.getContentRange();
        int first;
        int last;
        synchronized (range) {
            first = range.getFirst();
            last = range.getLast();
        }
        // A negative first index means nothing to visit: with first -1 the loop stops at once.
        for (int i = first; i >= 0 && i <= last; i++) {
            TableItem item = model.getItem(i);
            if (item instanceof DeskTableItem) {
                ((DeskTableItem) item).detach(null);
            }
        }
        pressedIndex = -1;
        highlightedIndex = -1;
    }

    @Override
    public boolean update(float deltaTime) {
        float target = dragHighlight ? 1.0f : 0.0f;
        float before = highlightAlpha;
        // The step is four times the frame time, so the ease follows elapsed time rather than
        // frame count; true is returned only when the value moved, telling the caller to draw
        // again.
        highlightAlpha = MotionUtils.approachWithSpeed(highlightAlpha, target, deltaTime * 4.0f);
        return before != highlightAlpha;
    }

    @Override
    public void prepare(TableSprite sprite, TableModel tableModel, float screenTop, int pressed, float press,
            int highlighted) {
        pressedIndex = pressed;
        pressProgress = press;
        // With highlight off the index is -1, which no card index matches.
        highlightedIndex = highlight ? highlighted : -1;
    }

    /**
     * Places every card of the content range at its grid cell.
     */
    @Override
    public void layout(TableSprite sprite, TableModel tableModel, int maxHori, int maxVer, boolean anime,
            int duration) {
        Range range = tableModel.getContentRange();
        int first;
        int last;
        synchronized (range) {
            first = range.getFirst();
            last = range.getLast();
        }
        // Items are placed at once in layout units; drawCard converts them to world units.
        for (int i = first; i >= 0 && i <= last; i++) {
            TableItem item = tableModel.getItem(i);
            if (item != null) {
                layout.getItemPosition(i, position);
                item.getPosition().set(position.x, position.y, position.z);
            }
        }
    }

    /**
     * @return true once the drag highlight has settled
     */
    @Override
    public boolean animate(float time) {
        // True once highlightAlpha equals the current target, 1 while dragging and 0 otherwise.
        return highlightAlpha == (dragHighlight ? 1.0f : 0.0f);
    }

    @Override
    public void draw(Renderer renderer, GL11 gl, float blend, float alpha, int mode, BasicItem hover,
            LayerProperties layer, float pressTime, float fadeTime, DeskAppItem item) {
        QuadMesh mesh = DeskResources.unitSprite;
        if (mesh == null) {
            return;
        }
        // Rounded to whole pixels, e.g. 120.6 by 80.4 becomes 121 by 80.
        cardSize.x = Math.round(layout.getWidth());
        cardSize.y = Math.round(layout.getHeight());
        Range range = model.getContentRange();
        int first;
        int last;
        synchronized (range) {
            first = range.getFirst();
            last = range.getLast();
        }
        // The mesh is bound once for all cards and unbound after the hover card.
        mesh.bind(gl);
        for (int i = first; i >= 0 && i <= last; i++) {
            TableItem card = model.getItem(i);
            // The hover card is skipped here and drawn last, so it lies above the others.
            if (card instanceof DeskTableItem && card != hover) {
                float tint = 0.0f;
                if (i == highlightedIndex) {
                    tint += HIGHLIGHT_TINT;
                }
                // Tints add up: a highlighted card pressed halfway gets 0.25 + 0.125 = 0.375.
                if (i == pressedIndex) {
                    tint += HIGHLIGHT_TINT * pressProgress;
                }
                drawCard(renderer, gl, (DeskTableItem) card, alpha, tint);
            }
        }
        if (hover instanceof DeskTableItem) {
            // The hover card's tint follows the eased drag highlight, from 0 up to 0.25.
            drawCard(renderer, gl, (DeskTableItem) hover, alpha, HIGHLIGHT_TINT * highlightAlpha);
        }
        mesh.unbind(gl);
    }

    private void drawCard(Renderer renderer, GL11 gl, DeskTableItem card, float alpha, float tint) {
        // Hidden cards and cards without data are not drawn.
        if (!card.isVisible() || card.dataItem == null) {
            return;
        }
        Texture texture = card.createAnimation(context, cardSize);
        Point3 p = card.getPosition();
        float width = camera.scaleToWorld(layout.getWidth());
        float height = camera.scaleToWorld(layout.getHeight());
        float a = alpha * card.getColor().alpha;

        gl.glPushMatrix();
        gl.glTranslatef(camera.scaleToWorld(p.x), camera.scaleToWorld(p.y), camera.scaleToWorld(p.z));
        // Turns the card about Y by progress × 90 degrees; at the top wobble of 0.5 that is 45°.
        gl.glRotatef(progress * 90.0f, 0.0f, 1.0f, 0.0f);
        // Scales the unit quad to the card's world size, so later translations are in card units.
        gl.glScalef(width, height, 1.0f);
        // Colour is premultiplied by alpha and brightened by the tint; glColor4f clamps, so tint
        // 0.25 at alpha 1 stays 1.0, while at alpha 0.8 it lifts 0.8 to 1.0.
        gl.glColor4f((1.0f + tint) * a, (1.0f + tint) * a,
                (1.0f + tint) * a, a);
        // With no texture the quad is drawn with whichever texture is already bound.
        if (texture != null) {
            renderer.bindTexture(texture);
        }
        QuadMesh.draw(gl, 0.0f);
        if (reflectionEnabled) {
            // The mirror image hangs below the card, upside down and faint.
            gl.glTranslatef(0.0f, -1.0f, 0.0f);
            gl.glScalef(1.0f, -1.0f, 1.0f);
            // The reflection uses 0.3 of the card's opacity in every channel, e.g. opacity 1 gives
            // 0.3.
            gl.glColor4f(a * REFLECTION_ALPHA, a * REFLECTION_ALPHA, a * REFLECTION_ALPHA, a * REFLECTION_ALPHA);
            QuadMesh.draw(gl, 0.0f);
        }
        // Restores the matrix so each card's transforms stay local to it.
        gl.glPopMatrix();
    }
}
