/*
 * Puts one DataItem on the table as a movable item with its own texture, selection colour and tint
 * animation. The item is bound to data either at construction or later through setDataItem, which
 * marks it as appearing. The table reads needsAppear and clears the flag with prepareAppear.
 * createAnimation builds the ItemTexture for the data the first time it is asked for and builds it
 * again after the data item is flagged as changed. resetState and detach both clear the data, so
 * needsReset reports an item that is ready to be pooled. On each update the base motion and the
 * animator run, and the animated tint array is then copied into tintState.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import android.content.Context;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.texture.TextureCallback;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.layout.ItemTexture;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ItemSize;
import jp.co.welrirel.exapps.deskapp.table.TableItem;

public class DeskTableItem extends TableItem {

    private static final String TAG = "DeskTableItem";

    public DataItem dataItem;

    /**
     * Texture for the current data; it stays null until createAnimation gets a target size and a
     * data timestamp other than -1.
     */
    private ItemTexture itemController = null;

    private boolean selected = false;

    private boolean visible = false;

    private AnimationController animator;

    /**
     * RGBA values that animations write into; update copies them into tintState on every frame.
     */
    private float[] tintColors = new float[] { 1f, 1f, 1f, 1f };

    private ColorState tintState = new ColorState();

    private TextureCallback listener;

    private boolean highlighted = false;

    /**
     * Returned by reference, so callers change the size in place.
     */
    private final ItemSize size = new ItemSize();

    private final ItemSize baseSize = new ItemSize();

    private final ColorState shadowColor = new ColorState();

    /**
     * True from binding a DataItem until the table starts the item's fade-in.
     */
    private boolean appearing = true;

    private boolean dragging;

    private boolean floating;

    public DeskTableItem(DataItem data) {
        if (data == null) {
            throw new IllegalArgumentException("Cannot create a displayitem from a null DataItem.");
        }
        // The listener is built once and keeps a back-reference to this item, so it stays valid
        // when the item is rebound to other data.
        this.dataItem = data;
        listener = new DeskTableItemListener(this);
    }

    public DeskTableItem(DeskTableItem bitem) {
        this(bitem.dataItem);
        // Binds the same DataItem, then copies the base item state across.
        copyFrom(bitem);
    }

    @Override
    public void resetState() {
        super.resetState();
        selected = false;
        // This releases and drops the texture; the animation controller is only dropped a few
        // lines below, not released.
        releaseAnimator();
        dataItem = null;
        visible = false;
        animator = null;

        tintColors[0] = 1f;
        tintColors[1] = 1f;
        tintColors[2] = 1f;
        tintColors[3] = 1f;
        // The tint array goes back to opaque white while tintState is zeroed, and the two stay out
        // of step until the next update copies the array across.
        tintState.set(0f, 0f, 0f, 0f);

    }

    private void releaseAnimator() {
        if (itemController != null) {
            itemController.release();
            itemController = null;
        }
    }

    @Override
    protected void onPressedChanged() {
        ColorState color = ScreenLayout.colorWhite;
        // The shadow colour is used only when the item is selected, not pressed and not enabled;
        // every other case gives white. For example, a selected, disabled item turns to shadow,
        // and setSelected(false) turns it back to white.
        if (this.selected != false) {
            if (!isPressed() && !isEnabled()) {
                color = ScreenLayout.colorShadow;
            }
        }
        // The colour and transform are set only when the colour actually changes, so repeated
        // calls cost nothing.
        if (!getColor().isEqual(color)) {
            getColor().set(color);

            setTransform(500, 500, 500, 500);
        }
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    // Drops the texture when the data item has been flagged as changed.
    private void clearPendingState() {
        // A changed data item releases the texture, so createAnimation builds a new one for the
        // new data.
        if (this.dataItem.changed) {
            releaseAnimator();
            this.dataItem.changed = false;
        }
    }

    public void detach(Renderer r) {
        if (this.itemController != null) {
            // Unparents the texture without releasing it, unlike releaseAnimator.
            this.itemController.setParent((BasicItem) null);
        }
        this.itemController = null;
        this.dataItem = null;
    }

    public Texture createAnimation(Context context, Point2 targetSize) {
        // Runs first so that data flagged as changed gets a new texture from this same call.
        this.clearPendingState();

        ItemTexture controller = this.itemController;
        // An existing texture is returned as it is. With no texture and a null target size, null
        // is returned. A timestamp of -1 stores null, so a later call tries again. The data item
        // must be non-null here.
        if ((controller == null) && (targetSize != null)) {
            if (dataItem.timestamp != -1) {
                controller = new ItemTexture(context, targetSize, dataItem);
                controller.setParent(this);
                controller.setCallback(this.listener);
            }

            this.itemController = controller;

        }
        return controller;
    }

    public void applyOffset(Point3 offset) {
        Point3 p = getPosition();
        Point3 t = getTranslation();
        p.add(offset);
        t.add(offset);
        // Position and translation move by the same offset and the transform is reset, so the item
        // jumps there with no animation.
        resetTransform();
    }

    public void setOffset(Point3 offset, boolean animate) {
        moveTo(offset);
        if (!animate) {
            // Without animation the transform is reset at once, so the item snaps to the target
            // instead of moving towards it.
            resetTransform();
        }
    }

    public void setDataItem(DataItem data) {
        // Only the base state is reset, so selection, texture, tint and animator carry over from
        // the previous data.
        super.resetState();
        if (data == null) {
            throw new IllegalArgumentException("Cannot create a displayitem from a null DataItem.");
        }
        this.dataItem = data;
        this.appearing = true;
    }

    /**
     * A pooled item (no DataItem) is reset before the table places it.
     */
    public boolean needsReset() {
        return dataItem == null;
    }

    public boolean needsAppear() {
        return appearing;
    }

    public void prepareAppear() {
        appearing = false;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Lifts the item above the table while it is dragged; the animate flag is not read.
     */
    public void setFloating(boolean floating, boolean animate) {
        this.floating = floating;
    }

    /**
     * Releases the texture of a floating copy once it has landed.
     */
    public void remove() {
        releaseAnimator();
    }

    public ItemSize getSize() {
        return size;
    }

    public ItemSize getBaseSize() {
        return baseSize;
    }

    public ColorState getShadowColor() {
        return shadowColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public final void setSelected(boolean value, Renderer r) {
        if (this.selected != value) {
            this.selected = value;
            // Acts only on a real change: it asks for a redraw, then picks the colour again.
            r.requestRender();
            onPressedChanged();
        }
    }

    public final void animateSelection(boolean show, boolean animate) {
        // Hiding a selected item that is not pressed disables it, so onPressedChanged turns it to
        // the shadow colour.
        this.setScale(2.0f);
        this.setEnabled(show);
        this.onPressedChanged();
    }

    public boolean isAnimating2() {
        // True when a texture exists and is either loading or reports getState() equal to 4.
        return (this.itemController != null)
                && (this.itemController.isLoading() || this.itemController.getState() == 4);
    }

    @Override
    public boolean update(long dt) {
        boolean active = false;

        // The |= lets both the base update and the animator run on every frame, and the item stays
        // active if either one is.
        active |= super.update(dt);

        if (animator != null) {
            active |= animator.update(dt);
        }

        MotionUtils.unpackQuad(tintColors, tintState);

        return active;
    }

    public void applyEvent(PropertyAnimation animation) {
        // Nothing is queued until getAnimator has created the controller; only property 0 is
        // routed, onto the tint array, and any other property is ignored.
        if (animator != null) {
            switch (animation.getProperty()) {
            case 0:
                animator.addAnimation(animation, tintColors);
                break;
            }
        }
    }

    @Override
    public void onRelease() {
    }

    public AnimationController getAnimator() {
        if (animator == null) {
            animator = new AnimationController();
        }
        return animator;
    }

    public void clearAnimator() {
        // Drops the controller without releasing it; getAnimator will then build a new one.
        animator = null;
    }

    public ColorState getTintState() {
        return tintState;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }

}
