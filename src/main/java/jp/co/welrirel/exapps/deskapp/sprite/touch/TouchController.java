package jp.co.welrirel.exapps.deskapp.sprite.touch;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListAdapter;

/**
 * The camera, adapter and position passed in are not stored.
 */
public class TouchController {
	/**
	 * コンストラクタ
	 * @param camera
	 * @param adapter
	 * @param position
	 */
	public TouchController(Camera2 camera, DeskListAdapter adapter,
			TouchPosition position) {
	}

}
