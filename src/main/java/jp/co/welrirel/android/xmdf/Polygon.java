package jp.co.welrirel.android.xmdf;

/**
 * 多角形を表すクラスです。
 */
public class Polygon {

	/**
	 * 点の数。
	 */
	private int mNPoints = 0;

	/**
	 * X座標の集合。
	 */
	private int mXPoints[] = null;

	/**
	 * Y座標の集合。
	 */
	private int mYPoints[] = null;

	/**
	 * 指定された座標を含むかどうかを取得します。
	 * @param x 点のX座標
	 * @param y 点のY座標
	 * @return 点が含まれる場合はtrue、含まれない場合はfalse
	 */
	public boolean contains(int x, int y) {

		// This is an even-odd ray cast. prev starts at the last vertex, so the closing edge from
		// the last point back to the first is tested on the first pass. With nPoints of zero the
		// loop never runs and the result is false.
		int prev = mNPoints - 1;
		int cur = 0;
		boolean inside = false;

		while ( cur < mNPoints ) {
			// 辺が点を通る水平線をまたぐ場合のみ判定する
			if ( mYPoints[cur] < y && mYPoints[prev] >= y || mYPoints[prev] < y && mYPoints[cur] >= y ) {
				int startX = mXPoints[cur];
				// 辺と水平線の交点のX座標が点より左なら内外を反転
				int crossX = (mXPoints[prev] - mXPoints[cur]) * (y - mYPoints[cur])
						/ (mYPoints[prev] - mYPoints[cur]) + startX;
				if ( crossX < x ) {
					inside = !inside;
				}
			}
			// prev takes the old cur, then cur moves on, so each pass looks at the edge (cur-1,
			// cur).
			prev = cur++;
		}

		return inside;
	}

	/**
	 * Polygonコンストラクタ。
	 * @param XPoints X座標の集合。
	 * @param YPoints Y座標の集合。
	 * @param nPoints 点の数。
	 */
	public Polygon(int XPoints[], int YPoints[], int nPoints) {
		mXPoints = XPoints;
		mYPoints = YPoints;
		mNPoints = nPoints;
	}

}
