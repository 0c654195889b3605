package jp.co.welrirel.exapps.deskapp.sprite.touch;

import android.content.Context;
import android.view.GestureDetector;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListAdapter;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;

/**
 * タッチ操作用の基底クラス
 * 
 */
public abstract class TouchGestureSprite
		implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * コンストラクタ
	 * @param context
	 * @param camera
	 * @param layout
	 * @param adapter
	 */
	public TouchGestureSprite(Context context, Camera2 camera, 
			DeskListViewLayout layout, final DeskListAdapter adapter) {
	}
}
