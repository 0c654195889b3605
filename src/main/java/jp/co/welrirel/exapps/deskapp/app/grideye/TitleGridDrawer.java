/*
 * Draws the grid's title items with OpenGL ES 1.1 fixed-function calls on top of
 * GridSpriteFactory. Each frame, drawAllItems walks the adapter's draw range. It sets load
 * priorities and requests loads for visible textures, fades each item by its distance outside the
 * camera viewport, draws it, and records it in the items buffer with itemCount. drawSortedItems
 * reuses that buffer, so it only sees what the last drawAllItems pass recorded; it depth-sorts the
 * buffer and overlays the header texture on a dragged item. drawSelectedItem draws one item pulled
 * toward the eye. setSelection supplies the index and flags those passes read.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.TextStyle;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.grid.GridSpriteFactory;

public class TitleGridDrawer
    extends GridSpriteFactory {
    private final DeskResources glState;
    private final Camera2 metrics;
    /**
     * Written together by setSelection. drawAllItems reads selectedIndex to pick the one slot that
     * gets focus. drawSortedItems reads selected and dragging to decide whether a selected item is
     * overlaid with the header texture.
     */
    private int selectedIndex;
    private boolean selected;
    boolean dragging;

    private static final String TAG = "DeskTitleGridDraw";
    /**
     * Orders items by ascending position z, with null entries comparing equal to anything; see
     * ZOrderComparator.
     */
    private static final Comparator DEPTH_ORDER = new ZOrderComparator();

    /**
     * Reused per-frame buffer of up to 400 entries, filled by drawAllItems. After a pass, entries
     * 0..itemCount-1 hold the drawn items and the entry at itemCount is null.
     */
    private DisplayItem[] items;
    private int itemCount;

    private ItemLayout host;
    /**
     * When true, both list passes clip to the host's view size with a scissor box. When false,
     * drawAllItems turns depth testing off for its pass instead and back on afterwards.
     */
    public boolean scissorEnabled = false;

    /**
     * Static, so every instance shares it. Passed as the requested bounds to getItemTexture.
     */
    private static final Point2 tmpBounds = new Point2();
    private boolean highlighted = false;
    private boolean visible = true;
    public static final int MODE_NONE = 0;
    public static final int MODE_FULL = 2;
    private TitleGridAdapter itemSource;
    private TitleGridEyeScroller camera;

    public TitleGridDrawer(Context context, Camera2 metrics, DeskResources glState, ToolItem iGetter, ItemLayout host, TitleGridAdapter itemSource, TitleGridEyeScroller camera) {
        super(context, metrics, glState, iGetter, host, itemSource, camera);
        dragging = false;
        // Each construction rewrites the shared bounds to 128 by 96.
        tmpBounds.x = 128;
        tmpBounds.y = 96;
        this.glState = glState;
        this.metrics = metrics;
        this.host = host;
        this.items = new DisplayItem[400];
        TextStyle cfg = new TextStyle();
        cfg.antiAlias = true;
        cfg.fontSize = 16.0f;
        cfg.horizontalAlign = 0;
        cfg.verticalAlign = 2;
        this.itemSource = itemSource;
        this.camera = camera;
    }

    /**
     * Returns 1 while pos.y lies inside the viewport's y range and falls linearly to 0 over half
     * the host span plus the spacing beyond either edge. Example: span 4 and spacing 1 give
     * fadeDepth 3; an item 1.5 below minY gets (3 - 1.5) / 3 = 0.5. Inside the range the distance
     * is negative, so the ratio exceeds 1 and is clamped to 1.
     */
    private float computeFadeFactor(Point3 pos) {
        Camera3 viewport = this.camera.computeViewportRect();
        float zBound = viewport.getMinY();
        float distToCamera = zBound - pos.y;
        if (distToCamera < 0.0f) {
            zBound = viewport.getMaxY();
            distToCamera = pos.y - zBound;
        }
        float halfLayout = this.host.getSpan() / 2.0f;
        float fadeDepth = halfLayout + this.host.getSpacing();
        float ratio = (fadeDepth - distToCamera) / fadeDepth;
        return MotionUtils.clampFloat(ratio, 0.0f, 1.0f);
    }

    /**
     * Fits the texture into the item's footprint by its aspect ratio and draws the quad scaled by
     * half that size. A wider-than-tall texture keeps the footprint width and derives the height:
     * 200x100 with width 4 gives height 2. Otherwise the height is kept and the width derived. The
     * modelview push and pop leave the caller's matrix unchanged.
     */
    private void drawScaledTexture(Texture texture, Renderer renderer, GL11 g, DisplayItem item) {
        float texAspect = (float) texture.width / (float) texture.height;
        float footWidth = item.getSize().getWidth()/ScreenLayout.getInstance().getStatusBarHeightB();
        float footHeight = item.getSize().getHeight()/ScreenLayout.getInstance().getStatusBarHeightA();
        boolean widthLimited = texture.width > texture.height;

        if (widthLimited) {
            footHeight = footWidth / texAspect;
        } else {
            footWidth = footHeight * texAspect;
        }

        float halfW = footWidth / 2.0f;
        float halfH = footHeight / 2.0f;

        g.glMatrixMode(5888);
        g.glPushMatrix();
        g.glScalef(halfW, halfH, 1.0f);

        QuadMesh.draw(g);
        g.glMatrixMode(5888);
        g.glPopMatrix();
    }

    /**
     * Draws one item face inside a blend-enabled section. The steps, in order, are: aspect fit,
     * texture-matrix scale by the texture's scaleX/scaleY, optional tint and enlarge, the quad, an
     * optional reflection, then a badge for flagged items. The texture matrix is reset to identity
     * after the quad so later draws are not scaled by it.
     */
    private void drawItemLayers(Texture texture, Renderer renderer, GL11 g, DisplayItem item, float depthBias, boolean applyBlur, float fadeAlpha) {
        g.glEnable(3042);
        float blurTightness = 0.2f;
        float texScale = texture.scaleX;
        float texScaleV = texture.scaleY;
        int texWidth = texture.width;
        int texHeight = texture.height;
        float texAspect = (float) texWidth / (float) texHeight;
        float yOffset = 0.0f;
        float footWidth = item.getSize().getWidth()/ScreenLayout.getInstance().getStatusBarHeightB();
        float footHeight = item.getSize().getHeight()/ScreenLayout.getInstance().getStatusBarHeightA();          
        boolean widthLimited = texWidth > texHeight;

        if (widthLimited) {
            footHeight = footWidth / texAspect;
            // A wide texture leaves spare slot height, and half of it shifts the quad down.
            // Example: slot height 3 and fitted height 2 give an excess of 1 and a shift of 0.5.
            float excess = (float) ((item.getSize().getHeight()/ScreenLayout.getInstance().getStatusBarHeightA()) - footHeight);
            yOffset = excess / 2.0f;
        } else {
            footWidth = footHeight * texAspect;
        }

        float halfW = footWidth / 2.0f;
        float halfH = footHeight / 2.0f;

        g.glMatrixMode(5888);
        g.glPushMatrix();
        if (yOffset != 0.0f) {
            g.glTranslatef(0.0f, (0 - yOffset), 0.0f);
        }

        g.glScalef(halfW, halfH, 1.0f);
        g.glMatrixMode(5890);
        g.glLoadIdentity();
        g.glScalef(texScale, texScaleV, 0.0f);
        g.glMatrixMode(5888);
        ColorState colorMod = item.getColor();
        ColorState fadeState = item.getTargetColor();
        float outerAlpha = fadeAlpha * colorMod.alpha * fadeState.alpha;

        // The colour is set only when red is below 1. Otherwise the quad uses whatever colour the
        // caller already set, and outerAlpha goes unused on this path.
        if (colorMod.red < 1.0f) {
            float red = colorMod.red * fadeState.red;
            float green = colorMod.green * fadeState.green;           
            float blue = colorMod.blue * fadeState.blue;

            renderer.setColor(red, green, blue, outerAlpha);

            // Enlarges by up to 20 percent as red drops: red 0.5 gives 1 + 0.5 * 0.2 = 1.1. The
            // translate-scale-translate sequence scales about a pivot shifted along y instead of
            // about the quad's centre.
            float blurScale = 1.0f + (1.0f - colorMod.red) * blurTightness;
            g.glTranslatef(0.0f, 0 - halfH, 0.0f);
            g.glScalef(blurScale, blurScale, 1.0f);
            g.glTranslatef(0.0f, halfH, 0.0f);
        }

        QuadMesh.draw(g, depthBias);
        g.glMatrixMode(5890);
        g.glLoadIdentity();
        g.glMatrixMode(5888);
        g.glPopMatrix();

        // The reflection is drawn at 0.2 times the item's fade progress. The renderer alpha is
        // saved and restored around it so later draws keep the caller's alpha.
        if (this.highlighted && applyBlur) {
            float highlightAlpha = blurTightness * item.getFadeProgress();
            float baseAlpha = renderer.getAlpha();
            renderer.setAlpha(highlightAlpha);
            drawReflection(renderer, g, footWidth, footHeight, texScale, texScaleV, item);
            renderer.setAlpha(baseAlpha);
        }

        // outerAlpha is recomputed without colorMod, so the badge keeps the target colour even
        // when the face was tinted.
        if (item.dataItem.flagged) {
            outerAlpha = fadeState.alpha * fadeAlpha * item.getFadeProgress();
            renderer.setColor(fadeState.red, fadeState.green, fadeState.blue, outerAlpha);
            drawBadge(renderer, g, item);
        }

        g.glDisable(3042);
    }

    /**
     * Draws a strip under the slot whose height is 10 screen units converted to world units. Its
     * centre sits half the slot height plus half the strip below the slot's centre.
     */
    private void drawReflection(Renderer renderer, GL11 g, float footWidth, float footHeight, float texScale, float texScaleV, DisplayItem item) {
        float reflectHeightRaw = this.metrics.scaleToWorld(10.0f);
        // footRatio times footHeight gives back the raw strip height. Example: strip 0.5 and
        // footHeight 2 give ratio 0.25, and the texture v axis is squeezed by 0.25 so only that
        // share of the image is sampled.
        float footRatio = reflectHeightRaw / footHeight;
        float reflectHeight = footHeight * footRatio;
        float halfLayoutH = item.getSize().getHeight()/ScreenLayout.getInstance().getStatusBarHeightA() / 2.0f;
        float halfReflect = reflectHeight / 2.0f;       
        float outerEdge = halfLayoutH + halfReflect;  
        float flipOffset = -outerEdge;

        g.glMatrixMode(5888);
        g.glPushMatrix();
        g.glTranslatef(0.0f, flipOffset, 0.0f);
        g.glScalef(footWidth / 2.0f, halfReflect, 1.0f);
        g.glMatrixMode(5890);
        g.glLoadIdentity();
        g.glScalef(texScale, texScaleV, 0.0f);
        // Rotating the texture matrix 180 degrees about x and shifting by -1 flips v, so the
        // sampled strip appears mirrored.
        g.glRotatef(180.0f, 1.0f, 0.0f, 0.0f);
        g.glTranslatef(0.0f, -1.0f, 0.0f);
        g.glScalef(1.0f, footRatio, 0.0f);
        g.glMatrixMode(5888);
        ColorState colorMod = item.getColor();
        if (colorMod.red < 1.0f) {
            ColorState fadeState = item.getTargetColor();
            float flash = colorMod.red * fadeState.red;
            float green = colorMod.green * fadeState.green;
            float blue = colorMod.blue * fadeState.blue;
            float opacity = fadeState.alpha * colorMod.alpha * renderer.getAlpha();
            renderer.setColor(flash, green, blue, opacity);
            float blurScale = 1.0f + (1.0f - colorMod.red) * 0.2f;
            g.glTranslatef(0.0f, halfReflect, 0.0f);
            g.glScalef(blurScale, blurScale, 1.0f);
            g.glTranslatef(0.0f, 0 - halfReflect, 0.0f);
        }

        QuadMesh.draw(g, 0.0f);
        g.glMatrixMode(5890);
        g.glLoadIdentity();
        g.glScalef(1.0f, 1.0f, 0.0f);
        g.glMatrixMode(5888);
        g.glPopMatrix();
    }

    /**
     * Draws nothing for a null texture. The binding step, a fallback for an unloaded texture, the
     * slot translation and one of two drawing paths follow in that order. MODE_FULL draws the
     * plain aspect-fitted quad; any other mode applies colour, rotation and drawItemLayers.
     */
    private void drawItemSlot(Renderer renderer, GL11 g, DisplayItem item, Texture texture, int slotMode, Texture backup, float depthBias) {
        if (texture != null) {
            Point3 pos = item.getPosition();
            float worldX = this.metrics.scaleToWorld(pos.x);
            float worldY = this.metrics.scaleToWorld(pos.y);
            float depth = -pos.z;
            boolean ready = false;
            boolean loadedTwo = false;

            // In MODE_NONE, binding is attempted only once the texture, and any backup, report
            // loaded; other modes always try to bind.
            if ((slotMode != MODE_NONE) || (texture.isLoaded() && ((backup == null) || backup.isLoaded()))) {
                // With a distinct backup, depthBias picks the binding. At 1 only the texture is
                // bound, and at 0 only the backup. Between them, both are blended by bindBlended
                // with depthBias as the weight when both are loaded; otherwise the backup is bound
                // and then the texture.
                if ((depthBias != 1.0f) && (backup != null) && (texture != backup)) {
                    if (depthBias != 0.0f) {
                        if (texture.isLoaded() && backup.isLoaded()) {
                            loadedTwo = true;
                            ready = renderer.bindBlended(backup, texture, depthBias);
                        } else {
                            renderer.bindTexture(backup);
                            ready = renderer.bindTexture(texture);
                        }
                    } else {
                        ready = renderer.bindTexture(backup);
                    }
                } else {
                    ready = renderer.bindTexture(texture);
                }
            }

            // A failed or unloaded bind ends the call in any mode but MODE_NONE. In MODE_NONE, the
            // loaded backup is used only when the item sits at depth 0.
            if (!texture.isLoaded() || !ready) {
                if (slotMode != MODE_NONE) {
                    return;
                }
                // Fall back to the already loaded backup texture, drawn slightly in front
                if (backup != null && backup.isLoaded() && depth == 0) {
                    ready |= renderer.bindTexture(backup);
                    depth = 0 - 0.08f;
                }
                if (ready == false) {
                    return;
                }
            }
          
            g.glPushMatrix();
            // Item coordinates are negated into the translation, so positive pos values move the
            // quad toward negative world axes.
            g.glTranslatef(-worldX, -worldY, -depth);

            if (slotMode == MODE_FULL) {
                drawScaledTexture(texture, renderer, g, item);
            } else {
                ColorState colorMod = item.getTargetColor();
                // Target alpha times depthBias times fade progress. Below 0.01 the item is
                // skipped, but the push and pop still pair up.
                float alpha = colorMod.alpha * depthBias * item.getFadeProgress();
                if (alpha > 0.01f) {
                    renderer.setColor(colorMod.red, colorMod.green, colorMod.blue, alpha);
                    g.glRotatef(item.getRotation().x, 1.0f, 0.0f, 0.0f);
                    g.glRotatef(item.getRotation().y, 0.0f, 1.0f, 0.0f);
                    g.glRotatef(item.getRotation().z, 0.0f, 0.0f, 1.0f);
                    // Reflection is allowed only once the fade progress reaches 1. depthBias also
                    // becomes the fadeAlpha factor inside drawItemLayers.
                    drawItemLayers(texture, renderer, g, item, 0.0f, !(item.getFadeProgress() < 1), depthBias);
                }
            }

            g.glPopMatrix();
            // Only the bindBlended path set loadedTwo, so endBlend pairs with exactly that call.
            if (loadedTwo) {
                renderer.endBlend();
            }
        }
    }

    /**
     * Places a 54-by-26 screen-unit badge, scaled by ScreenLayout.scale, so its edges meet the
     * slot's right and lower edges. Half the slot size minus half the badge size gives the centre
     * offset. It draws only when the shared icon texture is loaded.
     */
    private void drawBadge(Renderer renderer, GL11 g, DisplayItem item) {
        float approxBadgeWScreen = 54.0f * ScreenLayout.scale;
        float approxBadgeHScreen = 26.0f * ScreenLayout.scale;
        float approxBadgeW = this.metrics.scaleToWorld(approxBadgeWScreen);
        approxBadgeW = approxBadgeW / 2.0f;
        float approxBadgeH = this.metrics.scaleToWorld(approxBadgeHScreen);
        approxBadgeH = approxBadgeH / 2.0f;
        float halfLayoutH = item.getSize().getHeight()/ScreenLayout.getInstance().getStatusBarHeightA()/ 2.0f;
        float halfLayoutW = item.getSize().getWidth()/ScreenLayout.getInstance().getStatusBarHeightB()/ 2.0f;      
        float offsetY = halfLayoutH - approxBadgeH;
        float offsetX = halfLayoutW - approxBadgeW;

        g.glMatrixMode(5888);
        g.glPushMatrix();
        g.glTranslatef(offsetX, 0 - offsetY, 0.0f);
        if (item.dataItem.flagged) {
            renderer.bindTexture(this.glState.iconTextureP);
            g.glPushMatrix();
            g.glScalef(approxBadgeW, approxBadgeH, 1.0f);
              
            if (this.glState.iconTextureP.isLoaded()) {
               QuadMesh.draw(g, 0.0f);
            }

            g.glPopMatrix();
            g.glTranslatef(0.0f, approxBadgeH + approxBadgeH, 0.0f);
        }

        g.glMatrixMode(5888);
        g.glPopMatrix();
    }
    /**
     * Takes effect on the next drawAllItems or drawSortedItems call.
     */
    public void setSelection(int selectedIndex, boolean selected, boolean dragging) {
        this.selectedIndex = selectedIndex;
        this.selected = selected;
        this.dragging = dragging;
    }

    /**
     * Redraws the items recorded by the last drawAllItems in depth order, passing srcY as
     * depthBias. It binds the background mesh around the loop and sets the depth function
     * afterwards.
     */
    public void drawSortedItems(Renderer renderer, GL11 g, float depthBias, int startIdx, int endIdx, float srcX, float srcY, boolean applyBlur) {
        if (this.scissorEnabled) {
            g.glEnable(3089);
            g.glScissor(0, 0, this.host.getViewWidth(), this.host.getViewHeight());
        }

        boolean selected = this.selected;
        DeskResources.backgroundMesh.bind((GL10) g);
        Texture texture = this.glState.headerTexture;
        int itemCount = this.itemCount;
        DisplayItem[] items = this.items;

        if ((texture != null) && (itemCount > 0)) {
            // The sort is ascending z and the loop runs from the end, so items with larger z are
            // drawn first.
            Arrays.sort(items, 0, itemCount, DEPTH_ORDER);
            int index = itemCount - 1;
            for (; index >= 0; --index) {
                DisplayItem item = items[index];

                if (item != null) {
                    // slotTex is null, so drawItemSlot draws nothing, unless the item reports
                    // selected while the drawer's selected flag is false and dragging is true. In
                    // that case the header texture is drawn in MODE_FULL.
                    Texture slotTex = !item.isSelected() || selected || !this.dragging ? null : texture;
                    drawItemSlot(renderer, g, item, slotTex, MODE_FULL, null, srcY);
                }
            }
        }

        DeskResources.backgroundMesh.unbind(g);
        g.glDepthFunc(515);

        if (this.scissorEnabled) {
            g.glDisable(3089);
        }
    }

    /**
     * Does nothing while the adapter is suspended, and itemCount keeps its previous value.
     * Otherwise it draws every non-null item in the inclusive draw range with the unit sprite mesh
     * bound. It rebuilds the items buffer from the items it visits.
     */
    public void drawAllItems(Renderer renderer, GL11 g, int slotMode, float srcY) {
        int loadBudget = 0;
        int visibleEnd;
        int drawEnd;
        if (!this.itemSource.isSuspended()) {
            // The clipping and depth-test changes made here are undone in the mirrored branch at
            // the end of the pass.
            if (this.scissorEnabled) {
                g.glEnable(3089);
                g.glScissor(0, 0, this.host.getViewWidth(), this.host.getViewHeight());
            } else {
                g.glDisable(2929);
            }

            int focusStartIdx = this.itemSource.getFocusRange().getStart();
            int focusEndIdx = this.itemSource.getFocusRange().getEnd();
            int visibleStart = this.itemSource.getVisibleRange().getStart();
            visibleEnd = this.itemSource.getVisibleRange().getEnd();
            int drawStart = this.itemSource.getDrawRange().getStart();
            drawEnd = this.itemSource.getDrawRange().getEnd();
            int itemIdx = this.selectedIndex;
            int pendingCount = 0;
            DisplayItem[] items = this.items;
            // Clears the first entry so an empty pass leaves the buffer starting with null.
            items[0] = null;
            QuadMesh slotMesh = DeskResources.unitSprite;
            slotMesh.bind(g);
            Context context = renderer.getContext();
            int slot;
            for (slot = drawStart; slot <= drawEnd; slot++) {
                boolean loadedVisible;
                DisplayItem item = this.itemSource.getItem(slot);

                if (item != null) {
                    Texture texture = item.getItemTexture(context, tmpBounds);
                    if (texture != null) {
                        // Priority 4 goes to the focus range, 2 to the visible range, and 1 to
                        // everything else. A loaded texture hands the priority to the renderer; an
                        // unloaded one stores it as its layer.
                        int state = 1;

                        if ((slot >= focusStartIdx) && (slot <= focusEndIdx)) {
                            state = 4;
                        } else if ((slot >= visibleStart) && (slot <= visibleEnd)) {
                            state = 2;
                        }

                        if (texture.isLoaded()) {
                            renderer.setTexturePriority(texture, state);
                        } else {
                            texture.setLayer(state);
                        }
                    }

                    boolean pendingStub = texture != null && texture.getState() == 4;
                    // Loads are requested only for unloaded textures in the visible range while
                    // pendingCount is at most 6. The count rises only when a texture was in state
                    // 4, was loadable, and left state 4 after the request.
                    if (texture != null && !texture.isLoaded() && pendingCount <= 6) {
                        if (slot >= visibleStart && slot <= visibleEnd) {
                            loadedVisible = texture.isLoadable();
                            renderer.requestLoad(texture);
                            if (pendingStub && loadedVisible) {
                                if (texture.getState() != 4) {
                                    pendingCount = pendingCount + 1;

                                }
                            }
                        }
                    }

                    // Only the slot equal to selectedIndex gets focus; every other item has it
                    // cleared.
                    if (itemIdx == slot) {
                        item.setFocus(true, false);
                    } else {
                        item.setFocus(false, true);
                    }

                    Texture useTexture = texture;
                    if (texture != null) {
                        float opacity;
                        // Items with a timeline are drawn at full opacity. The rest fade with
                        // computeFadeFactor, and the value is stored on the item even when it is
                        // too faint to draw.
                        if (item.getTimeline() != null) {
                            opacity = 1.0f;
                        } else {
                            opacity = computeFadeFactor(item.getPosition());
                        }

                        item.setFade(opacity);
                        if (opacity > 0.001f) {
                            // A texture in state 4 is replaced by the shared footer texture for
                            // this draw.
                            if (texture.getState() == 4) {
                                useTexture = DeskResources.footerTexture;
                            }
                            renderer.bindTexture(useTexture);
                            drawItemSlot(renderer, g, item, useTexture, MODE_NONE, null, srcY);
                        }
                    }

                    // The break comes after drawing, so an item visited at the cap is drawn but
                    // not recorded. At most 399 entries are kept, which leaves room for the
                    // terminating null in the 400-slot buffer.
                    if ((loadBudget >= 399) || (loadBudget < 0)) {
                        break;
                    }

                    loadBudget = loadBudget + 1;
                    
                    // Example: after the third recorded item, entries 0 to 2 hold items, entry 3
                    // is null, and itemCount ends at 3.
                    items[loadBudget - 1] = item;
                    items[loadBudget] = null;
                }
            }
            this.itemCount = loadBudget;
            slotMesh.unbind(g);

            if (this.scissorEnabled) {
                g.glDisable(3089);
            } else {
                g.glEnable(2929);
            }
        }
    }

    /**
     * Draws one item 0.7 units nearer the eye and shrinks it by (eyeZ - 0.7) / eyeZ. With eyeZ 3.5
     * that is 2.8 / 3.5 = 0.8, so it keeps roughly its on-screen size.
     */
    public void drawSelectedItem(Renderer renderer, GL11 g, DisplayItem item) {
        g.glEnable(3042);
        Context context = renderer.getContext();
        Texture texture = item.getItemTexture(context, tmpBounds);
        float scale = (this.metrics.eyeZ - 0.7f) / this.metrics.eyeZ;
        Point3 pos = item.getPosition();
        float worldX = this.metrics.scaleToWorld(pos.x);
        float worldY = this.metrics.scaleToWorld(pos.y);
        float y = worldY;

        // Moves y toward eyeY by the same perspective ratio. With eyeY 0 and eyeZ 3.5, worldY 2
        // gives an offset of 2 * 0.7 / 3.5 = 0.4, so y is 1.6. worldY -2 gives 2 * 2.8 / 3.5 =
        // 1.6, so y is -1.6.
        if (worldY > this.metrics.eyeY) {
            float yOffset = ( (y - this.metrics.eyeY) * 0.7f) / this.metrics.eyeZ;
            y = worldY - yOffset;
        } else {
            float yOffset = ( (this.metrics.eyeY - y) * (this.metrics.eyeZ - 0.7f)) / this.metrics.eyeZ;
            y = this.metrics.eyeY + y - worldY - yOffset;
        }

        float z = pos.z;
        renderer.setAlpha(item.getTargetColor().alpha);
        QuadMesh slotMesh = DeskResources.unitSprite;
        slotMesh.bind(g);
        renderer.prepareTexture(texture);

        if (texture != null && texture.getState() == 4) {
            texture = DeskResources.footerTexture;
        }
          
        renderer.bindTexture(texture);
        g.glPushMatrix();
        g.glTranslatef(-worldX, -y, -z - 0.7f);
        g.glRotatef(item.getRotation().y, 0.0f, 1.0f, 0.0f);
        g.glRotatef(item.getRotation().z, 0.0f, 0.0f, 1.0f);
        // The x rotation is applied about a pivot 0.5 up the y axis, after the y and z rotations.
        g.glTranslatef(0.0f, 0.5f, 0.0f);
        g.glRotatef(item.getRotation().x, 1.0f, 0.0f, 0.0f);
        g.glTranslatef(0.0f, -0.5f, 0.0f);
        g.glScalef(scale, scale, 1.0f);
        // highlighted is cleared during this draw and restored afterwards, so the instance flag is
        // unchanged when the call returns.
        boolean highlighted = this.highlighted;
        this.highlighted = false;
        if (texture != null) {
            drawItemLayers(texture, renderer, g, item, 0.0f, false, 1.0f);
        }
        this.highlighted = highlighted;
        // Leaves the renderer alpha at 1 for later draws, rather than at the item's target alpha.
        renderer.setAlpha(1.0f);
        g.glPopMatrix();
        slotMesh.unbind(g);
        g.glDisable(3042);
    }

    /**
     * Clears the flag that drawItemLayers checks before drawing a reflection.
     */
    public void resetHighlight(boolean glow) {
        this.highlighted = false;
    }

    public boolean getHighlighted() {
        return this.highlighted;
    }

    public boolean shouldDrawEffect(float speed) {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void clearItems() {
        this.items = null;
    }
}
