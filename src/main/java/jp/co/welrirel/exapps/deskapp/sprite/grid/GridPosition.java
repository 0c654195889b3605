package jp.co.welrirel.exapps.deskapp.sprite.grid;

import jp.co.welrirel.exapps.deskapp.table.GridLayout;

/**
 * グリッド用レイアウト。
 * 
 */
public class GridPosition extends GridLayout {
	/**
	 * コンストラクタ。
	 * 
	 * @param albumWidth
	 *            アルバム幅
	 * @param albumHeight
	 *            アルバムの高さ
	 */
	public GridPosition(float albumWidth, float albumHeight) {
		// The album width and height are passed straight to GridLayout.
		super(albumWidth, albumHeight);
	}
}
