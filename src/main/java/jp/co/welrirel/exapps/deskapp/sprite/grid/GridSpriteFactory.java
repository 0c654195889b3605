package jp.co.welrirel.exapps.deskapp.sprite.grid;

import android.content.Context;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;

/**
 * All constructor arguments are ignored and no state is kept.
 */
public class GridSpriteFactory {
	/**
	 * コンストラクタ
	 * @param context
	 * @param camera
	 * @param res
	 * @param toolItem
	 * @param position
	 * @param manager
	 * @param controller
	 */
	public GridSpriteFactory(Context context, Camera2 camera, DeskResources res, 
		ToolItem toolItem, GridPosition position, GridSpriteManager manager, GridController controller) {
	}

}
