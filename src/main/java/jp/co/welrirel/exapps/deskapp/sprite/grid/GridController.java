package jp.co.welrirel.exapps.deskapp.sprite.grid;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.exapps.deskapp.app.grideye.TitleGridAdapter;

/**
 * The camera, adapter and position passed in are not stored.
 */
public class GridController {
	/**
	 * コンストラクタ
	 * @param camera
	 * @param adapter
	 * @param position
	 */
	public GridController(Camera2 camera, TitleGridAdapter adapter,
			GridPosition position) {
	}

}
