/*
 * Plain constants for sizes, a spacing factor and fixed names read elsewhere in the viewer.
 * Nothing here computes, so a change takes effect at every use.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class ViewerConstants {
    
    public static final int MAX_WIDTH = 700;
    public static final int PADDING = 30;
    public static final int ITEM_HEIGHT = 100;

    public static final int DIALOG_WIDTH = 300;
    public static final int DIALOG_HEIGHT = 400;

    public static final int BUTTON_WIDTH = 300;
    public static final int BUTTON_HEIGHT = 200;
	public static final int ZERO = 0;

	public static final String KEY_PREFIX = "kvf:";

	/**
	 * This is a factor rather than a size: 1.1 scales the base value up by ten percent.
	 */
	public static final float LINE_SPACING_SCALE = 1.1f;
	public static final String CHARSET_NAME = "JIS X 0201,X-SH-JIS 0213:2004";
	public static final String PALETTE_CONFIG_NAME = "PaletteCofig";
	
	public static final String DICTIONARY_SAMPLE_NAME = "DICTSMPL";
}
