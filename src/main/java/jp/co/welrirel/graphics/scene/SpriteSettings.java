package jp.co.welrirel.graphics.scene;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

/**
 * Base of everything the Renderer collects, updates, draws and feeds input to.
 *
 * Sprites override a hook under one of several names. The Renderer calls the first name of each
 * group below; the base method of any name passes the call on to the name that the most derived
 * class declares, and a super call from an override passes it on to the classes above.
 */
public class SpriteSettings {

    private static final Class<?>[] LIST_ARGS = {Renderer.class, RenderList.class};
    private static final Class<?>[] GL_ARGS = {Renderer.class, GL11.class};
    private static final Class<?>[] UPDATE_ARGS = {Renderer.class, float.class};
    private static final Class<?>[] TOUCH_ARGS = {MotionEvent.class};
    private static final Class<?>[] POINT_ARGS = {float.class, float.class};
    private static final Class<?>[] SIZE_ARGS = {Renderer.class, int.class, int.class};
    private static final Class<?>[] SENSOR_ARGS = {Renderer.class, SensorEvent.class};

    /** Adds the sprite to the frame's lists. */
    private static final String[] REGISTER_HOOK = {"register", "onPrepareRender", "registerRender",
            "collect", "addToRenderList", "collectRenderables", "onRender", "onPrepareDraw"};
    /** Draws the sprite. */
    private static final String[] DRAW_HOOK = {"draw", "render", "drawScene", "onDrawFrame"};
    /** Sets up GL state before draw. */
    private static final String[] PREPARE_HOOK = {"prepare", "prepareFrame"};
    /** Advances the sprite by the frame's seconds; true asks for another frame. */
    private static final String[] UPDATE_HOOK = {"update", "onUpdate"};
    /** Takes a touch; true consumes it. */
    private static final String[] TOUCH_HOOK = {"onTouch", "onTouchEvent"};
    /** Whether a point is on the sprite. */
    private static final String[] HIT_HOOK = {"contains", "hitTest"};
    /** The surface size changed. */
    private static final String[] SIZE_HOOK = {"onSurfaceChanged", "onResize", "onViewportChanged"};
    /** A sensor reading. */
    private static final String[] SENSOR_HOOK = {"onSensorChanged", "onSensorEvent"};

    /** Declared methods by class, name and parameter count; a miss is stored as NONE. */
    private static final HashMap<String, Object> METHODS = new HashMap<String, Object>();
    private static final Object NONE = new Object();

    public Context context;
    public Renderer renderer;
    public Camera2 camera;
    /** Colour the sprite's images are modulated with. */
    public ColorState colorTransform = new ColorState();
    public ColorState color = new ColorState();
    public boolean enabled = true;
    public boolean selected = false;
    protected boolean active = true;
    protected SpriteSettings parent;

    private boolean visible = true;
    private boolean hidden = false;
    private boolean pressable = true;
    private ValueListener valueListener;

    public SpriteSettings(Context context, Renderer renderer, SpriteSettings parent) {
        this.context = context;
        this.renderer = renderer;
        this.parent = parent;
    }

    public Context getActivity() {
        return context;
    }

    public SpriteSettings getParentSprite() {
        return parent;
    }

