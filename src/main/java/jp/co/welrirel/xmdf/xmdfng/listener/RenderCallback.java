/*
 * Contract for a renderer that draws page bitmaps and effect animations. It is attached to a View,
 * a RenderState and a SurfaceView. It is set up through draw mode, layer, offset, scale, touch
 * point and animation step, and driven through start, stop, pauseRender and resumeRender, with
 * recycle and release alongside. Byte and int constants name values that these setters take. The
 * bitmap-drawing methods report failure as XmdfException2. The defaults keep no state and forward
 * to single abstract methods.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

public interface RenderCallback {
    
    /**
     * ARGB with alpha 0xff and all colour channels zero; as an int literal it is negative, which
     * Android colour ints allow.
     */
    public static final int COLOR_OPAQUE_BLACK = 0xff000000;
    
    /**
     * Layer bytes; setLayer and startEffect take an int, so these widen without a cast.
     */
    public static final byte LAYER_BASE = 0x00;
    public static final byte LAYER_OVERLAY = 0x01;
    public static final byte LAYER_ALL = 0x02;
    
    /**
     * Values for setDrawMode, which takes a byte, so they pass without a cast; setEffectState
     * forwards to it.
     */
    public static final byte DRAW_MODE_NONE = 0x00;
    public static final byte DRAW_MODE_COPY = 0x01;
    public static final byte DRAW_MODE_SCALE = 0x02;
    public static final byte DRAW_MODE_CLIP = 0x03;
    public static final byte DRAW_MODE_BLEND = 0x04;
    
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;
    
    /**
     * STEP_0 to STEP_13 are the ints 0 to 13; setAnimation takes its step as a plain int, so its
     * signature accepts any value in or out of this range.
     */
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    public static final int STEP_7 = 7;
    public static final int STEP_8 = 8;
    public static final int STEP_9 = 9;
    public static final int STEP_10 = 10;
    public static final int STEP_11 = 11;
    public static final int STEP_12 = 12;
    public static final int STEP_13 = 13;

    public static final int ANIMATION_DELAY = 10;
    public static final int ANIMATION_DURATION = 50;
    public static final int ANIMATION_FRAMES = 15;
    public static final int ANIMATION_STEP = 8;
    
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    
    public static final int POS_START = 0;
    public static final int POS_MIDDLE = 1;
    public static final int POS_END = 2;
    
    public void attach(View view, RenderState renderState, SurfaceView surfaceView);
    public int getEffectMode();
    public void setScaleView(float scale, View view);
    public void setDrawMode(byte drawMode);
    public void setEnabled(boolean enabled);
    public void setTouchPoint(boolean touched, float touchX, float touchY);
    public void setLayer(boolean layered, int layer);
    public void setAnimation(boolean binding, int step, float touchX, float touchY);
    /**
     * getEffectState returns this, not getEffectMode above; the two are separate abstract methods
     * an implementation may answer differently.
     */
    public int getMode();
    public void setOffset(float offsetX, float offsetY);
    public void drawAt(int x, int y, View view);
    public void drawCanvas(Canvas canvas, View view);
    /**
     * The drawBitmap methods declare the checked XmdfException2, so callers must catch or pass on
     * drawing failures.
     */
    public void drawBitmap(Bitmap srcBitmap) throws XmdfException2;
    public void drawBitmapAt(Bitmap bitmap, int x) throws XmdfException2;
    public void drawBitmapLayer(Bitmap layerBitmap, int layer) throws XmdfException2;
    public boolean isLocked();
    public boolean isAttached();
    public void clear();
    public boolean isDrawing();
    public void recycle();
    public void release();
    public boolean isHidden();
    public boolean setVisible(boolean visible);
    public void invalidate();
    public void pauseRender();
    public void resumeRender();
    public void start();
    public void stop();

    /** エフェクトの状態(getMode と同じ). */
    default int getEffectState() { return getMode(); }

    /** エフェクトの状態を設定する(setDrawMode と同じ). */
    default void setEffectState(byte state) { setDrawMode(state); }

    /** エフェクトを止める(stop と同じ). */
    default void stopEffect() { stop(); }

    /** エフェクトの層を準備して始める(setLayer と同じ). */
    default void startEffect(boolean layered, int layer) { setLayer(layered, layer); }
}
