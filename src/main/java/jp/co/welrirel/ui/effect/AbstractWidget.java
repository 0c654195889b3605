package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;

/**
 * ウィジェット抽象基底クラス。
 * 
 */
public abstract class AbstractWidget extends SpriteSettings {

	/**
	 * {@link AbstractWidget} のインスタンスを生成します。
	 * @param context コンテキスト
	 * @param renderer Renderer のインスタンス
	 * @param settings 親ウィジェット
	 */
	public AbstractWidget(Context context, Renderer renderer, SpriteSettings settings) {
		super(context, renderer, settings);
	}

	/**
	 * The left edge of the widget.
	 */
	public float left = 0;

	/**
	 * The top edge of the widget.
	 */
	public float top = 0;

	/**
	 * The width of the widget.
	 */
	public float width = 0;

	/**
	 * The height of the widget.
	 */
	public float height = 0;

	/**
	 * デバイスの画面に描画する準備を行います。
	 */
	protected void prepareDraw() {
	}

	@Override
	public void onResize(Renderer renderer, int width,int height) {
	}

	@Override
	public void onSensorChanged(Renderer renderer,SensorEvent event) {
	}

	@Override
	public void prepare(Renderer renderer, GL11 gl) {
		// Subclasses that override prepare without calling super lose the prepareDraw hook.
		prepareDraw();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * ウィジェットの位置を設定します。
	 * @param xPos x座標。
	 * @param yPos y座標。
	 */
	public void setPosition(float xPos, float yPos) {
		// Only the fields change; no hook runs, so subclasses needing to react to moves must
		// override this method.
		left = xPos;
		top = yPos;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean contains(float x, float y) {
		// Hit area is half-open: a point on the left or top edge is inside, one on left + width or
		// top + height is not. With zero width or height nothing is ever inside.
		return x >= left && y >= top && x < left + width && y < top + height;
	}

	/**
	 * ウィジェットサイズを変える。
	 * 
	 * パラメータが既存のサイズと違う場合、サイズをそのパラメータで更新して、
	 * {@link #onSizeChanged() onSizeChanged()}を呼び出します。
	 * 
	 * @param width  新しい幅
	 * @param height 新しい高さ
	 */
	public final void setSize(float width, float height) {
        // Exact float comparison; setting the same size again does not call onSizeChanged, so
        // subclasses only hear about real changes.
        if ((this.width != width) || (this.height != height)) {
            this.width = width;
            this.height = height;
            onSizeChanged();
        }
	}

	/**
	 * サイズが変更された後で呼び出されます。
	 * 
	 * これはサブクラスにサイズの変更を通知するためのフックです。
	 */
	protected void onSizeChanged() {
		// Default does nothing
	}

	/**
	 * ウィジェットの左エッジを取得します。
	 * @return このウィジェットの左エッジです。
	 */
	public final float getLeft() {
		return left;
	}

	/**
	 * ウィジェットの上エッジを取得します。
	 * @return このウィジェットの上エッジです。
	 */
	public final float getTop() {
		return top;
	}

	@Override
	public void dispose() {
	}

	/**
	 * ウィジェットの幅を取得します。
	 * @return ウィジェットの幅
	 */
	public final float getWidth() {
		return width;
	}

    /**
     *ウィジェットの高さを取得します。
     * @return ウィジェットの高さ
     */
	public final float getHeight() {
		return height;
	}
}
