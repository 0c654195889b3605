/*
 * Carries one fill-region request: a rectangle built from origin and size, and an opaque color
 * made from the R, G and B parts.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Color;
import android.graphics.Rect;

/**
* JSから要求される塗りつぶし領域設定のリクエスト
*/
class FillRectRequest {
	final DrawCanvasJSInterface jsInterface;
	Rect rect;
    int color;

	/**
	 * コンストラクタ
	*/
	public FillRectRequest(DrawCanvasJSInterface inInterface, int x, int y, int width, int height, int R, int G, int B) {
		this.jsInterface = inInterface;
		this.rect = new Rect(x, y, x+width, y+height);
		this.color = Color.rgb(R, G, B);
	}
}
