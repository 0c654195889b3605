package jp.co.welrirel.graphics.scene;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.texture.TextureUtil;
import jp.co.welrirel.ui.scene.texture.Image;
import jp.co.welrirel.util.log.LogUtil;

/**
 * GL ES 1.x renderer of the scene parts. Each frame it collects the parts into a RenderList,
 * uploads queued textures, updates updateList and draws backgrounds, then drawList. Touches go to
 * the overlays, touchList and sprites; surface events, keys and sensor readings to the parts and
 * every sprite they register.
 *
 * Images and text are drawn in screen pixels from the top left, with the draw_texture extension.
 */
public class Renderer implements GLSurfaceView.Renderer {

    private static final String TAG = "Renderer";
    private static final int MAX_ALPHA_DEPTH = 16;

    /** The desk's wallpaper widget; the parts draw their own background. */
    public SpriteSettings backgroundWidget;

    private final GLSurfaceView view;
    private final Context context;
    private final ArrayList<SpriteSettings> parts = new ArrayList<SpriteSettings>();
    private final RenderList renderList = new RenderList();
    private final TextureUtil textureUtil = new TextureUtil();
    private final ArrayList<Texture> uploadQueue = new ArrayList<Texture>();
    private final SparseArray<Image> images = new SparseArray<Image>();
    private final int[] textureNames = new int[1];

    private GL11 gl;
    private int viewWidth;
    private int viewHeight;
    private boolean surfaceReady;
    private boolean paused;
    private long frameTime;
    private long deltaTime;
    private float fieldOfView = 45f;

    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float alpha = 1f;
    private final float[] alphaStack = new float[MAX_ALPHA_DEPTH];
    private int alphaDepth;
    private float alphaScale = 1f;

    /** The sprite that took the last ACTION_DOWN; it gets the rest of the gesture first. */
    private SpriteSettings touchTarget;

    public Renderer(GLSurfaceView view) {
        this.view = view;
        this.context = view.getContext();
    }

    // ---- loop ----

    public void addPart(SpriteSettings part) {
        synchronized (parts) {
            parts.add(part);
        }
    }

    /** True once a surface has been created and sized. */
    public boolean isReady() {
        return surfaceReady;
    }

    /**
     * Stops asking for frames. The parts hear of the pause from their view, not from here.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        requestRender();
    }

    /** Drops the parts and frees every image handed out; the parts free their own textures. */
    public void release() {
        synchronized (parts) {
            parts.clear();
        }
        synchronized (images) {
            for (int i = 0; i < images.size(); i++) {
                images.valueAt(i).release();
            }
            images.clear();
        }
        synchronized (uploadQueue) {
            uploadQueue.clear();
        }
        surfaceReady = false;
    }

    /** Runs the event on the GL thread. */
    public void queueEvent(Runnable event) {
        view.queueEvent(event);
    }

    public void requestRender() {
        view.requestRender();
    }

