package jp.co.welrirel.exapps.deskapp.sprite.grid;

import android.content.Context;
import android.view.GestureDetector;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.exapps.deskapp.app.grideye.TitleGridAdapter;

/**
 * グリッド操作用の基底クラス
 * 
 */
public abstract class GridGestureSprite
		implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * コンストラクタ
	 * @param context
	 * @param camera
	 * @param position
	 * @param adapter
	 */
	public GridGestureSprite(Context context, Camera2 camera, 
			GridPosition position, final TitleGridAdapter adapter) {
	}
}
