/*
 * Draws a scrolling list of cards with OpenGL ES 1.1. A shelf of sprites sits behind the cards,
 * and each card's face can carry a fade, a mirrored reflection, badges, touch highlights, a glow
 * and frame for highlighted cards, and icons. drawCards is the main per-frame pass: it walks the
 * adapter's prerotate range, sets texture modes for visible items, stores each card's visibility
 * and sends each draw through drawPageFace with a DRAW_* code. drawIconLayer later reads the
 * visibility stored there. Selection and touch state (activeIndex, pageState, touchMode,
 * forcedIndex, selectedIndex) come from the public setters, and stepIconColor animates the icon
 * tint toward the colour chosen by setShadowed.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.CosineTween;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.BadgeTexture;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

public class PageRenderer {

    /**
     * Gives the camera bounds that computeVisibility fades items against.
     */
    private DeskListViewEye scroller;
    /**
     * Gives the item ranges (center, visible, prerotate), the items themselves and the sprite
     * count for the shelf.
     */
    private DeskListAdapter pageSet;
    /**
     * Gives item geometry: height, width, gap, padding, step size and the position of each index.
     */
    private DeskListViewLayout pageList;

    /**
     * Static, so every instance shares it, and each constructor call resets it to 128x96. It is
     * the size passed to card.getTexture in drawCards and drawDraggedCard.
     */
    private static final Point2 sharedPageSize = new Point2();

    private final Camera2 display;
    /**
     * -1 means no target. drawIcons gives the pageState icon only to the item at this index, and
     * commit and resetPageState do nothing while it is -1.
     */
    private int activeIndex = -1;
    /**
     * 0 draws the press texture on the background mesh, 1 draws a padded quad on the screen mesh,
     * and any other value draws no touch highlight.
     */
    private int touchMode = -1;

    /**
     * Multiplied into every icon colour in the DRAW_ICON branch. stepIconColor moves it toward
     * targetColor.
     */
    private ColorState frontColor = new ColorState();
    /**
     * Target of the icon colour animation, set by setShadowed to the shadow or white colour.
     */
    private ColorState targetColor = new ColorState();
    private final CosineTween flipAnimation = new CosineTween(0.0f);

    /**
     * Gates card reflections and the glow's shadow strip. drawDraggedCard clears it for the length
     * of one draw and then restores it.
     */
    private boolean shadowEnabled = true;
    private boolean rotateEnabled = true;

    /**
     * Holds a PAGE_STATE_* value and is passed straight to getIconTexture as an index, so each
     * state maps to one of the icon textures there.
     */
    private int pageState;

    private boolean touchEnabled;

    private boolean useHighlight;

    /* index of the item drawn as active */
    private int scrollOffset;

    /**
     * -1 means no selection. When it is set, drawCards forces every other card's visibility to 0,
     * so only the selected card is drawn.
     */
    private int selectedIndex = -1;

    /**
     * Scales the shelf tilt in drawCardStack by |(0.5 - pageFlip) / 0.5|. At 0 or 1 the full tilt
     * applies, and at 0.5 the shelf sprites are not tilted.
     */
    public float pageFlip = 0;

    /**
     * Codes for drawPageFace. TOUCH_BACKGROUND, LABEL, TOUCH_HIGHLIGHT and ICON each have their
     * own branch. FACE, OVERLAY and any other value first get the card rotation, and then only
     * FACE and OVERLAY draw.
     */
    public static final int DRAW_FACE = 0;
    public static final int DRAW_TOUCH_BACKGROUND = 2;
    public static final int DRAW_LABEL = 5;
    public static final int DRAW_ICON = 10;
    public static final int DRAW_TOUCH_HIGHLIGHT = 11;
    public static final int DRAW_OVERLAY = 12;

    public static final int PAGE_STATE_NONE = 0;
    public static final int PAGE_STATE_INIT = 1;
    public static final int PAGE_STATE_RENDERING = 2;
    public static final int PAGE_STATE_RESTART = 3;
    public static final int PAGE_STATE_DISABLED = 4;

    /**
     * Texture mode given to cards inside the center range in drawCards. Visible cards outside that
     * range get mode 2. It is also a case label in getIconTexture.
     */
    public static final int PAGE_EFFECTS_LIST_ICON = 0x04;
    public static final int PAGE_EFFECTS_LABEL_SCALE = 0x14;

    /**
     * Its alpha multiplies every shelf sprite's alpha. getColorState hands out this object, so
     * callers change it in place.
     */
    private ColorState tintColor = new ColorState(1.0f, 1.0f, 1.0f, 1.0f);

    /**
     * Turns off the shelf pass, card reflections and the glow shadow strip. Cards themselves are
     * still drawn.
     */
    private boolean drawEnabled = true;
    /**
     * Set by select. While it is not -1, glow and edges skip their texture-type check for every
     * highlighted card, and the card at this index gets glow, edges and labels even when not
     * highlighted.
     */
    private int forcedIndex = -1;
    private final DeskResources resources;

    /**
     * Scratch point overwritten by drawCardStack for each shelf position, so its value is only
     * valid inside one loop iteration.
     */
    private Point3 tempVector = new Point3();

    /**
     * Returns 1 for a point inside the camera's vertical bounds and falls linearly to 0 within one
     * normal beyond either edge. Example: item height 200 and gap 20 give a normal of 120, so a
     * point 60 past maxY gives (120 - 60) / 120 = 0.5.
     */
    private float computeVisibility(Point3 point) {

        final Camera3 camera = scroller.computeBounds();
        // Positive when the point lies below minY. Otherwise the distance past maxY is used;
        // inside the bounds that is negative, which pushes the ratio above 1 before clamping.
        float distance = camera.getMinY() - point.y;

        if (distance < 0) {
            distance = point.y - camera.getMaxY();
        }
        float normal = (pageList.getItemHeight() / 2.0f) + pageList.getItemGap();
        distance = (normal - distance) / normal;

        distance = MotionUtils.clampFloat(distance, 0f, 1.0f);
        return distance;
    }

    /**
     * Starts in PAGE_STATE_RENDERING with no target, no touch mode and no selection.
     */
    public PageRenderer(Context context, Camera2 display, DeskResources resources,
            ContentItem content, DeskListViewLayout layout, DeskListAdapter adapter,
            DeskListViewEye controller) {

        sharedPageSize.x = 128;
        sharedPageSize.y = 96;
        this.resources = resources;
        pageState = PAGE_STATE_RENDERING;
        this.display = display;
        pageList = layout;
        pageSet = adapter;
        scroller = controller;
    }

    /**
     * Draws the bound texture as a quad half its world size, with the same scale on y. The texture
     * matrix maps the quad onto the used part of the texture through scaleX and scaleY. Used for
     * title and subtitle labels.
     */
    private void drawPageShadow(Texture texture, Renderer renderer, GL11 gl, float alpha) {

        float scalex = texture.scaleX;
        float scaley = texture.scaleY;

        gl.glPushMatrix();

        float scaleX = display.scaleToWorld(texture.width);
        float scaleY = display.scaleToWorld(texture.height);
        // Translate, scale, translate back, so the scale is anchored at x = -1: a vertex x maps to
        // s * (x + 1) - 1, and the left edge stays in place while the quad grows or shrinks.
        gl.glTranslatef(-1.0f, 0.0f, 0.0f);
        gl.glScalef(scaleX / 2.0f, scaleY / 2.0f, 1.0f);
        gl.glTranslatef(1.0f, 0.0f, 0.0f);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(scalex, scaley, 0f);

        QuadMesh.draw(gl, 0.0f);

        // Resets the texture matrix before returning to modelview, so later draws do not inherit
        // the label's texture scale.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        gl.glPopMatrix();
    }

    /**
     * Draws an icon sized by the layout's icon size rather than by the texture's pixel size. The
     * half world size is multiplied by iconSize / width, and by iconSize / height on y.
     */
    private void drawPageScaled(Texture texture, Renderer renderer, GL11 gl, float alpha,
            float scale) {

        ScreenLayout layout = ScreenLayout.getInstance();

        float scalex = texture.scaleX;
        float scaley = texture.scaleY;

        gl.glPushMatrix();

        float scaleX = display.scaleToWorld(texture.width);
        float scaleY = display.scaleToWorld(texture.height);

        scaleX /= 2;
        scaleY /= 2;

        scaleX *= layout.getIconSize() / texture.width;
        scaleY *= layout.getIconSize() / texture.height;

        gl.glScalef(scaleX, scaleY, 1f);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(scalex, scaley, 0f);

        QuadMesh.draw(gl, 0.0f);

        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        gl.glPopMatrix();
    }

    /**
     * Draws an untextured-matrix quad that fits the texture's aspect ratio inside the card size.
     * It is used for the touch press background.
     */
    private void drawPageTexture(Texture texture, Renderer renderer, GL11 gl, DisplayItem card) {

        int imageW = texture.width;
        int imageH = texture.height;
        float scaleX;
        float scaleY;

        float page_ratio = (float) imageW / imageH;
        scaleX = card.getSize().getWidth()
                / display.scaleToPixels(1.0f);
        scaleY = card.getSize().getHeight()
                / display.scaleToPixels(1.0f);

        // A landscape image keeps the card width and derives the height, and any other image keeps
        // the height. Example: a 200x100 texture in a 100x100 card gives 100 by 50 world units
        // before halving.
        if (imageW > imageH) {
            scaleY = scaleX / page_ratio;
        } else {
            scaleX = scaleY * page_ratio;
        }

        // Halved to give the half extents passed to glScalef.
        scaleX /= 2;
        scaleY /= 2;

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPushMatrix();

        gl.glScalef(scaleX, scaleY, 1f);

        QuadMesh.drawQuad(gl);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Draws the card face fitted to the card box like drawPageTexture, then applies the card's
     * fade colour and scale. When prepareEdge is set and the card is fully opaque, it also draws a
     * mirrored reflection.
     */
    private void drawPageWithEffects(Texture texture, Renderer renderer, GL11 gl,
            DisplayItem card, float imageOffset, boolean prepareEdge, float alpha) {

        float scalex = texture.scaleX;
        float scaley = texture.scaleY;

        int imageW = texture.width;
        int imageH = texture.height;
        float page_ratio = (float) imageW / imageH;
        float scaleX = card.getSize().getWidth()
                / display.scaleToPixels(1.0f);
        float scaleY = card.getSize().getHeight()
                / display.scaleToPixels(1.0f);
        // Stays 0 for portrait or square images, so only landscape images are shifted.
        float diffY = 0;

        if (imageW > imageH) {
            scaleY = scaleX / page_ratio;
            // Half the unused card height. Example: card height 100 units with a fitted height of
            // 50 gives diffY 25, and the image is translated by -25 on y.
            diffY = card.getSize().getHeight()
                    / display.scaleToPixels(1.0f)
                    - scaleY;
            diffY /= 2.0f;
        }

        else {
            scaleX = scaleY * page_ratio;
        }

        float halfX = scaleX / 2;
        float halfY = scaleY / 2;

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPushMatrix();

        if (diffY != 0) {
            gl.glTranslatef(0, -diffY, 0);
        }

        gl.glScalef(halfX, halfY, 1f);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(scalex, scaley, 0f);

        gl.glMatrixMode(GL11.GL_MODELVIEW);

        ColorState alphaColor = card.getFadeColor();
        // This local is the card's colour, not the targetColor field used for icons.
        ColorState targetColor = card.getColor();
        // The card colour is replaced by the fade blend only when the fade is partial. Otherwise
        // the colour set earlier by drawPageFace is kept.
        if ((alphaColor.alpha < 1) || (alphaColor.red < 1)) {

            float blendRed = alphaColor.red * targetColor.red;
            float blendGreen = alphaColor.green * targetColor.green;
            float blendBlue = alphaColor.blue * targetColor.blue;
            float blendAlpha = alphaColor.alpha * targetColor.alpha;

            renderer.setColor(blendRed, blendGreen, blendBlue, blendAlpha * alpha);

            // 1.2 at fade red 0 and 1.0 at red 1, so a fading card grows by up to 20%.
            float scale = 1.2f - (alphaColor.red * 0.2f);

            // Translate, scale, translate back anchors the fade scale at a fixed y offset instead
            // of the quad centre.
            gl.glTranslatef(0, -halfY, 0);
            gl.glScalef(scale, scale, 1f);
            gl.glTranslatef(0, halfY, 0);
        }
        QuadMesh.draw(gl, imageOffset);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(1f, 1f, 0f);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPopMatrix();

        // The alpha product must be exactly 1.0, so any partial transparency suppresses the
        // reflection. Highlighted cards never get one.
        if (drawEnabled && shadowEnabled && !card.isHighlighted() && targetColor.alpha * alpha == 1.0f) {

            if (prepareEdge) {

                float oldAlpha = renderer.getAlpha();
                // Reflection drawn at 30% of the card's visibility times the current alpha. The
                // old alpha is restored afterwards so later draws are unaffected.
                renderer.setAlpha(card.getVisibility() * 0.30f * oldAlpha);

                drawPageReflection(renderer, gl, scaleX, scaleY, scalex, scaley, card);

                renderer.setAlpha(oldAlpha);
            }
        }
    }

    /**
     * Draws a vertically mirrored copy of the bound texture below the card, as tall as one list
     * item. The card's fade blend and scale are applied in the same way as on the face.
     */
    private void drawPageReflection(Renderer renderer, GL11 gl, float targetWidthWorld,
            float targetHeightWorld, float scalex, float scaley, DisplayItem card) {

        // Ratio of the item height in world units to the drawn face height. scaleY below then
        // equals half the item height in world units.
        float targetWidth = display.scaleToWorld(pageList.getItemHeight()) / targetHeightWorld;
        float scaleY = targetHeightWorld * targetWidth / 2;
        // Moves the reflection quad past half the item height plus its own half height, so its top
        // edge meets the face's bottom edge.
        float diffY = -(pageList.getItemHeight() / display
                .scaleToPixels(1.0f) / 2.0f + scaleY);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glTranslatef(0, diffY, 0);
        gl.glScalef(targetWidthWorld / 2, scaleY, 1f);

        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(scalex, scaley, 0f);
        // Rotating the texture matrix 180 degrees about x flips v. The translate and scale then
        // remap v so the image shows upside down and stretched by the height ratio.
        gl.glRotatef(180.0f, 1f, 0f, 0f);
        gl.glTranslatef(0, -1f, 0);
        gl.glScalef(1f, targetWidth, 0f);

        gl.glMatrixMode(GL11.GL_MODELVIEW);

        ColorState cardState = card.getFadeColor();

        if ((cardState.alpha < 1) || (cardState.red < 1)) {

            ColorState cardColor = card.getColor();

            float blendRed = cardState.red * cardColor.red;
            float blendGreen = cardState.green * cardColor.green;
            float blendBlue = cardState.blue * cardColor.blue;
            float blendAlpha = cardState.alpha * cardColor.alpha;

            renderer.setColor(blendRed, blendGreen, blendBlue,
                    blendAlpha * renderer.getAlpha());

            // Same fade scale as the face, 1.2 at red 0 down to 1.0 at red 1, but anchored on the
            // opposite side at +scaleY.
            float scale = 1.2f - (cardState.red * 0.2f);

            gl.glTranslatef(0, scaleY, 0);
            gl.glScalef(scale, scale, 1f);
            gl.glTranslatef(0, -scaleY, 0);
        }

        QuadMesh.draw(gl, 0.0f);

        // Texture matrix reset to identity, so the flip does not leak into the next draw.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef(1f, 1f, 0f);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Draws the title and then the subtitle as DRAW_LABEL faces at the card's label offset. After
     * each present label it steps down by one label height, so a missing title lets the subtitle
     * take its place.
     */
    private void drawPageLabels(Renderer renderer, GL11 gl, DisplayItem card,
            float alpha) {
        if (card != null) {
            if (card.dataItem.valid) {
                DeskResources.selectionSprite.begin(gl);
                float itemX = display.scaleToWorld(card.getLabelOffset().x);
                float itemY = display.scaleToWorld(card.getLabelOffset().y);

                gl.glPushMatrix();
                gl.glTranslatef(-itemX, -itemY, -0.0f);

                Facet title = card.getTitle();
                Facet subtitle = card.getSubtitle();

                ScreenLayout scaledsize = ScreenLayout
                        .getInstance();

                if (title != null) {
                    drawPageFace(renderer, gl, card, title,
                            DRAW_LABEL, null, alpha);
                    gl.glTranslatef(0,
                            display.scaleToWorld(scaledsize.getLabelHeight()), 0);
                }
                if (subtitle != null) {
                    drawPageFace(renderer, gl, card, subtitle,
                            DRAW_LABEL, null, alpha);
                    gl.glTranslatef(0,
                            display.scaleToWorld(scaledsize.getLabelHeight()), 0);
                }

                gl.glPopMatrix();

                DeskResources.selectionSprite.end(gl);

            }
        }
    }

    /**
     * A card scaled below 1.0 gets no reflection. Cards whose data item is not valid draw no face
     * at all.
     */
    private void drawPageLayer(Renderer renderer, GL11 gl, DisplayItem card,
            Texture layer, float alpha) {

        boolean normalDraw = true;

        if (card.getScale() < 1.0f) {
            normalDraw = false;
        }

        if (card.dataItem.valid) {
            drawPageWithEffects(layer, renderer, gl, card, 0.0f, normalDraw, alpha);
        }
    }

    /**
     * Binds the layer, or blends it with underLayer, positions the matrix at the card's draw
     * position, sets the card colour and runs the branch for the effects code. It returns before
     * pushing any matrix when nothing could be bound. Every caller in this class passes a null
     * underLayer, so only the plain bind branch runs here.
     */
    private void drawPageFace(Renderer renderer, GL11 gl, DisplayItem card,
            Texture layer, int effects, Texture underLayer, float alpha) {

        if (layer != null) {

            Point3 cardPoint = card.getDrawPosition();

            float itemX = display.scaleToWorld(cardPoint.x);
            float itemY = display.scaleToWorld(cardPoint.y);
            // z is not converted through scaleToWorld, unlike x and y.
            float itemZ = -cardPoint.z;

            boolean needRender = false;
            boolean textureBlend = false;

            // For DRAW_FACE, an unloaded layer means nothing is bound at all.
            if (effects == 0 && (!layer.isLoaded() || underLayer != null && !underLayer.isLoaded())) {
                needRender = false;
            } else if (alpha != 1.0f && underLayer != null && layer != underLayer) {
                // At alpha 0 only the under layer is bound. Otherwise both are blended when both
                // are loaded, and if either is missing both are bound plainly and the layer's
                // result decides.
                if (alpha != 0) {
                    if (layer.isLoaded() && underLayer.isLoaded()) {
                        needRender = renderer.bindBlend(underLayer, layer, alpha);
                        textureBlend = true;
                    } else {
                        renderer.bind(underLayer);
                        needRender = renderer.bind(layer);
                    }
                } else {
                    needRender = renderer.bind(underLayer);
                }
            } else {
                needRender = renderer.bind(layer);
            }

            // Only DRAW_FACE may fall back to a loaded under layer. That fallback applies only at
            // depth 0 and moves the card back to z -0.08. All other effects stop here.
            if (!layer.isLoaded() || !needRender) {
                if (effects != 0) {
                    return;
                }

                if (underLayer != null && underLayer.isLoaded() && itemZ == 0) {
                    needRender |= renderer.bind(underLayer);
                    itemZ = -0.08f;
                }
                if (!needRender) {
                    return;
                }
            }

            gl.glPushMatrix();
            gl.glTranslatef(-itemX, -itemY, -itemZ);

            ColorState targetColor = card.getColor();
            // The card's own alpha times the layer alpha times the visibility stored by drawCards.
            // Every branch below starts from this value.
            float tintAlpha = targetColor.alpha * alpha * card.getVisibility();
            renderer.setColor(targetColor.red, targetColor.green, targetColor.blue, tintAlpha);

            if (effects == DRAW_TOUCH_BACKGROUND) {
                drawPageTexture(layer, renderer, gl, card);
            } else if (effects == DRAW_LABEL) {

                ColorState upperColor = card.getIconColor();
                float red = targetColor.red * upperColor.red;
                float green = targetColor.green * upperColor.green;
                float blue = targetColor.blue * upperColor.blue;
                // Label colour is the card colour times the icon colour, and its alpha includes
                // the card tint alpha.
                float blendAlpha1 = upperColor.alpha * tintAlpha;

                renderer.setColor(red, green, blue, blendAlpha1);

                drawPageShadow(layer, renderer, gl, 0.0f);
            } else if (effects == DRAW_TOUCH_HIGHLIGHT) {

                // The highlight quad is offset by the list's left and top padding and is drawn
                // without any texture matrix scaling.
                float scaleX = display.scaleToWorld(pageList.getPaddingLeft());
                float scaleY = display.scaleToWorld(pageList.getPaddingTop());
                gl.glPushMatrix();
                gl.glTranslatef(-scaleX, -scaleY, itemZ);

                QuadMesh.drawQuad(gl);

                gl.glPopMatrix();
            } else if (effects == DRAW_ICON) {

                if (card.dataItem.valid) {

                    ColorState upperColor = card.getIconColor();
                    // Icons use the animated frontColor rather than the card colour for RGB.
                    // tintAlpha still applies to their alpha.
                    float red = frontColor.red * upperColor.red;
                    float green = frontColor.green * upperColor.green;
                    float blue = frontColor.blue * upperColor.blue;
                    float blendAlpha2 = frontColor.alpha * upperColor.alpha;

                    renderer.setColor(red, green, blue, blendAlpha2 * tintAlpha);

                    gl.glPushMatrix();
                    gl.glTranslatef(0.0f, 0.0f, itemZ);
                    drawPageScaled(layer, renderer, gl, 0.0f, tintAlpha);
                    gl.glPopMatrix();
                }
            } else {

                // Half the card height in world units is the pivot for the x rotation. The
                // translate, rotate and translate back tilt the card about its edge at +half
                // height rather than its centre.
                float pageHeightWorld = 0.5f * card.getSize().getHeight()
                        / display.scaleToPixels(1.0f);

                gl.glRotatef(card.getRotation().y, 0, 1, 0);
                gl.glRotatef(card.getRotation().z, 0, 0, 1);
                gl.glTranslatef(0, pageHeightWorld, 0);
                gl.glRotatef(card.getRotation().x, 1, 0, 0);
                gl.glTranslatef(0, -pageHeightWorld, 0);

                if (effects == DRAW_FACE) {
                    drawPageLayer(renderer, gl, card, layer, alpha);
                    DeskResources.selectionSprite.begin(gl);
                } else if (effects == DRAW_OVERLAY) {

                    ColorState alphaColor = card.getFadeColor();
                    // The overlay is tinted by the fade colour only while the fade alpha is below
                    // 1.
                    if (alphaColor.alpha < 1.0f) {
                        float red = targetColor.red * alphaColor.red;
                        float green = targetColor.green * alphaColor.green;
                        float blue = targetColor.blue * alphaColor.blue;
                        float blendAlpha3 = alphaColor.alpha * tintAlpha;

                        renderer.setColor(red, green, blue, blendAlpha3);
                    }

                    drawPageOverlays(layer, renderer, gl, card);
                }
            }

            gl.glPopMatrix();

            // Undoes the blend binding only when two textures were blended in this call.
            if (textureBlend) {
                renderer.unbindBlend();
            }
        }
    }

    /*
     * draw a page's glow
     */

    private void drawPageGlow(Renderer renderer, GL11 gl, DisplayItem card,
            Texture texture, ColorState cardGlow, float alpha) {

        // Drawn only when the texture is missing or of type 3, or while any forced index is set.
        // Sizes add 4 px of width and 20 px of height around the card and are halved into half
        // extents.
        if (texture == null || texture.getType() == 3
                || forcedIndex != -1) {

            DeskResources.spriteBatch.bindBuffers(gl);

            gl.glPushMatrix();

            Point3 point = card.getDrawPosition();
            float targetX = display.scaleToWorld(point.x);
            float targetY = display.scaleToWorld(point.y);
            float targetZ = point.z;

            float targetWidth = (card.getSize().getWidth() + 4.0f)
                    / display.scaleToPixels(1.0f) / 2.0f;
            float targetHeight = (card.getSize().getHeight() + 20.0f)
                    / display.scaleToPixels(1.0f) / 2.0f;
            float hotHeight = card.getSize().getHeight()
                    / display.scaleToPixels(1.0f) / 2.0f;

            gl.glTranslatef(-targetX, -targetY, targetZ);

            // Same rotation and pivot as drawPageFace, so the glow follows the card's tilt.
            gl.glRotatef(card.getRotation().y, 0, 1, 0);
            gl.glRotatef(card.getRotation().z, 0, 0, 1);
            gl.glTranslatef(0, hotHeight, 0);
            gl.glRotatef(card.getRotation().x, 1, 0, 0);
            gl.glTranslatef(0, -hotHeight, 0);

            float targetAlpha = cardGlow.alpha * alpha;

            renderer.bind(resources.highlightTexture);

            // The shadow strip under the glow appears only at full opacity and while drawing and
            // shadows are enabled. Its alpha is glow alpha squared times layer alpha times
            // visibility times 0.2.
            if (drawEnabled && shadowEnabled && cardGlow.alpha * alpha == 1.0f) {
                gl.glPushMatrix();
                gl.glTranslatef(0.0f, -targetHeight - 0.05f, 0.0f);
                gl.glScalef(targetWidth, 0.05f, 0.025f);
                renderer.setAlpha(cardGlow.alpha * targetAlpha * card.getVisibility()
                        * 0.2f);
                DeskResources.spriteBatch.draw(gl, false);
                gl.glPopMatrix();
            }

            renderer.setColor(cardGlow.red, cardGlow.green, cardGlow.blue, targetAlpha
                    * cardGlow.alpha * card.getVisibility());
            gl.glPushMatrix();
            // The glow is drawn 0.075 units off on z, using the glow colour with alpha glow alpha
            // squared times layer alpha times visibility.
            gl.glTranslatef(0.0f, 0.0f, 0.075f);
            gl.glScalef(targetWidth, targetHeight, 0.025f);
            DeskResources.spriteBatch.draw(gl, false);
            gl.glPopMatrix();

            gl.glPopMatrix();

            DeskResources.spriteBatch.unbindBuffers(gl);
        }
    }

    /**
     * Sets the texture's mode, then uploads it if it is not loaded yet or else asks the renderer
     * to apply the new mode. A null layer is ignored.
     */
    private void applyPageMode(Renderer renderer, Texture layer, int effects) {

        if (layer != null) {

            layer.setMode(effects);

            if (!layer.isLoaded()) {
                renderer.load(layer);
            } else {
                renderer.updateMode(layer, effects);
            }
        }
    }

    /**
     * Stacks up to three badges at one corner of the card: tag texture for missingUrl, count badge
     * for hasCount and a flag badge. After each badge the matrix moves by that badge's height, so
     * each badge starts where the previous one ended.
     */
    private void drawPageOverlays(Texture face, Renderer renderer, GL11 gl, DisplayItem page) {
        if (page.dataItem.missingUrl
            || page.dataItem.hasCount || page.dataItem.flagged) {

            // Base badge size is 54x26 px times the screen scale. plusX and plusYTop are the half
            // extents in world units.
            float badgeX = ScreenLayout.scale * 54;
            float badgeY = ScreenLayout.scale * 26;

            float plusX = display.scaleToWorld(badgeX) / 2;
            float plusY = display.scaleToWorld(badgeY);
            float plusYTop = plusY / 2;

            float pageHeightWorld = page.getSize().getHeight()
                    / display.scaleToPixels(1.0f);
            float pageWidthWorld = page.getSize().getWidth()
                    / display.scaleToPixels(1.0f);

            // Page half size minus badge half size puts the badge centre so its edges line up with
            // the card's corner.
            float centerX = pageWidthWorld / 2 - plusX;
            float centerY = pageHeightWorld / 2 - plusYTop;

            float bubbleScale = 0.02f;
            float plusBubbleScaleX;
            float plusBubbleScaleY;
            float plusBubbleX = 54.0f / resources.tagTexture.width;
            float plusBubbleY = 26.0f / resources.tagTexture.height;

            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glPushMatrix();

            if (page.dataItem.missingUrl) {

                renderer.bind(resources.tagTexture);

                gl.glPushMatrix();
                // Subtracting -bubbleScale adds a 0.02 margin on x, and bubbleScale - centerY
                // mirrors the corner on y.
                gl.glTranslatef(centerX - -bubbleScale, bubbleScale - centerY, 0.0f);
                gl.glScalef(plusX, plusYTop, 1.0f);

                if (resources.tagTexture.isLoaded()) {
                    QuadMesh.draw(gl, 0.0f);
                }
                gl.glPopMatrix();
                // The step also includes the 0.02 margin, unlike the later badges, which step by
                // their height only.
                gl.glTranslatef(0.0f, bubbleScale + plusY, 0.0f);
            }

            Texture text = page.getBadgeTexture();

            // The badge texture takes the face texture's mode. It is loaded on first use,
            // otherwise its mode is updated.
            if (text != null) {
                if (text.isLoaded()) {
                    renderer.updateMode(text, face.getMode());
                } else {
                    text.setMode(face.getMode());
                    renderer.load(text);
                }
            }

            if (page.dataItem.hasCount) {

                // Badge size follows the badge texture's pixel size times the screen scale,
                // relative to the tag's 54x26 px region. Example: a tag texture 108 px wide, a
                // badge 80 px wide and scale 1.5 give 80 * 1.5 * 0.5 = 60 px. With no badge
                // texture or type 4, labelTexture is used at the size computed so far.
                if (text != null && text.getType() != 4) {

                    plusBubbleScaleX = text.width
                            * ScreenLayout.scale * plusBubbleX;
                    plusBubbleScaleY = text.height
                            * ScreenLayout.scale * plusBubbleY;

                    plusX = display.scaleToWorld(plusBubbleScaleX) / 2;
                    plusY = display.scaleToWorld(plusBubbleScaleY);
                    plusYTop = plusY / 2;

                    centerX = pageWidthWorld / 2 - plusX;
                    centerY = pageHeightWorld / 2 - plusYTop;
                } else {
                    text = resources.labelTexture;
                }

                renderer.bind(text);

                gl.glPushMatrix();
                gl.glTranslatef(centerX - -bubbleScale, bubbleScale - centerY, 0.0f);
                gl.glScalef(plusX, plusYTop, 1.0f);

                // Only the draw waits on loading. The bind and the translate after it still run,
                // so the stack layout stays the same.
                if (text.isLoaded()) {
                    QuadMesh.draw(gl, 0.0f);
                }
                gl.glPopMatrix();
                gl.glTranslatef(0.0f, plusY, 0.0f);
            }

            if (page.dataItem.flagged) {

                // Sized the same way as the count badge. When labelTexture is used instead, it is
                // drawn at the fixed 54x26 px base size.
                if (text != null && text.getType() != 4) {

                    plusBubbleScaleX = text.width
                            * ScreenLayout.scale * plusBubbleX;
                    plusBubbleScaleY = text.height
                            * ScreenLayout.scale * plusBubbleY;
                } else {
                    text = resources.labelTexture;

                    plusBubbleScaleX = 54
                            * ScreenLayout.scale;
                    plusBubbleScaleY = 26
                            * ScreenLayout.scale;
                }

                plusX = display.scaleToWorld(plusBubbleScaleX) / 2;
                plusY = display.scaleToWorld(plusBubbleScaleY);
                plusYTop = plusY / 2;

                renderer.bind(text);

                gl.glPushMatrix();
                gl.glTranslatef(pageWidthWorld / 2 - plusX - -bubbleScale, bubbleScale
                        - (pageHeightWorld / 2 - plusYTop), 0.0f);
                gl.glScalef(plusX, plusYTop, 1.0f);

                if (text.isLoaded()) {
                    QuadMesh.draw(gl, 0.0f);
                }
                gl.glPopMatrix();
                gl.glTranslatef(0.0f, plusY, 0.0f);

            }

            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glPopMatrix();
        }
    }

    /**
     * Draws one shelf sprite per step of items, using the shelf texture that drawCards binds
     * beforehand. Each sprite fades by the visibility of its first item and tilts according to its
     * height relative to the display's target y.
     */
    private void drawCardStack(Renderer renderer, GL11 gl, int rendertype,
            float layerAlpha) {

        int firstVisible = pageSet.getCenterRange().getFirst();
        int lastVisible = pageSet.getCenterRange().getLast();

        float pageWidth = display.scaleToWorld(pageList.getItemHeight()) / 2.0f;
        float pageHeight = display.scaleToWorld(pageList.getItemWidth()) / 2.0f;
        float pageDepth = display.scaleToWorld(pageList.getItemGap()) / 2.0f;

        // Item indices are divided by the step size to get shelf indices. Example: items 7..15
        // with step 3 give shelves 2..5.
        int startPage = firstVisible / pageList.getStepSize();
        int endPage = lastVisible / pageList.getStepSize();

        if (startPage < 0) {
            startPage = 0;
        }
        // endPage is raised to at least the last shelf, (sprites - 1) / step. Example: 10 sprites
        // with step 3 give shelf 3, so drawing continues to the end of the list.
        if (endPage < (pageSet.getSprites() - 1) / pageList.getStepSize()) {
            endPage = (pageSet.getSprites() - 1) / pageList.getStepSize();
        }

        Point3 point = tempVector;

        // Modulate mode multiplies the texture by the current colour, so the setAlpha fades below
        // take effect.
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

        for (int i = startPage; i <= endPage; i++) {

            int pagePosition = i * pageList.getStepSize();
            pageList.getItemPosition(pagePosition, point);

            float alpha = computeVisibility(point);
            alpha *= layerAlpha;
            alpha *= tintColor.alpha;

            // Nearly invisible shelves are skipped before any matrix work.
            if (alpha <= 0.001f) {
                continue;
            }

            renderer.setAlpha(alpha);

            Point3 stackPoint = point;

            float alphaA = stackPoint.y;
            float alphaB = display.targetY;
            float alphaC = 8;

            alphaA = display.scaleToWorld(alphaA);

            // The angle comes from atan2 with a fixed 8 against the y distance to targetY.
            // Example: a distance of 8 gives 45 degrees, so angle is 45, and with pageFlip 0 the
            // tilt is (-45 - 20) * 1 = -65 degrees.
            float angle = (float) Math.toDegrees(Math.atan2(alphaC,
                    alphaB - alphaA));
            angle = 90.0f - angle;

            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glPushMatrix();
            // Unlike cards, the z position here goes through scaleToWorld too.
            float scalex = display.scaleToWorld(-stackPoint.x);
            float scaley = display.scaleToWorld(-stackPoint.y);
            float scalez = display.scaleToWorld(-stackPoint.z);
            gl.glTranslatef(scalex, scaley, scalez);
            float tilt = (-angle - 20) * Math.abs((0.5f - pageFlip) / 0.5f);
            gl.glRotatef(tilt, 1.0f, 0, 0);
            gl.glScalef(pageHeight, pageWidth, pageDepth);
            DeskResources.spriteBatch.draw(gl, false);
            gl.glPopMatrix();
        }
    }

    /**
     * The press texture is chosen only when the card is pressed, useHighlight is off and touch is
     * enabled. Otherwise the layer is null and drawPageFace draws nothing, though the mesh is
     * still begun and ended.
     */
    private void drawTouchHighlight(Renderer renderer, GL11 gl, DisplayItem card, float alpha) {

        Texture highlight = null;

        boolean lowState = card.isPressed();

        if (lowState && !useHighlight && touchEnabled) {
            highlight = resources.pressTexture;
        }

        if (touchMode == 0) {

            DeskResources.backgroundMesh.begin((GL10) gl);

            drawPageFace(renderer, gl, card, highlight, DRAW_TOUCH_BACKGROUND, null, alpha);

            DeskResources.backgroundMesh.end(gl);

        } else if (touchMode == 1) {

            DeskResources.screenMesh.begin((GL10) gl);

            drawPageFace(renderer, gl, card, highlight, DRAW_TOUCH_HIGHLIGHT, null, alpha);

            DeskResources.screenMesh.end(gl);
        }
    }

    /**
     * Draws a thin frame strip and a wider, half-alpha shadow strip along the bottom of the card.
     * Gating and card rotation are the same as in drawPageGlow.
     */
    private void drawPageEdges(Renderer renderer, GL11 gl, DisplayItem card,
            Texture texture, ColorState cardGlow, float alpha) {

        if (texture == null || texture.getType() == 3
                || forcedIndex != -1) {

            DeskResources.spriteBatch.bindBuffers(gl);

            gl.glPushMatrix();

            Point3 point = card.getDrawPosition();
            float targetX = display.scaleToWorld(point.x);
            float targetY = display.scaleToWorld(point.y);
            float targetZ = point.z;

            float targetWidth = (card.getSize().getWidth() + 4.0f)
                    / display.scaleToPixels(1.0f) / 2.0f;
            float targetHeight = (card.getSize().getHeight() + 20.0f)
                    / display.scaleToPixels(1.0f) / 2.0f;
            float hotHeight = card.getSize().getHeight()
                    / display.scaleToPixels(1.0f) / 2.0f;

            gl.glTranslatef(-targetX, -targetY, targetZ);

            gl.glRotatef(card.getRotation().y, 0, 1, 0);
            gl.glRotatef(card.getRotation().z, 0, 0, 1);
            gl.glTranslatef(0, hotHeight, 0);
            gl.glRotatef(card.getRotation().x, 1, 0, 0);
            gl.glTranslatef(0, -hotHeight, 0);

            float targetAlpha = cardGlow.alpha * alpha;

            renderer.setColor(cardGlow.red, cardGlow.green, cardGlow.blue, cardGlow.alpha * targetAlpha
                    * card.getVisibility());

            renderer.bind(resources.frameTexture);

            gl.glPushMatrix();
            // The strip's half height is 0.025, and translating by 0.025 - targetHeight sets its
            // bottom on the card's padded bottom edge.
            gl.glTranslatef(0.0f, 0.025f - targetHeight, 0.0f);
            gl.glScalef(targetWidth, 0.025f, 0.05f);
            DeskResources.spriteBatch.draw(gl, false);
            gl.glPopMatrix();

            renderer.bind(resources.shadowTexture);

            gl.glPushMatrix();
            renderer.setColor(cardGlow.red, cardGlow.green, cardGlow.blue, targetAlpha * 0.5f
                    * card.getVisibility());
            // The shadow strip is three times as tall and is moved 0.075 back on z, so it lies
            // behind the frame strip.
            gl.glTranslatef(0.0f, 0.075f - targetHeight, -0.075f);
            gl.glScalef(targetWidth, 0.075f, 0.025f);
            DeskResources.spriteBatch.draw(gl, false);
            gl.glPopMatrix();

            gl.glPopMatrix();

            DeskResources.spriteBatch.unbindBuffers(gl);
        }
    }

    /**
     * Draws an icon for each decorated, visible item in the prerotate range at its icon offset. It
     * relies on the visibility drawCards stored on each card.
     */
    private void drawIcons(Renderer renderer, GL11 gl, int layerType, float layerAlpha) {

        int firstItem = pageSet.getPrerotateRange().getFirst();
        int lastItem = pageSet.getPrerotateRange().getLast();

        DeskResources.selectionSprite.begin(gl);

        for (int i = firstItem; i <= lastItem; i++) {

            DisplayItem card;
            // An index of -1 in the range gives no card.
            if (i != -1) {
                card = pageSet.getItem(i);
            } else {
                card = null;
            }

            if (card != null && card.getVisibility() > 0.001f && card.isDecorated()) {

                Texture icon = resources.iconTextureP;
                if (card.dataItem != null) {
                    // Selectable items show the icon for pageState only when they are the active
                    // index. Non-selectable items always use getIconTexture(0). Other items keep
                    // the default icon.
                    if (card.dataItem.hasLocalFile && activeIndex == i) {
                        icon = getIconTexture(pageState);
                    } else if (!card.dataItem.hasLocalFile) {
                        icon = getIconTexture(0);
                    }
                }

                // prepare runs even when getIconTexture returned null. Only the draw itself needs
                // a texture.
                renderer.prepare(icon);

                if (icon != null) {
                    float iconX = display.scaleToWorld(card.getIconOffset().x);
                    float iconY = display.scaleToWorld(card.getIconOffset().y);

                    gl.glPushMatrix();
                    gl.glTranslatef(-iconX, -iconY, -0.0f);
                    drawPageFace(renderer, gl, card, icon, DRAW_ICON, null, layerAlpha);
                    gl.glPopMatrix();
                }
            }
        }

        DeskResources.selectionSprite.end(gl);
    }

    /**
     * Drops the target, so commit and resetPageState do nothing until setTarget runs again.
     */
    public void clear() {
        activeIndex = -1;
        pageState = PAGE_STATE_NONE;
    }

    /**
     * scroll goes to scrollOffset, active to touchMode, help to useHighlight and splash to
     * touchEnabled.
     */
    public void setTouchState(int scroll, int active, boolean help, boolean splash) {

        scrollOffset = scroll;
        touchMode = active;
        useHighlight = help;
        touchEnabled = splash;
    }

    /**
     * Only layerType and layerAlpha are passed on to drawIcons. Afterwards the depth function is
     * left at LEQUAL for later drawing.
     */
    public void drawIconLayer(Renderer renderer, GL11 gl, float layerAlpha, int layerType, int fade,
            float width, float height, boolean frustrumCheck) {

        drawIcons(renderer, gl, layerType, layerAlpha);

        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    /**
     * Two passes: the shelf stack, only when drawing is enabled and the shelf texture is loaded,
     * then every card in the prerotate range. Blending is on during each pass and off between and
     * after them.
     */
    public void drawCards(Renderer renderer, GL11 gl, int layerType, float layerAlpha) {
        /*
         * render card stack
         */

        gl.glEnable(GL11.GL_BLEND);

        if (drawEnabled) {

            if (resources.shelfTexture.isLoaded()) {

                DeskResources.spriteBatch.bindBuffers(gl);

                renderer.bind(resources.shelfTexture);

                drawCardStack(renderer, gl, layerType, layerAlpha);

                DeskResources.spriteBatch.unbindBuffers(gl);
            }

        }

        gl.glDisable(GL11.GL_BLEND);

        /* draw all cards */
        if (!pageSet.isEmpty()) {

            gl.glEnable(GL11.GL_BLEND);

            final int centerFirst = pageSet.getCenterRange().getFirst();
            final int centerLast = pageSet.getCenterRange().getLast();
            final int visibleFirst = pageSet.getVisibleRange().getFirst();
            final int visibleLast = pageSet.getVisibleRange().getLast();

            int prerotateStart = pageSet.getPrerotateRange().getFirst();
            int prerotateEnd = pageSet.getPrerotateRange().getLast();

            final int scrollItem = scrollOffset;

            QuadMesh blend = DeskResources.selectionSprite;

            Context ctx = renderer.getContext();

            int render = PAGE_EFFECTS_LIST_ICON;
            int render2 = 2;

            for (int i = prerotateStart; i <= prerotateEnd; i++) {

                DisplayItem card = null;
                if (i != -1) {
                    card = pageSet.getItem(i);
                }
                if (card != null) {

                    if (scrollItem == i) {
                        card.setActive(true, false);
                    } else {
                        card.setActive(false, true);
                    }

                    Texture pageTexture = card.getTexture(ctx, sharedPageSize);
                    Facet mainTexture = card.getTitle();
                    Facet alertTexture = card.getSubtitle();

                    if ((i >= visibleFirst) && (i <= visibleLast)) {

                        // Cards inside the center range get mode 4 and the rest of the visible
                        // range gets mode 2. Cards outside the visible range keep their current
                        // mode.
                        int effects = render;
                        if (i < centerFirst || i > centerLast) {
                            effects = render2;
                        }

                        applyPageMode(renderer, pageTexture, effects);
                        applyPageMode(renderer, mainTexture, effects);
                        applyPageMode(renderer, alertTexture, effects);
                    }

                    // A card without a page texture is skipped. Later cards in the prerotate range
                    // are still drawn this frame.
                    if (pageTexture == null) {
                        continue;
                    }

                    Point3 point = card.getPosition();

                    // Stored before the skip check, so a hidden card keeps visibility 0. That
                    // stored value is what drawPageFace and drawIcons read.
                    float pageAlpha = computeVisibility(point);
                    if (i != selectedIndex) {
                        if (selectedIndex != -1) {
                            pageAlpha = 0f;
                        }
                    }

                    card.setVisibility(pageAlpha);

                    // Written as a negation so that NaN is skipped as well.
                    if (!(pageAlpha > 0.001f)) {
                        continue;
                    }

                    // Depth testing is off while each card's layers are drawn, so glow, face,
                    // overlays and highlights draw in this call order instead of by depth.
                    gl.glDisable(GL11.GL_DEPTH_TEST);

                    // Textures of type 4 are drawn with the cover texture instead.
                    if (pageTexture.getType() == 4) {
                        pageTexture = resources.coverTexture;
                    }

                    if (card.isHighlighted() || i == forcedIndex) {
                        drawPageGlow(renderer, gl, card, pageTexture, card.getColor(), layerAlpha);
                    }

                    blend.begin(gl);

                    // The face is drawn only when binding succeeds. Overlays and badges below are
                    // still drawn either way.
                    if (renderer.bind(pageTexture)) {
                        drawPageFace(renderer, gl, card, pageTexture, DRAW_FACE, null, layerAlpha);
                    }

                    blend.end(gl);

                    blend.begin(gl);

                    drawPageFace(renderer, gl, card, pageTexture, DRAW_OVERLAY, null, layerAlpha);

                    blend.end(gl);

                    drawTouchHighlight(renderer, gl, card, layerAlpha);

                    if (card.isHighlighted() || i == forcedIndex) {
                        drawPageEdges(renderer, gl, card, pageTexture, card.getColor(), layerAlpha);
                        if (card.isDecorated()) {
                            drawPageLabels(renderer, gl, card, layerAlpha);
                        }
                    }

                    gl.glEnable(GL11.GL_DEPTH_TEST);
                }
            }


            gl.glDisable(GL11.GL_BLEND);

        }
    }

    /**
     * Draws one card lifted 0.7 units along z toward the eye. Scale and y are corrected for that
     * lift, and reflections are suppressed.
     */
    public void drawDraggedCard(Renderer renderer, GL11 gl, DisplayItem card) {

        gl.glEnable(GL11.GL_BLEND);

        Context ctx = renderer.getContext();

        Texture pageTexture = card.getTexture(ctx, sharedPageSize);

        // Perspective compensation. Example: eyeZ 3.5 gives (3.5 - 0.7) / 3.5 = 0.8.
        float scale = (display.eyeZ - 0.7f) / display.eyeZ;

        Point3 point = card.getPosition();
        float pageOffset = 0.7f;

        float targetX = display.scaleToWorld(point.x);
        float cardY = display.scaleToWorld(point.y);
        float targetY;

        float diffA = cardY - display.eyeY;
        float diffB = 0.7f;
        float diffC = display.eyeZ;

        // Both branches give cardY + (eyeY - cardY) * 0.7 / eyeZ, moving the card toward eyeY by
        // that fraction. Example with eyeZ 3.5 and eyeY 0: cardY 2 gives 1.6, and cardY -2 gives
        // -1.6.
        if (cardY > display.eyeY) {
            targetY = cardY - ((diffA * diffB) / diffC);
        } else {
            targetY = display.eyeY + cardY - cardY;
            diffB = display.eyeZ - diffB;
            targetY = targetY - ((display.eyeY - cardY) * diffB) / diffC;
        }

        float targetZ = point.z;

        renderer.setAlpha(card.getDragColor().alpha);

        QuadMesh blend = DeskResources.selectionSprite;
        blend.begin(gl);

        renderer.prepare(pageTexture);

        if (pageTexture != null && pageTexture.getType() == 4) {
            pageTexture = resources.coverTexture;
        }

        renderer.bind(pageTexture);

        gl.glPushMatrix();
        gl.glTranslatef(-targetX, -targetY, -targetZ - pageOffset);

        gl.glRotatef(card.getRotation().y, 0, 1, 0);
        gl.glRotatef(card.getRotation().z, 0, 0, 1);
        // The x rotation pivots at a fixed 0.5 units rather than at half the card height.
        gl.glTranslatef(0, 0.5f, 0);
        gl.glRotatef(card.getRotation().x, 1, 0, 0);
        gl.glTranslatef(0, -0.5f, 0);

        gl.glScalef(scale, scale, 1f);

        boolean drawShadow = shadowEnabled;
        shadowEnabled = false; // no shadow for dragged card

        drawPageWithEffects(pageTexture, renderer, gl, card, 0.0f, false, 1.0f);

        shadowEnabled = drawShadow;

        // Alpha is reset to 1 because the drag alpha set above would otherwise carry into later
        // draws.
        renderer.setAlpha(1.0f);

        gl.glPopMatrix();

        blend.end(gl);

        gl.glDisable(GL11.GL_BLEND);
    }

    /**
     * Changes only the target colour. stepIconColor then moves the icon colour there over later
     * frames.
     */
    public void setShadowed(boolean useShadow) {

        if (useShadow) {
            targetColor.set(ScreenLayout.colorShadow);
        } else {
            targetColor.set(ScreenLayout.colorWhite);
        }
    }

    /**
     * Reports only whether the flip tween is running.
     */
    public boolean isFlipping(float delta) {
        return flipAnimation.isRunning();
    }

    /**
     * True only for states 1 and 9. It does not depend on this renderer's state.
     */
    public boolean isBackShown(int state) {

        return (state == 1 || state == 9);
    }

    public void resetPageState() {
        if (activeIndex != -1) {
            pageState = PAGE_STATE_NONE;
        }
    }

    public void select(int index) {
        forcedIndex = index;
    }

    public void setVisible(boolean active) {
        drawEnabled = active;
    }

    /* moves the icon color one step towards the target color */
    public boolean stepIconColor(float delta) {
        // Each channel is interpolated with delta, and true is returned only when a step was
        // taken. Once frontColor matches it returns false.
        boolean handled = false;
        if (!frontColor.matches(targetColor)) {
            frontColor.alpha = MotionUtils.lerp(frontColor.alpha, targetColor.alpha,
                    delta);
            frontColor.red = MotionUtils.lerp(frontColor.red, targetColor.red,
                    delta);
            frontColor.green = MotionUtils.lerp(frontColor.green, targetColor.green,
                    delta);
            frontColor.blue = MotionUtils.lerp(frontColor.blue, targetColor.blue,
                    delta);
            handled = true;
        }
        return handled;
    }

    /**
     * Indexes 0 and 2 give icon P, 1 and 3 give icon Q, and 4 gives icon R. Any other index gives
     * null, and drawIcons then draws no icon for that card.
     */
    public Texture getIconTexture(int aIndex) {

        Texture returnTexture = null;

        switch (aIndex) {
            case 0:
            case 2:
                returnTexture = resources.iconTextureP;
                break;

            case 1:
            case 3:
                returnTexture = resources.iconTextureQ;
                break;

            case PAGE_EFFECTS_LIST_ICON:
                returnTexture = resources.iconTextureR;
                break;
        }

        return returnTexture;
    }

    /**
     * Puts the target back into PAGE_STATE_INIT. This happens only while a target is set.
     */
    public void commit() {

        if (activeIndex != -1) {

            pageState = PAGE_STATE_INIT;

        }
    }

    /**
     * setActive and isActive write and read shadowEnabled, which gates card reflections and the
     * glow shadow strip.
     */
    public void setActive(boolean enabled) {
        shadowEnabled = enabled;
    }

    public void setTarget(int index) {

        activeIndex = index;
        pageState = PAGE_STATE_INIT;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public boolean isVisible() {
        return drawEnabled;
    }

    /**
     * Returns the live field. Changing its alpha fades the shelf stack on the next drawCards.
     */
    public ColorState getColorState() {
        return tintColor;
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setIndex(int index) {
        selectedIndex = index;
    }

    public boolean isActive() {
        return shadowEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

}
