/*
 * Abstract do-nothing sprite base that extends BasicSprite and also takes the DataSetListener and
 * DeskTabView roles, so a concrete sprite overrides only the hooks it needs. Every render, sensor
 * and surface hook is empty, every key, touch and update hook returns false, and start2 and stop
 * do nothing.
 */
package jp.co.welrirel.exapps.deskapp.sprite;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.DeskTabView;

/**
 * 空実装のスプライト基底クラス
 * 
 */
public abstract class InputSprite extends BasicSprite implements DataSetListener, DeskTabView {

    /**
     * コンストラクタ
     * 
     * @param context
     * @param r
     * @param callback
     */
    public InputSprite(Context context, Renderer r, SpriteSettings callback) {
        // Hands all three arguments straight to BasicSprite; this class keeps no state of its own.
        super(context, r, callback);
    }

    /**
     * @see BasicSprite#onSensorChanged(Renderer, SensorEvent)
     */
    @Override
    public void onSensorChanged(Renderer r, SensorEvent sensor) {
    }

    /**
     * @see BasicSprite#onRender(Renderer, RenderList)
     */
    @Override
    public void onRender(Renderer renderer, RenderList list) {
    }

    /**
     * @see BasicSprite#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key code; a subclass that handles keys overrides this to return
        // its own result.
        return false;
    }

    /**
     * @see BasicSprite#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * @see BasicSprite#onUpdate(Renderer, float)
     */
    @Override
    public boolean onUpdate(Renderer r, float elapsedTime) {
        // Returns false for any elapsed time, since no per-frame work is done here.
        return false;
    }

    /**
     * @see BasicSprite#onSurfaceCreated(Renderer, GL11)
     */
    @Override
    public void onSurfaceCreated(Renderer r, GL11 gl) {
    }
    
    /**
     * @see BasicSprite#onKeyUp(int, KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Calling start2 or stop on this base changes nothing; a subclass that needs start or stop
     * work overrides them.
     */
    @Override
    public void start2() {
    }

    @Override
    public void stop() {
    }

}