    public GL11 getGl() {
        return gl;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        GL11 gl = (GL11) gl10;
        setGl(gl);
        // Names from an earlier context are gone; images are decoded again on demand.
        synchronized (images) {
            images.clear();
        }
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        for (SpriteSettings sprite : collectTargets()) {
            sprite.onSurfaceCreated(this, gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GL11 gl = (GL11) gl10;
        setGl(gl);
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height);
        surfaceReady = true;
        for (SpriteSettings sprite : collectTargets()) {
            sprite.onSurfaceChanged(this, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GL11 gl = (GL11) gl10;
        setGl(gl);
        long now = SystemClock.uptimeMillis();
        deltaTime = frameTime == 0 ? 0 : now - frameTime;
        frameTime = now;

        flush();

        List<SpriteSettings> updates;
        List<SpriteSettings> draws;
        synchronized (renderList) {
            renderList.clear();
            for (SpriteSettings part : partsCopy()) {
                part.register(this, renderList);
            }
            updates = new ArrayList<SpriteSettings>(renderList.updateList);
            draws = new ArrayList<SpriteSettings>(renderList.backgrounds);
            draws.addAll(renderList.drawList);
        }

        boolean animating = false;
        float seconds = deltaTime / 1000f;
        for (SpriteSettings sprite : updates) {
            animating |= sprite.update(this, seconds);
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        resetState();
        for (SpriteSettings sprite : draws) {
            if (!sprite.isHidden() && sprite.active) {
                sprite.prepare(this, gl);
                sprite.draw(this, gl);
            }
        }
        if (animating && !paused) {
            requestRender();
        }
    }

    private void setGl(GL11 gl) {
        this.gl = gl;
        textureUtil.setGL(gl);
    }

    /**
     * The parts, then every other sprite that they register now, each once. Surface events go to
     * all of them, since a part need not pass them on to what it registers.
     */
    private List<SpriteSettings> collectTargets() {
        RenderList list = new RenderList();
        for (SpriteSettings part : partsCopy()) {
            part.register(this, list);
        }
        return targets(list);
    }

    /** As collectTargets, from the lists of the last frame. */
    private List<SpriteSettings> lastTargets() {
        synchronized (renderList) {
            return targets(renderList);
        }
    }

    private List<SpriteSettings> targets(RenderList list) {
        Set<SpriteSettings> seen = Collections.newSetFromMap(new IdentityHashMap<SpriteSettings, Boolean>());
        List<SpriteSettings> targets = new ArrayList<SpriteSettings>();
        List<List> lists = Arrays.<List>asList(partsCopy(), list.overlays, list.sprites,
                list.touchList, list.drawList, list.updateList, list.backgrounds);
        for (List sprites : lists) {
            for (Object sprite : sprites) {
                if (seen.add((SpriteSettings) sprite)) {
                    targets.add((SpriteSettings) sprite);
                }
            }
        }
        return targets;
    }

    private ArrayList<SpriteSettings> partsCopy() {
        synchronized (parts) {
            return new ArrayList<SpriteSettings>(parts);
        }
    }

    // ---- input ----

    /**
     * ACTION_DOWN goes to the overlays, then to touchList and sprites from the last entry back,
     * to each shown sprite that contains the point, until one consumes it; that one keeps the rest
     * of the gesture. Later events go to it first, then the same way to the others.
     */
    public boolean onTouchEvent(MotionEvent event) {
        List<SpriteSettings> targets;
        synchronized (renderList) {
            targets = new ArrayList<SpriteSettings>(renderList.overlays);
            List touch = renderList.touchList;
            for (int i = touch.size() - 1; i >= 0; i--) {
                targets.add((SpriteSettings) touch.get(i));
            }
            List sprites = renderList.sprites;
            for (int i = sprites.size() - 1; i >= 0; i--) {
                targets.add((SpriteSettings) sprites.get(i));
            }
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
        }
        boolean handled = false;
        SpriteSettings target = touchTarget;
        if (target != null) {
            handled = target.onTouch(event);
        }
        for (int i = 0; i < targets.size() && !handled; i++) {
            SpriteSettings sprite = targets.get(i);
            if (sprite != target && sprite.isShown() && sprite.active
                    && sprite.contains(event.getX(), event.getY())) {
                handled = sprite.onTouch(event);
                if (handled && action == MotionEvent.ACTION_DOWN) {
                    touchTarget = sprite;
                }
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        if (handled) {
            requestRender();
        }
        return handled;
    }

    /** Offers the key to the parts, then to the last frame's sprites, until one consumes it. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The desk hands its view only the key-ups (DeskApp consumes MENU's down); the parts take
        // keys in onKeyDown, and pass them on to their selected page.
        for (SpriteSettings part : partsCopy()) {
            if (part.onKeyDown(keyCode, event)) {
                requestRender();
                return true;
            }
        }
        for (SpriteSettings sprite : lastTargets()) {
            if (sprite.onKeyUp(keyCode, event)) {
                requestRender();
                return true;
            }
        }
        return false;
    }

    public void onSensorChanged(SensorEvent event) {
        for (SpriteSettings sprite : lastTargets()) {
            sprite.onSensorChanged(this, event);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes need no redraw.
    }

    // ---- time ----

    /** Uptime in milliseconds at the start of the current frame. */
    public long getFrameTime() {
        return frameTime;
    }

    public long getTime() {
        return frameTime;
    }

    public long getCurrentTime() {
        return frameTime;
    }

    /** Milliseconds since the previous frame, 0 on the first. */
    public long getDeltaTime() {
        return deltaTime;
    }

    // ---- textures ----

    /** A texture of the drawable resId, queued for upload; pinned ones survive release. */
    public Texture loadTexture(int resId, boolean pinned) {
        Texture texture = createTexture(resId);
        texture.setPinned(pinned);
        enqueue(texture);
        return texture;
    }

    /** A texture of the drawable resId; it uploads when first bound or queued. */
    public Texture createTexture(int resId) {
        return new Image(getResources(), resId);
    }

    /** Queues the texture for upload at the start of the next frame. */
    public void enqueue(Texture texture) {
        if (texture == null) {
            return;
        }
        synchronized (uploadQueue) {
            if (texture.getState() == Texture.STATE_NONE || texture.getState() == Texture.STATE_ERROR) {
                texture.setState(Texture.STATE_PENDING);
            }
            if (texture.getState() == Texture.STATE_PENDING && !uploadQueue.contains(texture)) {
                uploadQueue.add(texture);
            }
        }
    }

    /** Queues the texture in the given layer. */
    public void enqueue(Texture texture, int layer) {
        if (texture != null) {
            texture.setLayer(layer);
        }
        enqueue(texture);
    }

    public void preload(Texture texture) {
        enqueue(texture);
    }

    public void load(Texture texture) {
        enqueue(texture);
    }

    public void prepare(Texture texture) {
        enqueue(texture);
    }

    public void prepareTexture(Texture texture) {
        enqueue(texture);
    }

    public void requestLoad(Texture texture) {
        enqueue(texture);
    }

    /** Uploads every queued texture now; needs the GL thread. */
    public void flush() {
        ArrayList<Texture> queued;
        synchronized (uploadQueue) {
            queued = new ArrayList<Texture>(uploadQueue);
            uploadQueue.clear();
        }
        for (Texture texture : queued) {
            upload(texture);
        }
    }

    public void setPriority(Texture texture, int layer) {
        texture.setLayer(layer);
    }

    public void setTexturePriority(Texture texture, int layer) {
        texture.setLayer(layer);
    }

    public void updateMode(Texture texture, int mode) {
        texture.setMode(mode);
    }

    /**
     * Renders the bitmap, uploads it and tells the texture's callback. Returns true when the
     * texture is loaded afterwards.
     */
    private boolean upload(Texture texture) {
        if (texture.isLoaded()) {
            return true;
        }
        if (gl == null) {
            return false;
        }
        texture.setState(Texture.STATE_LOADING);
        boolean loaded = false;
        try {
            if (textureUtil.prepareBitmap(texture)) {
                int error = textureUtil.uploadTexture(texture, textureNames);
                if (error == GL10.GL_NO_ERROR) {
                    texture.textureId = textureNames[0];
                    texture.deleted = false;
                    texture.setGL(gl);
                    texture.hasError = false;
                    loaded = true;
                } else {
                    LogUtil.error(TAG, "texture upload failed, glError " + error);
                }
                // The pixels are on the GPU now.
                if (texture.bitmap != null) {
                    texture.bitmap.recycle();
                    texture.bitmap = null;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.error(TAG, e, "texture render failed: ", texture);
        }
        texture.hasError = !loaded;
        texture.setState(loaded ? Texture.STATE_LOADED : Texture.STATE_ERROR);
        if (loaded) {
            texture.onUploaded(gl);
        }
        texture.notifyState();
        return loaded;
    }

    /**
     * Binds the texture on the active unit, uploading it first if needed. False when it could not
     * be loaded or bound.
     */
    public boolean bindTexture(Texture texture) {
        if (texture == null || !upload(texture)) {
            return false;
        }
        return textureUtil.bindTexture(texture) == GL10.GL_NO_ERROR;
    }

    public boolean bind(Texture texture) {
        return bindTexture(texture);
    }

    public boolean select(Texture texture) {
        return bindTexture(texture);
    }

    /** Binds first on unit 0 and second on unit 1, mixed by factor; end with endBlend. */
    public boolean bindBlend(Texture first, Texture second, float factor) {
        if (first == null || second == null || !upload(first) || !upload(second)) {
            return false;
        }
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        return textureUtil.bindBlendTextures(first, second, factor);
    }

    public boolean bindBlended(Texture first, Texture second, float factor) {
        return bindBlend(first, second, factor);
    }

    public boolean blend(Texture first, Texture second, float factor) {
        return bindBlend(first, second, factor);
    }

    /** Turns unit 1 off again and makes unit 0 active. */
    public void endBlend() {
        textureUtil.disableTexture();
    }

    public void unbindBlend() {
        endBlend();
    }

    // ---- images and text ----

    /** The image of drawable resId, made once and kept; null for 0. */
    public Image getImage(int resId) {
        if (resId == 0) {
            return null;
        }
        synchronized (images) {
            Image image = images.get(resId);
            if (image == null) {
                image = new Image(getResources(), resId);
                images.put(resId, image);
            }
            return image;
        }
    }

    /** Draws the image stretched to the rectangle (x, y, width, height) in screen pixels. */
    public void drawImage(Image image, float x, float y, float width, float height) {
        if (bindTexture(image)) {
            drawTexture(x, y, 0f, width, height);
        }
    }

    /**
     * Draws to over from at the rectangle, mixed by amount (0 shows from, 1 shows to). With no
     * from image, to is drawn alone.
     */
    public void drawCrossFade(Image from, Image to, float amount, float x, float y, float z,
            float width, float height) {
        if (from == null || from == to) {
            if (bindTexture(to)) {
                drawTexture(x, y, z, width, height);
            }
            return;
        }
        if (bindBlend(from, to, amount)) {
            drawTexture(x, y, z, width, height);
        }
        endBlend();
    }

    /** Draws the bound texture at (x, y, depth z) with the size (width, height) in pixels. */
    public void drawTexture(float x, float y, float z, float width, float height) {
        ((GL11Ext) gl).glDrawTexfOES(x, viewHeight - y - height, z, width, height);
    }

    /** Uploads the text's texture if it is not yet. */
    public void prepareText(Facet text) {
        if (text != null) {
            upload(text);
        }
    }

    /** Draws the text's texture at its own size, its top left at (x, y). */
    public void drawText(Facet text, int x, float y) {
        if (bindTexture(text)) {
            drawTexture(x, y, 0f, text.width, text.height);
        }
    }

    // ---- state ----

    /** Sets the colour images are modulated with; its alpha is scaled by pushAlpha. */
    public void setColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        applyColor();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        applyColor();
    }

    public float getAlpha() {
        return alpha * alphaScale;
    }

    /** Scales the alpha of everything drawn until popAlpha. */
    public void pushAlpha(float scale) {
        if (alphaDepth < MAX_ALPHA_DEPTH) {
            alphaStack[alphaDepth++] = alphaScale;
        }
        alphaScale *= scale;
        applyColor();
    }

    public void popAlpha() {
        alphaScale = alphaDepth > 0 ? alphaStack[--alphaDepth] : 1f;
        applyColor();
    }

    /** The state images are drawn in: 2D textures on unit 0, modulated by the colour. */
    public void prepareState() {
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        applyColor();
    }

    /** prepareState with an opaque white colour. */
    public void resetState() {
        red = 1f;
        green = 1f;
        blue = 1f;
        alpha = 1f;
        prepareState();
    }

    /** Sets a perspective projection with the vertical field of view fov in degrees. */
    public void setFieldOfView(float fov) {
        fieldOfView = fov;
        if (gl == null || viewHeight == 0) {
            return;
        }
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, fieldOfView, (float) viewWidth / viewHeight, 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    private void applyColor() {
        if (gl != null) {
            gl.glColor4f(red, green, blue, alpha * alphaScale);
        }
    }
}
