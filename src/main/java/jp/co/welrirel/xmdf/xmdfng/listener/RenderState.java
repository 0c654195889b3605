/*
 * State object handed to RenderCallback.attach, exposing readiness and running flags, a snapshot
 * and bitmaps chosen by a boolean, three rectangles, status, type and scale; reset and setFlags
 * are its only mutators. EFFECT_ byte constants name effect kinds.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface RenderState {
    
    public static final byte EFFECT_NONE = 0;
    public static final byte EFFECT_FADE = 1;
    public static final byte EFFECT_SLIDE = 2;
    public static final byte EFFECT_ZOOM = 3;
    public static final byte EFFECT_FLIP = 4;
    
    public void reset();
    public boolean isReady();
    public boolean isRunning();
    public Bitmap getSnapshot();
    public void setFlags(boolean active, boolean running);
    public Bitmap getBitmap(boolean layer);
    public Rect getRectA();
    public Rect getRectB();
    public Rect getRectC();
    public int getStatus();
    public int getType();
    public float getScale();
    

    /** ページのビットマップ(getBitmap と同じ). */
    default Bitmap getPageBitmap(boolean next) { return getBitmap(next); }

    /** 見開き表示か. 実装が答えない限り単ページとします. */
    default boolean isDoublePage() { return false; }
}
