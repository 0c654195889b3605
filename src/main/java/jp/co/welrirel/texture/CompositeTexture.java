/*
 * Renders an array of Facet text blocks into one transparent bitmap of a fixed size. Each block is
 * drawn, then the canvas is shifted down by that block's height, so the blocks stack top to
 * bottom.
 */
package jp.co.welrirel.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CompositeTexture extends Texture {

	private Facet[] parts;
    private TextureSize size;
    private String key;

	public CompositeTexture(Facet[] facets, TextureSize size) {
		parts = facets;
        this.size = size;
		
	}
	@Override
	public String getCacheKey() {
		return hashCode() + (key == null ? "" : key);
	}

	@Override
	public Bitmap renderBitmap() {
        Bitmap b = null;
        // A null array, or a width or height of zero or less, yields a null bitmap instead of an
        // empty one.
        if (parts == null) {
            return b;
        }
        final int width = size.width;
        final int height = size.height;

        if (width <= 0 || height <= 0) {
            return b;
        }
		b = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(b);

		canvas.drawARGB(0, 255, 255, 255);
		
		for (Facet textSprite : parts) {
			if (textSprite != null) {
				textSprite.drawText(canvas);
				//move the canvas to draw the next sprite.
				TextStyle style = textSprite.getStyle();
				// Block height is lines times (font size plus line spacing) plus paragraph
				// spacing. With the defaults, 1 × (20 + 0) + 1 gives a 21 px shift.
				float transY = style.lineCount 
					* (style.fontSize+style.lineSpacing) + style.paragraphSpacing;
				canvas.translate(0, transY);
			}
		}
		return b;
	}

}
