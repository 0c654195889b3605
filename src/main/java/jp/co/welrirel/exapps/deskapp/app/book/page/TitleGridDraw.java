/*
 * Draws the title grid's thumbnails, background plates, reflections and corner badges with OpenGL
 * ES 1.x fixed-function calls. On each call, drawItems walks the provider's load range. It ranks
 * texture priority by range, loads a capped number of textures and marks the selected index. It
 * then fades each item by its distance from the scroller bounds, draws it through drawItem, and
 * records it in items and itemCount. drawGrid reuses that recorded list, sorts it by Z and draws
 * plates, so it has work only after drawItems has run. setSelection supplies the index and flags
 * both passes read.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.render.scene.resource.DrawPolicy;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

public class TitleGridDraw {
    /**
     * Logging tag.
     */
    private static final String TAG = "DeskTitleGridDraw";

    /**
     * Passed as the mode to drawItem by drawItems; in this mode an unbound or unloaded thumbnail
     * may fall back to the second texture instead of being skipped.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Passed as the mode to drawItem by drawGrid; mode 2 makes drawItem draw only the background
     * plate through drawBackground, never the item body.
     */
    public static final int STATE_SELECTED = 2;

    /**
     * Supplies the header texture used for plates and the three badge textures bound in
     * drawBadges.
     */
    private final DeskResources sharedResources;

    /**
     * Only its computeBounds result is read, by computeFade, to get the region outside which items
     * fade out.
     */
    private GridScroller scroller;

    /**
     * Converts pixels in 2D space into lengths in 3D space.
     */
    private final Camera2 metrics;

    /**
     * The current view.
     */
    private ItemLayout viewport;

    /**
     * List of drawables drawn during the last cycle. Unused
     * slots are null.
     */
    private DisplayItem[] items;

    // Index of the current selection.
    private int selectedIndex;

    // Requested thumbnail size.
    private static final Point2 thumbnailSize = new Point2();

    // Source of the items.
    private ItemProvider layout;

    /**
     * Number of leading slots of items filled by the last drawItems call; drawGrid sorts and draws
     * exactly this many, so it stays 0 until drawItems has recorded something.
     */
    private int itemCount;

    /**
     * Set from the second argument of setSelection; while true, drawGrid gives no item a plate
     * texture.
     */
    private boolean focused;

    // Whether reflections are drawn.
    private boolean highlighted = false;

    private boolean enabled = true;

    /**
     * Set from the third argument of setSelection; drawGrid draws a plate for the selected item
     * only while this is true.
     */
    boolean animating = false;

    /**
     * Flag to use scissor test.
     */
    public boolean clipEnabled = false;
    /**
     * Sorts items by depth.
     */
    private static final Comparator zOrderComparator = new DepthComparator();

    /**
     * Constructor.
     *
     * @param context Context.
     * @param camera Converts 2D lengths into 3D space.
     * @param sharedResources Shared textures.
     * @param reader Unused.
     * @param holderView Current view.
     * @param layout Source of the items.
     * @param scroller Scroller.
     */
    public TitleGridDraw(Context context, Camera2 camera,
            DeskResources sharedResources, ContentItem reader,
            ItemLayout holderView, ItemProvider layout, GridScroller scroller) {
        // The size is static, so every instance shares it and each constructor rewrites it with
        // the same 128 by 96 request later passed to getThumbnail.
        thumbnailSize.x = 128;
        thumbnailSize.y = 96;
        this.sharedResources = sharedResources;
        metrics = camera;
        viewport = holderView;
        // Capacity 400: drawItems stops recording at index 399 so the slot after the last entry
        // can always hold a null terminator.
        items = new DisplayItem[400];

        DrawPolicy policy = new DrawPolicy();
        policy.paging = true;
        policy.flickSpeed = 16.0f;
        policy.focusMode = 0;
        policy.snapMode = 2;

        this.layout = layout;
        this.scroller = scroller;
    }

    /**
     * Computes the alpha value for an item from its distance to the
     * scroller bounds, with a linear falloff.
     */
    private float computeFade(Point3 desk) {
        // Traced for a span of 100 (half height 90 plus spacing 10): an item 25 below the lower
        // bound gives (100 - 25) / 100 = 0.75, and an item 100 or more outside gives 0.
        Camera3 box = scroller.computeBounds();

        float dist = box.getMinY() - desk.y;

        // When the item is not below the minimum, the distance is measured past the maximum
        // instead; inside the bounds this comes out negative, so alpha exceeds 1 and the clamp
        // returns 1.
        if (dist < 0) {
            dist = desk.y - box.getMaxY();
        }

        float fade = viewport.getHalfHeight() + viewport.getSpacing();
        float alpha = (fade - dist) / fade;
        alpha = MotionUtils.clampFloat(alpha, 0, 1);
        return alpha;
    }

    /**
     * Draw a background plate for a given texture under the current display.
     *
     * @param background Texture for the plate.
     * @param renderer Renderer.
     * @param gl GL context.
     * @param item Item the plate belongs to.
     */
    private void drawBackground(Texture background, Renderer renderer, GL11 gl, DisplayItem item) {
        // Landscape textures fit the item's scaled width and derive height from the aspect ratio;
        // other textures fit the height. Example: a 200 by 100 texture with xRatio 2 gives w 2 and
        // h 1, halved to 1 and 0.5 for the scale.
        int width = background.width;
        int height = background.height;
        float ratio = (float)width / (float)height;

        float w;
        float h;
        float xRatio =  item.getBounds().width()/ ScreenLayout.getInstance().getStatusBarHeightB();
        float yRatio =  item.getBounds().height() / ScreenLayout.getInstance().getStatusBarHeightA();
        if (width > height) {
            w = xRatio;
            h = xRatio / ratio;
        } else {
            h = yRatio;
            w = yRatio * ratio;
        }

        w = w/2;h=h/2;

        // Plate shape, sized by the aspect ratio of the thumbnail.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // The push and pop keep the plate's scale from leaking into the caller's modelview matrix.
        gl.glPushMatrix();
        gl.glScalef(w, h, 1);
        QuadMesh.drawQuad(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    private void drawItemBody(Texture thumbnail, Renderer renderer, GL11 gl, DisplayItem item, float zOrder, boolean shadow, float opacity) {
        gl.glEnable(GL10.GL_BLEND);

        // Reflection strength is one fifth of the item's alpha, applied later through
        // renderer.setAlpha.
        float highlight = item.getAlpha() * 0.2f;

        // Texture coordinate extent of the image.
        float s = thumbnail.scaleX;
        // scaleX and scaleY are loaded into the texture matrix below, so the quad's texture
        // coordinates map onto just this extent of the texture.
        float t = thumbnail.scaleY;
        int width = thumbnail.width;
        int height = thumbnail.height;

        float ratio = (float)width / (float)height;

        float w;
        float h;

        // Scale in 3D space relative to the aspect ratio of the image.
        float xRatio =  item.getBounds().width()/ ScreenLayout.getInstance().getStatusBarHeightB();
        float yRatio =  item.getBounds().height() / ScreenLayout.getInstance().getStatusBarHeightA();

        float yShift = 0;
        // Landscape images are shorter than their cell, so yShift is half the leftover height;
        // translating down by it puts the image's bottom on the cell's bottom. Example: cell
        // height 1.5 and h 1 give yShift 0.25.
        if (width > height) {
            w = xRatio;
            h = xRatio / ratio;
            yShift = (item.getBounds().height() / ScreenLayout.getInstance().getStatusBarHeightA() - h)/2;
        } else {
            h = yRatio;
            w = yRatio * ratio;
        }

        float halfW = w/2;
        float halfH = h/2;

        // Draw the icon into model space.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        if (yShift != 0) {
            gl.glTranslatef(0f, -yShift, 0);
        }
        gl.glScalef(halfW, halfH, 1);

      // The texture matrix is reset to identity after the draw so later quads are not scaled by
      // this image's extent.
      gl.glMatrixMode(GL10.GL_TEXTURE);
      gl.glLoadIdentity();
      gl.glScalef(s, t, 0);
      gl.glMatrixMode(GL10.GL_MODELVIEW);

        ColorState fade = item.getRotation2();
        ColorState cs = item.getColorState();

        // The fade's red channel drives an enlargement from 1.2 at red 0 down to 1.0 at red 1; red
        // 0.5 gives 1.2 - 0.1 = 1.1. The colour is also multiplied channel by channel and scaled
        // by opacity.
        if (fade.red < 1.0f) {
            renderer.setColor(
                cs.red * fade.red,
                    cs.green * fade.green,
                    cs.blue * fade.blue,
                    cs.alpha * fade.alpha * opacity);

            // Scale around the bottom edge while fading.
            float hotSize = 1.20f - 0.20f * fade.red;
            gl.glTranslatef(0, -halfH, 0.0f);
            gl.glScalef(hotSize, hotSize, 1.0f);
            gl.glTranslatef(0, halfH, 0.0f);
        }

        // Main icon display.
        QuadMesh.draw(gl, zOrder);

      gl.glMatrixMode(GL10.GL_TEXTURE);
      gl.glLoadIdentity();
      gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glPopMatrix();

        // Draw the reflection for highlighted objects.
        if (highlighted && shadow) {
            // The renderer's alpha is saved and restored so the reduced reflection alpha does not
            // carry over to later items.
            float alpha = renderer.getAlpha();
            renderer.setAlpha(highlight);
            drawReflection(renderer, gl, w, h, s, t, item);
            renderer.setAlpha(alpha);
        }

        // Icon badges in the corner of the display.
        if (item.dataItem.flagged || item.dataItem.hasCount || item.dataItem.missingUrl) {
            // Badges take the item colour and alpha but not the fade multiplier, so they stay
            // unscaled while the icon fades.
            renderer.setColor(
                cs.red,
                cs.green,
                cs.blue,
                cs.alpha * opacity * item.getAlpha());

            drawBadges(renderer, gl, item);
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Because lift is reflection / h, reflectionHeight equals the converted 10-pixel length
     * whatever the image height. shift is half of it, since the quad scale is a half extent.
     */
    private void drawReflection(Renderer renderer, GL11 gl, float w, float h, float s, float t, DisplayItem item) {
        // Reflection length, scaled from 2D to 3D.
        float reflection = metrics.scaleToWorld(10);

        // Scale that length relative to the height of the graphic,
        // then divide by 2 as we map from -1 to 1.
        float lift = reflection / h;
        float reflectionHeight = h * lift;
        float shift = (reflectionHeight / 2);

        // Centres the strip half its height below the bottom of the cell, so the reflection starts
        // at the cell's lower edge.
        float ty = -((item.getBounds().height()/ScreenLayout.getInstance().getStatusBarHeightA() / 2) + shift);
        float desaturate = 0.0f;

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glTranslatef(0.0f, ty, 0.0f);
        gl.glScalef(w/2, shift, 1.0f);

      // Flip the texture vertically for the mirrored image.
      gl.glMatrixMode(GL10.GL_TEXTURE);
      gl.glLoadIdentity();
      gl.glScalef(s, t, 0);
      // Rotating the texture matrix about X and shifting by -1 mirrors the image vertically.
      // Scaling by lift then shows only the strip of it nearest the bottom edge.
      gl.glRotatef(180.0f, 1.0f, 0.0f, 0.0f);
      gl.glTranslatef(0.0f, -1.0f, 0.0f);
      gl.glScalef(1.0f, lift, 0);
      gl.glMatrixMode(GL10.GL_MODELVIEW);

        ColorState fade = item.getRotation2();

        if (fade.red < 1.0f) {
            ColorState cs = item.getColorState();

            float r = cs.red * fade.red;
            float g = cs.green * fade.green;
            float b = cs.blue * fade.blue;

            renderer.setColor(
                r,
                    g,
                    b,
                    cs.alpha * fade.alpha * renderer.getAlpha());

            // Scale around the top edge while fading.
            float hotSize = 1.20f - 0.20f * fade.red;
            gl.glTranslatef(0, shift, 0.0f);
            gl.glScalef(hotSize, hotSize, 1.0f);
            gl.glTranslatef(0, -shift, 0.0f);
        }

        QuadMesh.draw(gl, desaturate);

        // The texture matrix is reset after the reflection so following draws sample the texture
        // unscaled.
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(1, 1, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glPopMatrix();
    }

    /**
     * Render a single item.
     *
     */
    private void drawItem(Renderer renderer, GL11 gl, DisplayItem item, Texture normal, int current, Texture error, float scaleRatio) {
        // A null texture draws nothing, which is how drawGrid skips every item that gets no plate.
        if (normal != null) {
            Point3 desk = item.getPosition3();
            float wx = metrics.scaleToWorld(desk.x);
            float wy = metrics.scaleToWorld(desk.y);
            float wz = -desk.z;

            boolean drawnAlready = false;
            boolean dropErrorPage = false;

            // In idle mode an unloaded thumbnail, or an unloaded second texture, binds nothing
            // here and leaves the fallback below to decide.
            if (current == 0 && (!normal.isLoaded() || error != null && !error.isLoaded())) {
                // Nothing is bound in this case.
            } else if (scaleRatio != 1.0f && error != null && normal != error) {
                if (scaleRatio != 0.0f) {
                    if (normal.isLoaded() && error.isLoaded()) {
                        // Blend both textures by the ratio.
                        drawnAlready = renderer.bindBlend(error, normal, scaleRatio);
                        dropErrorPage = true;
                    } else {
                        renderer.bind(error);
                        drawnAlready = renderer.bind(normal);
                    }
                } else {
                    drawnAlready = renderer.bind(error);
                }
            } else {
                drawnAlready = renderer.bind(normal);
            }

            // Outside idle mode a failed bind ends the draw. In idle mode a loaded second texture
            // is tried instead, but only for items at Z 0. It is placed 0.08 towards the viewer
            // because the translation below negates wz.
            if (!normal.isLoaded() || !drawnAlready) {
                if (current != 0) {
                    return;
                }

                // Fall back to the second texture, slightly in front.
                if (error != null && error.isLoaded() && wz == 0) {
                    drawnAlready |= renderer.bind(error);
                    wz = -0.08f;
                }

                if (!drawnAlready) {
                    return;
                }
            }

            gl.glPushMatrix();
            // Item positions are negated into the modelview translation; X and Y are converted
            // from pixels through the camera first.
            gl.glTranslatef(-wx, -wy, -wz);

            // Plate mode draws only the sized background quad; the colour, rotation and body steps
            // are skipped.
            if (current == 2) {
                drawBackground(normal, renderer, gl, item);
            } else {
                ColorState cs = item.getColorState();

                float opacity = cs.alpha * scaleRatio * item.getAlpha();

                // Items whose combined alpha is 0.01 or less are skipped entirely, badges
                // included.
                if (opacity > 0.01f) {
                    renderer.setColor(
                        cs.red,
                        cs.green,
                        cs.blue,
                        cs.alpha * scaleRatio * item.getAlpha());

                    // Rotations are applied in X, Y, Z order about the item's translated origin.
                    gl.glRotatef(item.getRotation().x, 1, 0, 0);
                    gl.glRotatef(item.getRotation().y, 0, 1, 0);
                    gl.glRotatef(item.getRotation().z, 0, 0, 1);

                    float hotScale = 0;

                    // Reflections are requested only for items whose scale is at least 1, so
                    // shrunken items draw without one.
                    drawItemBody(normal, renderer, gl, item, hotScale, !(item.getScale() < 1), scaleRatio);
                }
            }

            gl.glPopMatrix();

            // endBlend runs after the pop and only when bindBlend was used, pairing each blended
            // bind with one release.
            if (dropErrorPage) {
                renderer.endBlend();
            }
        }
    }

    /**
     * Draws the badge icons of an item, stacked upwards.
     *
     */
    private void drawBadges(Renderer renderer, GL11 gl, DisplayItem item) {
        // Scale and final offset for icons.
        float iconScale = 54 * ScreenLayout.scale;
        // Badge sizes are in pixels scaled by the layout's scale factor, then converted to world
        // units. w is a half width, and shift is half of h for the quad scale.
        float iconHeight = 26 * ScreenLayout.scale;

        float w = metrics.scaleToWorld(iconScale) / 2;
        float h = metrics.scaleToWorld(iconHeight);
        float shift = h / 2;

        float y1 = item.getBounds().height()/ScreenLayout.getInstance().getStatusBarHeightA();
        // Starts at the cell's right edge minus the badge half width and at the bottom edge plus
        // half a badge, so the first badge sits in the bottom-right corner.
        float xx = item.getBounds().width()/ScreenLayout.getInstance().getStatusBarHeightB()/2 - w;

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        gl.glTranslatef(xx, -(y1/2 -shift), 0);
        // The slot advance happens even when the badge texture is not loaded, so each present flag
        // keeps its position in the stack.
        if (item.dataItem.flagged) {
            renderer.bind(sharedResources.iconTextureP);

            gl.glPushMatrix();
            gl.glScalef(w, shift, 1);
            if (sharedResources.iconTextureP.isLoaded()) {
                QuadMesh.draw(gl, 0.0f);
            }
            gl.glPopMatrix();

            // Move upward for each icon.
            gl.glTranslatef(0, h, 0);
        }

        if (item.dataItem.hasCount) {
            // A 0.02 gap is added before each badge after the first slot, so badges stacked above
            // one another do not touch.
            gl.glTranslatef(0, 0.02f, 0);
            renderer.bind(sharedResources.iconTextureQ);

            gl.glPushMatrix();
            gl.glScalef(w, shift, 1);
            if (sharedResources.iconTextureQ.isLoaded()) {
                QuadMesh.draw(gl, 0.0f);
            }
            gl.glPopMatrix();

            // Move upward for each icon.
            gl.glTranslatef(0, h, 0);
        }

        if (item.dataItem.missingUrl) {
            gl.glTranslatef(0, 0.02f, 0);
            renderer.bind(sharedResources.iconTextureR);

            gl.glPushMatrix();
            gl.glScalef(w, shift, 1);
            if (sharedResources.iconTextureR.isLoaded()) {
                QuadMesh.draw(gl, 0.0f);
            }
            gl.glPopMatrix();

            // Move upward for each icon.
            gl.glTranslatef(0, h, 0);
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Set the currently-selected item and the drawing flags.
     *
     */
    public void setSelection(int index, boolean flag, boolean enabled) {
        // The third argument sets animating, not the enabled field that its name matches.
        selectedIndex = index;
        focused = flag;
        animating = enabled;
    }

    /**
     * Draws the background plates of the items from the last cycle,
     * back to front.
     *
     */
    public void drawGrid(Renderer renderer, GL11 gl, float x, int start, int count, float inset, float zOrder, boolean darkBackLit) {
        // Set up scissoring to clip the plate to the viewport
        if (clipEnabled) {
            // The scissor box covers the whole camera view, so only drawing outside the viewport
            // is clipped.
            gl.glEnable(GL11.GL_SCISSOR_TEST);
            gl.glScissor(0, 0, metrics.viewWidth, metrics.viewHeight);
        }

        DeskResources rPtr = sharedResources;
        boolean highlight = focused;
        // Plate drawing is bracketed by begin and end on the shared background mesh.
        DeskResources.backgroundMesh.begin((GL10) gl);

        Texture blankImage = rPtr.headerTexture;

        int originalCount = itemCount;
        DisplayItem[] originalItems = items;

        if (blankImage != null && originalCount > 0) {
            // Sorting ascending by Z and looping from the end draws the highest Z first.
            Arrays.sort(originalItems, 0, originalCount, zOrderComparator);

            for (int i = originalCount - 1; i >= 0; i--) {
                DisplayItem selectionView = originalItems[i];

                if (selectionView != null) {
                    Texture pass = null;

                    // Only a selected item gets the header texture, and only when not focused and
                    // while animating; every other item gets null, so drawItem draws nothing for
                    // it.
                    if (selectionView.isSelected() && !highlight) {
                        if (animating) {
                            pass = blankImage;
                        }
                    }

                    drawItem(renderer, gl, selectionView, pass, STATE_SELECTED, null, zOrder);
                }
            }
        }

        DeskResources.backgroundMesh.end(gl);

        // The depth function is left at GL_LEQUAL for whatever draws next.
        gl.glDepthFunc(GL10.GL_LEQUAL);

        if (clipEnabled) {
            gl.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * Render the current items in the layout.
     *
     * @param renderer Renderer.
     * @param gl GL context.
     */
    public void drawItems(Renderer renderer, GL11 gl, int phaseMode, float scale) {
        // While the provider is busy nothing is drawn, and items and itemCount keep the previous
        // call's contents.
        if (layout.isBusy()) {
            return;
        }

        if (clipEnabled) {
            gl.glEnable(GL11.GL_SCISSOR_TEST);
            gl.glScissor(0, 0, metrics.viewWidth, metrics.viewHeight);
        } else {
            // Without clipping, depth testing is off during the loop, so items overlap in loop
            // order; it is re-enabled at the end.
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }

        // Indices in the page range get priority 4, those only in the item range 2, and all others
        // 1. Example: page 10–12 and item 5–20 give index 11 priority 4, index 15 priority 2,
        // index 25 priority 1.
        int pageFront = layout.getPageRange().getStart();
        int pageBack = layout.getPageRange().getEnd();
        int itemFront = layout.getItemRange().getStart();
        int itemBack = layout.getItemRange().getEnd();
        int startId = layout.getLoadRange().getStart();
        int endId = layout.getLoadRange().getEnd();

        int selected = selectedIndex;

        int writeIndex = 0;
        int currentTexCount = 0;
        DisplayItem[] itemList = items;
        // Starting with a null in slot 0 leaves the list terminated even when no item is recorded.
        itemList[0] = null;

        final QuadMesh shape = DeskResources.unitSprite;
        shape.begin(gl);

        Context context = renderer.getContext();

        for (int i = startId; i <= endId; i++) {
            DisplayItem drawable = layout.getItem(i);
            if (drawable != null) {
                Texture texture = drawable.getThumbnail(context, thumbnailSize);

                // Priority by range: page range highest, then item range.
                if (texture != null) {
                    int current = 1;

                    if (i >= pageFront && i <= pageBack) {
                        current = 4;
                    } else if (i >= itemFront && i <= itemBack) {
                        current = 2;
                    }

                    if (texture != null && texture.isLoaded()) {
                        renderer.setPriority(
                            texture,
                            current);
                    } else if (texture != null) {
                        texture.setLayer(current);
                    }
                }

                // Load a limited number of textures of the item range per cycle.
                if (texture != null && !texture.isLoaded() && currentTexCount <= 6 && i >= itemFront && i <= itemBack) {
                    boolean needsPaint = texture.getState() == 4;
                    boolean needsSplit = texture.isLoadable();

                    renderer.load(texture);

                    if (needsPaint && needsSplit && texture.getState() != 4) {
                        currentTexCount++;
                    }
                }

                // Every item in range is told whether it is the selected index, so an item that
                // lost the selection is reset on the same pass.
                if (selected == i) {
                    drawable.setHighlight(true, false);
                } else {
                    drawable.setHighlight(false, true);
                }

                if (texture != null) {
                    float current;

                    // An item with a running animator keeps full alpha; others get the
                    // scroller-bounds fade.
                    if (drawable.getActiveAnimator() != null) {
                        current = 1.0f;
                    } else {
                        current = computeFade(drawable.getPosition3());
                    }

                    drawable.setAlpha(current);

                    if (current > 0.001f) {
                        // A texture in state 4 is replaced by the shared footer texture for
                        // drawing.
                        if (texture.getState() == 4) {
                            texture = DeskResources.footerTexture;
                        }

                        renderer.bind(texture);
                        drawItem(renderer, gl, drawable, texture, STATE_IDLE, null, scale);
                    }
                }

                // Recording stops once 399 entries are written, keeping slot 399 free for the
                // terminator in the 400-slot array.
                if (writeIndex >= 399
                        || writeIndex < 0) {
                    break;
                }
                int t = writeIndex + 1;
                // Items without a thumbnail are still recorded, so drawGrid can see every item
                // fetched from the load range.
                itemList[writeIndex] = drawable;
                itemList[t] = null;
                writeIndex = t;
            }
        }

        // This count defines the range drawGrid sorts on its next call.
        itemCount = writeIndex;

        shape.end(gl);

        if (clipEnabled) {
            gl.glDisable(GL11.GL_SCISSOR_TEST);
        } else {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        }
    }

    /**
     * Draws a single item moved 0.7 towards the viewer, without
     * reflection.
     *
     */
    public void drawSelected(Renderer renderer,
                             GL11 gl,
                             DisplayItem drawable) {

        gl.glEnable(GL11.GL_BLEND);
        Texture texture = drawable.getThumbnail(renderer.getContext(), thumbnailSize);

        // Scale that keeps the size after moving towards the eye.
        float w = (metrics.eyeZ - 0.7f) / metrics.eyeZ;

        Point3 desk = drawable.getPosition3();
        float wx = metrics.scaleToWorld(desk.x);
        float wy = metrics.scaleToWorld(desk.y);
        float wz = desk.z;

        // Pull the vertical position towards the eye height.
        if (wy > metrics.eyeY) {
            float dist = (wy - metrics.eyeY);
            dist *= 0.7f;
            wy -= (dist / metrics.eyeZ);
        } else {
            float base = metrics.eyeY + wy - wy;
            float dist = (metrics.eyeY - wy);
            float offset = (metrics.eyeZ - 0.7f);
            dist = (dist * offset);
            wy = base - (dist / metrics.eyeZ);
        }

        renderer.setAlpha(drawable.getColorState().alpha);

        final QuadMesh shape = DeskResources.unitSprite;
        shape.begin(gl);

        renderer.prepare(texture);

        if (texture != null && texture.getState() == 4) {
            texture = DeskResources.footerTexture;
        }

        renderer.bind(texture);

        gl.glPushMatrix();
        // The extra -0.7 in Z is what moves the item towards the viewer, matching the scale
        // computed above.
        gl.glTranslatef(-wx, -wy, -wz - 0.7f);

        // Rotate animation.
        gl.glRotatef(drawable.getRotation().y, 0, 1, 0);
        gl.glRotatef(drawable.getRotation().z, 0, 0, 1);
        // Translating by 0.5 around the X rotation makes it pivot about a point half a unit from
        // the item's origin rather than the origin itself.
        gl.glTranslatef(0, 0.5f, 0);
        gl.glRotatef(drawable.getRotation().x, 1, 0, 0);
        gl.glTranslatef(0, -0.5f, 0);

        gl.glScalef(w, w, 1);

        // Draw without reflection.
        boolean oldHighlight = highlighted;
        float oldAlpha = 1.0f;
        // Clearing highlighted guarantees drawItemBody skips the reflection; the previous value is
        // restored right after the draw.
        highlighted = false;

        if (texture != null) {
            drawItemBody(texture, renderer, gl, drawable, 0.0f, false, oldAlpha);
        }

        highlighted = oldHighlight;

        // The renderer's alpha is set to 1.0 after the draw, not back to the value it held before.
        renderer.setAlpha(oldAlpha);
        gl.glPopMatrix();

        shape.end(gl);

        gl.glDisable(GL11.GL_BLEND);
    }

    /**
     * Turns reflections off; the argument is ignored.
     */
    public void setDimmed(boolean dimmed) {
        highlighted = false;
    }

    /**
     * Returns whether reflections are drawn.
     */
    public boolean isDimmed() {
        return highlighted;
    }

    /**
     * Always false.
     */
    public boolean isVisibleAt(float nextPosition) {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Drops the item list.
     */
    public void clearItems() {
        items = null;
    }
}