    public void requestRender() {
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    /** Runs the event on the GL thread, between frames. */
    public void queueEvent(Runnable event) {
        renderer.queueEvent(event);
    }

    /** Asks for a new frame. */
    public void invalidate() {
        requestRender();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Invisible or hidden sprites are not touched. Only hidden ones are not drawn: an invisible
     * sprite still draws (the desk's tab pages start invisible), at the alpha it sets itself.
     * Inactive sprites are neither drawn nor touched (the desk's toolbar swaps its bars so).
     */
    public boolean isShown() {
        return visible && !hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setPressable(boolean pressable) {
        this.pressable = pressable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Shown, active and enabled. */
    public boolean isTouchable() {
        return isShown() && active && enabled;
    }

    /** Touchable and pressable. */
    public boolean isClickable() {
        return isTouchable() && pressable;
    }

    public void setValueListener(ValueListener listener) {
        valueListener = listener;
    }

    /** Passes the event to the value listener, if there is one. */
    public void fireEvent(int property, Object value) {
        ValueListener listener = valueListener;
        if (listener != null) {
            listener.onValueChanged(property, value);
        }
    }

    public void dispose() {
    }

    public void release() {
    }

    // ---- hooks with several names ----

    public void register(Renderer renderer, RenderList list) {
        dispatch("register", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void onPrepareRender(Renderer renderer, RenderList list) {
        dispatch("onPrepareRender", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void registerRender(Renderer renderer, RenderList list) {
        dispatch("registerRender", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void collect(Renderer renderer, RenderList list) {
        dispatch("collect", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void addToRenderList(Renderer renderer, RenderList list) {
        dispatch("addToRenderList", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void collectRenderables(Renderer renderer, RenderList list) {
        dispatch("collectRenderables", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void onRender(Renderer renderer, RenderList list) {
        dispatch("onRender", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void onPrepareDraw(Renderer renderer, RenderList list) {
        dispatch("onPrepareDraw", REGISTER_HOOK, LIST_ARGS, null, renderer, list);
    }

    public void draw(Renderer renderer, GL11 gl) {
        dispatch("draw", DRAW_HOOK, GL_ARGS, null, renderer, gl);
    }

    public void render(Renderer renderer, GL11 gl) {
        dispatch("render", DRAW_HOOK, GL_ARGS, null, renderer, gl);
    }

    public void drawScene(Renderer renderer, GL11 gl) {
        dispatch("drawScene", DRAW_HOOK, GL_ARGS, null, renderer, gl);
    }

    public void onDrawFrame(Renderer renderer, GL11 gl) {
        dispatch("onDrawFrame", DRAW_HOOK, GL_ARGS, null, renderer, gl);
    }

    public void prepare(Renderer renderer, GL11 gl) {
        dispatch("prepare", PREPARE_HOOK, GL_ARGS, null, renderer, gl);
    }

    public void prepareFrame(Renderer renderer, GL11 gl) {
        dispatch("prepareFrame", PREPARE_HOOK, GL_ARGS, null, renderer, gl);
    }

    public boolean update(Renderer renderer, float seconds) {
        return (Boolean) dispatch("update", UPDATE_HOOK, UPDATE_ARGS, Boolean.FALSE, renderer,
                seconds);
    }

    public boolean onUpdate(Renderer renderer, float seconds) {
        return (Boolean) dispatch("onUpdate", UPDATE_HOOK, UPDATE_ARGS, Boolean.FALSE, renderer,
                seconds);
    }

    public boolean onTouch(MotionEvent event) {
        return (Boolean) dispatch("onTouch", TOUCH_HOOK, TOUCH_ARGS, Boolean.FALSE, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return (Boolean) dispatch("onTouchEvent", TOUCH_HOOK, TOUCH_ARGS, Boolean.FALSE, event);
    }

    /** With no override every point is on the sprite. */
    public boolean contains(float x, float y) {
        return (Boolean) dispatch("contains", HIT_HOOK, POINT_ARGS, Boolean.TRUE, x, y);
    }

    public boolean hitTest(float x, float y) {
        return (Boolean) dispatch("hitTest", HIT_HOOK, POINT_ARGS, Boolean.TRUE, x, y);
    }

    public void onSurfaceChanged(Renderer renderer, int width, int height) {
        dispatch("onSurfaceChanged", SIZE_HOOK, SIZE_ARGS, null, renderer, width, height);
    }

    public void onResize(Renderer renderer, int width, int height) {
        dispatch("onResize", SIZE_HOOK, SIZE_ARGS, null, renderer, width, height);
    }

    public void onViewportChanged(Renderer renderer, int width, int height) {
        dispatch("onViewportChanged", SIZE_HOOK, SIZE_ARGS, null, renderer, width, height);
    }

    public void onSensorChanged(Renderer renderer, SensorEvent event) {
        dispatch("onSensorChanged", SENSOR_HOOK, SENSOR_ARGS, null, renderer, event);
    }

    public void onSensorEvent(Renderer renderer, SensorEvent event) {
        dispatch("onSensorEvent", SENSOR_HOOK, SENSOR_ARGS, null, renderer, event);
    }

    // ---- hooks with one name ----

    public void onSurfaceCreated(Renderer renderer, GL11 gl) {
    }

    public void onSurfaceDestroyed(Renderer renderer, GL11 gl) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onAnimationEnd() {
    }

    /**
     * Runs when the base method of name runs. If a subclass declares name, the base was reached
     * by a super call from the highest such class, so the search starts above it; otherwise it
     * starts at the object's class. The first class found that declares a name of the group has
     * that method called; with none, fallback is returned.
     */
    private Object dispatch(String name, String[] group, Class<?>[] types, Object fallback,
            Object... args) {
        Class<?> start = getClass();
        for (Class<?> c = getClass(); c != SpriteSettings.class; c = c.getSuperclass()) {
            if (declared(c, name, types) != null) {
                start = c.getSuperclass();
            }
        }
        for (Class<?> c = start; c != SpriteSettings.class; c = c.getSuperclass()) {
            for (String alias : group) {
                Method method = declared(c, alias, types);
                if (method != null) {
                    return invoke(method, args);
                }
            }
        }
        return fallback;
    }

    private Object invoke(Method method, Object[] args) {
        try {
            return method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method declared(Class<?> c, String name, Class<?>[] types) {
        String key = c.getName() + '#' + name + '#' + types.length;
        synchronized (METHODS) {
            Object found = METHODS.get(key);
            if (found == null) {
                try {
                    Method method = c.getDeclaredMethod(name, types);
                    method.setAccessible(true);
                    found = method;
                } catch (NoSuchMethodException e) {
                    found = NONE;
                }
                METHODS.put(key, found);
            }
            return found == NONE ? null : (Method) found;
        }
    }
}
