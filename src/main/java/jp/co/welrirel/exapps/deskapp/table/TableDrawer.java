package jp.co.welrirel.exapps.deskapp.table;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskAppItem;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.graphics.scene.Renderer;

/**
 * Base for strategies that place and draw table items; layout positions them and animate advances
 * that placement over time.
 */
public abstract class TableDrawer {
	
    public abstract void draw(Renderer renderer, 
    		GL11 view, 
    		float startX, 
    		float startY, 
    		int focusIndex,
    		BasicItem itemt, 
    		LayerProperties corner, 
    		float zoomRate, 
    		float alphaRate,
    		DeskAppItem item);
    
    public abstract void layout(TableSprite sprite, final TableModel model, final int maxHori, final int maxVer, final boolean anime, final int duration);

    /**
     * <p>設定により、アニメーションさせる処理</p>
     *
     * <p>
     * 	アニメーションの進行状況は引数(time)で渡される。<br>
     *  また、戻り値を使用し、アニメーションの終了を通知する<br>
     * </p>
     * 
     * @param time アニメーションの経過時間
     * @return アニメーション終了ならtrue
     */
	public abstract boolean animate(float time);

	/**
	 * Steps the drawer's own animations by deltaTime seconds.
	 *
	 * @return true while something still changes
	 */
	public abstract boolean update(float deltaTime);

	/**
	 * Takes the frame's input state before draw: the visible top, the pressed item with its press
	 * progress, and the highlighted item (-1 for none).
	 */
	public abstract void prepare(TableSprite sprite, TableModel model, float screenTop, int pressedIndex,
			float pressProgress, int highlightedIndex);

}
