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

	/** Index moves and slot mapping of a touch list, for key and touch input. */
	public abstract int moveByKey(int keyCode, int position);

	public abstract int toIndex(int position);

	public abstract int toSlot(int position);

	public abstract float getLeadingOffset();

	public abstract float getFirstItemY();

	public abstract float getLastItemY();
}
