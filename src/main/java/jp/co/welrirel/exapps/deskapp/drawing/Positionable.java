package jp.co.welrirel.exapps.deskapp.drawing;

import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;

/**
 * 位置決めが必要なクラスが実装しているインタフェースです。
 *
 */
public interface Positionable {

	/**
	 * Only x and y are set here; any depth is left to the implementation.
	 */
	public void setPosition(float x, float y);

	/**
	 * アイテムの座標取得
	 */
	public void getItemPosition(int i, Point3 point);

	/**
	 * X座標取得
	 * 
	 * @return X座標
	 */
	public float getX();

	/**
	 * 指定したアイテムの矩形情報を取得します。
	 * 
	 * @return Camera3
	 */
	public Camera3 getItemRect(int i);

	/**
	 * Y座標取得
	 * 
	 * @return Y座標
	 */
	public float getY();
}
