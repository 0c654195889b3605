/*
 * Mutable set of public text-rendering settings read by Facet and CompositeTexture. DEFAULT and
 * SHRINK_STYLE are shared static instances, so changing their fields affects every user of them.
 * The defaults give 20 px white text, left aligned and vertically centred, sized to wrap its text,
 * with a 256 × 32 limit.
 */
package jp.co.welrirel.texture;

import android.graphics.Color;

public final class TextStyle {

	/**
	 * Facet acts on SHRINK in getPaint, WRAP when sizing the box and ELLIPSIZE in renderBitmap.
	 * Any mode other than WRAP uses maxWidth by maxHeight as the box.
	 */
	public static final int SIZE_FIXED = 0;
	public static final int SIZE_SHRINK = 1;
	public static final int SIZE_WRAP = 2;
	public static final int SIZE_ELLIPSIZE = 3;
	
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	/**
	 * Facet only tells TOP and BOTTOM apart; every other value centres the text.
	 */
	public static final int VALIGN_NONE = 0;
	public static final int VALIGN_ASCENT = 1;
	public static final int VALIGN_DESCENT = 2;
	public static final int VALIGN_TOP = 3;
	public static final int VALIGN_BOTTOM = 4;
	public static final int VALIGN_MIDDLE = 5;
	private static final int DEFAULT_LINE_LIMIT = 30;

	public static final TextStyle DEFAULT = new TextStyle();
	
	public static final TextStyle SHRINK_STYLE = new TextStyle(SIZE_SHRINK);
	
	public float fontSize = 20;
	public float red = 1;
	public float green = 1;
	public float blue = 1;
	public float alpha =  1;
	public int padding = 5;
	public boolean underline = false;
	public boolean bold = false;
	public boolean italic =  false;
	public boolean strikeThru = false;
	public int maxWidth = 256;
	public int maxHeight = 32;
	public int horizontalAlign = ALIGN_LEFT;  
	public int verticalAlign = VALIGN_MIDDLE;
	public int sizeMode = SIZE_WRAP;
	public int spacingMode = 2;
	public boolean shadow = false;
	public int lineSpacing = 0;
	/**
	 * Caps the lines wrapLines produces, and CompositeTexture multiplies it into each block's
	 * height.
	 */
	public int lineCount = 1;
	public int paragraphSpacing = 1;
	public int textColor = Color.WHITE;
	public boolean antiAlias = true;
	public int maxLength = 0;
	public int maxChars = 0;
	
	public TextStyle() {
		
	}
	
	public TextStyle(int sizeMode) {
		this.sizeMode = sizeMode;
	}
	
 	/**
 	 * Besides the size values, this constructor switches to fixed sizing.
 	 */
 	public TextStyle(float fontSize, int width, int height) {
		this.fontSize = fontSize;
		maxWidth = width;
		maxHeight = height;
		sizeMode = SIZE_FIXED;
	}

}
