/*
 * Rotates a view about the horizontal axis through a fixed pivot, moving linearly from the start
 * angle to the end angle as the animation runs. The Camera built in initialize is used by every
 * frame, so initialize must run before applyTransformation.
 */
package jp.co.welrirel.exapps.bookshelfapp.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * フリップアニメーション.
 * 
 */
public class Flip3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	/**
	 * コンストラクタ.
	 * 
	 * @param fromDegrees
	 *            start angle
	 * @param toDegrees
	 *            end angle
	 * @param centerX
	 *            pivot X position
	 * @param centerY
	 *            pivot Y position
	 * @param depth
	 *            unused
	 * @param reverse
	 *            unused
	 */
	public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/**
	 * 初期化.
	 */
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	/**
	 * アニメーション.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation: going from 0 to 90 degrees, an interpolatedTime of 0.5 gives 45
		// degrees.
		final float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		final float focusX = centerX;
		final float focusY = centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// save and restore keep each frame's rotation from adding to the camera's state, so every
		// frame starts from an unrotated camera.
		camera.save();
		
		matrix.reset();
		
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting the pivot to the origin before the rotation and back after it makes the view
		// turn about (centerX, centerY) instead of its top-left corner.
		matrix.preTranslate(-focusX, -focusY);
		matrix.postTranslate(focusX, focusY);
	}
}
