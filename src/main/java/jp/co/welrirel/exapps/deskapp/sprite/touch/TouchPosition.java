package jp.co.welrirel.exapps.deskapp.sprite.touch;

import jp.co.welrirel.exapps.deskapp.drawing.ListItem;

/**
 * タッチ用レイアウトの基底クラス。
 * 
 */
public abstract class TouchPosition extends ListItem {
	/**
	 * コンストラクタ。
	 * 
	 * @param albumWidth
	 *            アルバム幅
	 * @param albumHeight
	 *            アルバムの高さ
	 */
	public TouchPosition(float albumWidth, float albumHeight) {
		// The album width and height are passed straight to ListItem.
		super(albumWidth, albumHeight);
	}
}
