/*
 * Carries one image draw request to DrawCanvasJSHandler, turning origin-and-size arguments into
 * source and destination rectangles.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.graphics.Rect;

/**
* 画像描画要求
*/
class DrawImageRequest {
	final DrawCanvasJSInterface jsInterface;
	String imageName;
	Rect srcRect;
	Rect dstRect;

	public DrawImageRequest(DrawCanvasJSInterface inInterface,
			String imageName, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int destWidth, int destHeight) {
		this.jsInterface = inInterface;
		this.imageName = imageName;
		// Rect takes right and bottom edges, so x=10 with width 30 gives left 10 and right 40.
		this.srcRect = new Rect(srcX, srcY, srcX+srcWidth, srcY+srcHeight);
		this.dstRect = new Rect(destX, destY, destX+destWidth, destY+destHeight);
	}
}
