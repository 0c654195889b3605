/*
 * Mutable width and height, both 0 until set; CompositeTexture reads them as its bitmap size.
 */
package jp.co.welrirel.texture;

public class TextureSize {

	public int width = 0;
	public int height = 0;

	public TextureSize() {
		
	}
}
