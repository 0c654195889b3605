/*
 * Holds the desk screen's layout measurements: a static scale, size key and screen size taken from
 * the display, plus one shared instance whose base values come from an Android TypedArray or from
 * built-in defaults. applyScreenSize must run before init, because the constructor reads the
 * static scale, sizeKey and screen size when it builds TextStyle objects, applies per-resolution
 * overrides and decides whether to shrink cells. Most getters multiply a stored base value by the
 * current scale on every call and often truncate to int, while the TextStyle sizes stay as
 * computed at construction. getInstance falls back to an instance built without an array, whose
 * fields keep Java defaults.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.res.TypedArray;

import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.texture.TextStyle;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.log.LogUtil;

/**
 * The class is used as one shared instance: the constructor is private, init replaces the instance
 * and getInstance returns it. Screen dimensions and scale are static, so every caller sees the
 * same values whichever instance it holds.
 */
public class ScreenLayout {

	/**
	 * Keys that applyScreenSize stores in sizeKey, written as short side then long side; the
	 * constructor compares sizeKey against them with equals to pick a fixed set of overrides.
	 */
	private static final String SIZE_KEY_640_960 = "640_960";
	private static final String SIZE_KEY_540_960 = "540_960";
	private static final String SIZE_KEY_480_854 = "480_854";
	private static final String SIZE_KEY_480_800 = "480_800";
	/**
	 * Threshold for the usable-height-to-width ratio in the constructor's last branch; a ratio at
	 * or below it shrinks a set of cell sizes by 0.9.
	 */
	private static final float ADOBE_SCALE = 1.375F;
	/**
	 * Replaced on every init call; getInstance only creates an instance while this is still null.
	 */
	private static ScreenLayout instance;

	//===================================================
	// 画面サイズ対応.

	public static final float baseWidth = 600.0F;
	/**
	 * baseWidth and baseHeight match the 600 and 984 divisors written as literals in
	 * applyScreenSize and the constructor, so editing these constants does not change those
	 * divisions.
	 */
	public static final float baseHeight = 984.0F;
	protected static final float deskWidth = 100.0F;
	protected static final float deskHeight = 100.0F;
	public static int displayWidth = 0;
	/**
	 * Hold the size exactly as passed to setScreenSize, in the caller's orientation; the swap in
	 * applyScreenSize only touches its local copies.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Starts at 1.0 and changes only in applyScreenSize; nearly every getter multiplies by it, so
	 * it must be set before layout values are read or the constructor runs.
	 */
	public static float scale = 1.0F;
	/**
	 * Stays empty until applyScreenSize sees a long side of 960, 854 or 800, and keeps its earlier
	 * value when a later call sees any other long side.
	 */
	private static String sizeKey = "";

	/**
	 * Stores the size only; it does not recompute scale or sizeKey, so calling it alone leaves
	 * those from the last applyScreenSize call.
	 */
	public static void setScreenSize(final int aWidth, final int aHeight){
		screenWidth = aWidth;
		screenHeight = aHeight;
	}

	/**
	 * Instance accessors for the static size; the constructor's shrink test reads the size through
	 * them.
	 */
	public int getScreenWidth(){
		return screenWidth;
	}

	public int getScreenHeight(){
		return screenHeight;
	}


	//===================================================
	// 標準カラー.

	// shadowColor.
	public static final ColorState colorShadow = new ColorState(0.4F, 0.4F,
			0.4F, 0.6F);
	// white color.
	public static final ColorState colorWhite = new ColorState(1.0F, 1.0F, 1.0F,
			1.0F);
	// alpha color.
	public static final ColorState colorClear = new ColorState(1.0F, 1.0F, 1.0F,
			0.0F);
	// gray color.
	public static final ColorState colorGray = new ColorState(0.4F, 0.4F, 0.4F,
			1.0F);
	// default widget color: opaque white, so images are not tinted.
	public static final ColorState defaultColor = new ColorState(1.0F, 1.0F, 1.0F,
			1.0F);


	//===================================================
	// 標準レイアウト(1画面).

	public static final int gridColumnsA = 5;

	public static final int gridRowsA = 1;

	public static final int gridColumnsB = 4;

	public static final int gridRowsB = 1;

	public static final int gridColumnsC = 3;

	public static final int gridRowsC = 1;

	public static final int gridColumnsD = 4;

	public static final int gridRowsD = 4;

	public static final int gridColumnsE = 3;

	public static final int gridRowsE = 3;

	public static final int gridColumnsF = 2;

	public static final int gridRowsF = 2;

	public static final int gridItemsA = 40;

	public static final int countP = 5;

	public static final int countQ = 4;

	public static final int countR = 4;

	public static final int countS = 3;

	public static final int countT = 3;

	public static final int countU = 2;

	public static final int modeA = 0;

	public static final int modeDefault = 1;

	public static final int modeAlt = 2;

	public static final float textSizeA = 10.0F;

	public static final float textSizeB = 12.0F;

	public static final float textSizeC = 8.0F;

	public static final float textSizeD = 8.0F;

	public static final float textSizeE = 8.0F;

	public static final float textSizeF = 8.0F;

	public static final float textSizeG = 8.0F;

	public static final float textSizeH = 547.0F;

	public static final int frameCountA = 3;

	public static final int frameCountB = 1;

	/**
	 * heightK, heightL, heightM and widthN equal the popup defaults 728, 688, 624 and 600 written
	 * as literals in the constructor, which does not read these constants.
	 */
	protected static final float heightK = 728.0F;

	protected static final float heightL = 688.0F;

	protected static final float heightM = 624.0F;

	protected static final float widthN = 600.0F;

	public static final int zeroIndex = 0x0;

	public static final int limitA = 10;

	public static final int limitB = 50;

	public static final int limitC = 54;

	public static final int limitD = 26;

	private static final float tabWidthA = 48.0F;

	private static final float tabHeightA = 16.0F;

	private static final float tabWidthB = 48.0F;

	private static final float tabHeightB = 16.0F;

	private static final float tabWidthC = 48.0F;

	private static final float tabWidthD = 120.0F;

	private static final float tabPaddingA = 30.0F;

	private static final float tabWidthE = 150.0F;

	private static final float tabPaddingB = 30.0F;

	private static final float tabMarginA = 180.0F;

	private static final float tabPaddingC = 30.0F;

	private static final float tabMarginB = 104.0F;

	private static final float tabMarginC = 220.0F;

	private static final float tabInsetA = 220.0F;

	private static final float tabInsetB = 16.0F;

	private static final float tabSpacingA = 42.0F;

	private static final float tabSpacingB = 73.0F;

	public static final float deltaA = 0.02F;

	public static final float deltaB = -0.02F;

	public static final float deltaC = -0.5F;

	public static final float zeroF = 0.0F;

	public static final float oneF = 1.0F;

	protected static final float widthA = 200.0F;

	protected static final float widthB = 250.0F;

	protected static final float widthC = 300.0F;

	protected static final float paddingA = 12.0F;

	protected static final float heightA = 214.0F;

	protected static final float widthD = 200.0F;

	protected static final float heightB = 60.0F;

	protected static final float heightC = 60.0F;

	protected static final float heightD = 40.0F;

	protected static final float heightE = 45.0F;

	protected static final float heightF = 44.0F;

	protected static final float heightG = 58.0F;

	protected static final float widthE = 345.0F;

	protected static final float sizeA = 44.0F;

	protected static final float widthF = 495.0F;

	protected static final float sizeB = 44.0F;

	public static final float alphaDefault = 0.1F;

	protected static final float scaleHover = 1.08F;

	protected static final float scalePressed = 1.3F;

	protected static final float scaleDelta = 0.15F;

	public static final float alphaTiny = 0.05F;

	public static final float alphaLow = 0.1F;

	public static final float alphaHalf = 0.5F;

	public static final float alphaFifth = 0.2F;

	public static final float alphaSmall = 0.05F;

	public static final float alphaMid = 0.54F;

	public static final float alphaHigh = 0.65F;

	public static final float alphaStepA = 0.075F;

	public static final float alphaStepB = 0.025F;

	public static final float alphaStepC = 0.05F;

	public static final float positionA = -192.0F;

	public static final float positionB = -3.0F;

	public static final float positionC = -171.0F;

	public static final float positionD = -3.0F;

	public static final float positionE = -137.0F;

	public static final float positionF = -4.0F;

	public static final float positionG = 170.0F;

	public static final float positionH = -38.0F;

	public static final float positionI = 191.0F;

	public static final float positionJ = -57.0F;

	public static final float positionK = 226.0F;

	public static final float positionL = -92.0F;

	public static final float positionM = 192.0F;

	public static final float positionN = 35.0F;

	public static final float positionO = -30.0F;

	public static final float positionP = -29.0F;

	public static final float positionQ = -22.0F;

	public static final float positionR = 379.0F;

	public static final float positionS = 0.0F;

	public static final float positionT = 359.0F;

	public static final float positionU = 53.0F;

	public static final float positionV = 329.0F;

	public static final float offsetA = 42.0F;

	public static final float offsetB = 180.0F;

	public static final float offsetC = 42.0F;

	public static final float offsetD = 78.0F;

	public static final float offsetE = 98.0F;

	public static final float offsetF = 133.0F;

	public static final float offsetG = -270.0F;

	public static final float offsetH = -230.0F;

	public static final float offsetI = -190.0F;

	public static final float offsetJ = -445.0F;

	public static final float offsetK = -400.0F;

	public static final float offsetL = -330.0F;

	public static final float offsetM = 3.0F;

	public static final float offsetN = 30.0F;

	public static final float offsetO = 0.0F;

	public static final float offsetP = -200.0F;

	public static final float offsetQ = 50.0F;

	public static final float offsetR = -400.0F;

	public static final float offsetS = -100.0F;

	public static final float offsetT = -400.0F;

	public static final float offsetU = -141.0F;

	public static final float offsetV = -24.0F;

	public static final float offsetW = 284.0F;

	public static final float offsetX = -4.0F;

	public static final float offsetY = 264.0F;

	public static final float offsetZ = 212.0F;

	protected static final float levelHeightA = 79.0F;

	protected static final float levelOffsetA = 120.0F;

	protected static final float levelHeightB = 79.0F;

	protected static final float levelOffsetB = 100.0F;

	protected static final float levelOffsetC = 200.0F;

	protected static final float levelHeightC = 79.0F;

	protected static final float levelOffsetD = 120.0F;

	protected static final float levelOffsetE = 240.0F;

	protected static final float levelHeightD = 79.0F;

	private static final float widthO3 = 250.0F;

	private static final float heightX2 = 73.0F;

	private static final float paddingP = 110.0F;

	private static final float spacingD = 110.0F;

	private static final float widthAA = 150.0F;

	private static final float widthBB = 150.0F;

	private static final float paddingQ = 190.0F;

	private static final float paddingR = 190.0F;

	private static final float widthCC = 20.0F;

	private static final float heightZ = 48.0F;

	private static final float widthDD = 20.0F;

	private static final float heightAA = 48.0F;

	private static final float widthEE = 20.0F;

	private static final float heightBB = 48.0F;

	private static final float widthFF = 73.0F;

	private static final float offsetP2 = 110.0F;

	private static final float offsetQ2 = 110.0F;

	private static final float widthGG = 150.0F;

	private static final float widthHH = 150.0F;

	private static final float heightCC = 190.0F;

	private static final float heightDD = 190.0F;

	private static final float sizeC = 16.0F;

	/**
	 * Same number as the constructor's literal default for the timeout, in seconds, but the
	 * constructor does not read this constant.
	 */
	protected static final int timeoutSeconds = 10800;

	protected static final float thumbSizeA = 110.0F;

	protected static final float thumbSizeB = 110.0F;

	protected static final float thumbSizeC = 150.0F;

	protected static final float thumbSizeD = 150.0F;

	protected static final float thumbSizeE = 190.0F;

	protected static final float thumbSizeF = 190.0F;

	protected static final float thumbPaddingA = 16.0F;

	protected static final float thumbPaddingB = 48.0F;

	private float marginTop;

	private float sliderOffsetX;

	private float sliderOffsetY;

	private float popupOffsetX;

	private float popupOffsetY;

	/**
	 * Base values in design units, read once in the constructor; the matching getters multiply
	 * them by scale on each call.
	 */
	private float topBarHeight;

	private float bottomBarHeight;

	private float sideBarWidth;

	private float sideBarPadding;

	private float footerHeight;

	private float footerPadding;

	private float toolbarHeight;

	private float toolbarPadding;

	private float contentHeight;

	private float contentPadding;

	private float listOffsetX;

	private float listOffsetY;

	private float listSpacing;

	private float listWidth;

	private float listHeight;

	private float rowHeight;

	private float rowPadding;

	private float rowMargin;

	private float rowInset;

	private float iconSize;

	private float iconPadding;

	private float iconMargin;

	private float iconSpacing;

	private float badgeSize;

	private float badgePadding;

	private float badgeMargin;

	private float badgeSpacing;

	private float dialogWidthB;

	private float dialogHeightB;

	private float dialogPaddingB;

	private float dialogMarginB;

	/**
	 * Milliseconds, converted in the constructor from a seconds value in the array.
	 */
	private long timeoutMillis;

	/**
	 * listWidth divided by 2400, multiplied by screenWidth in getScaleAX.
	 */
	private float scaleA;

	/**
	 * listHeight divided by 984, multiplied by scale in getScaleBX.
	 */
	private float scaleB;

	private float contentOffsetA;

	private float contentOffsetB;

	private float bottomInset;

	private float sideInset;

	private float footerInset;

	private float menuWidth;

	private float menuHeight;

	private float menuPadding;

	private float menuMargin;

	private float popupWidth;

	private float popupHeight;

	private float popupPadding;

	private float popupMargin;

	private float popupInset;

	private float popupSpacing;

	private float sliderInset;

	private float sliderSpacing;

	private float sliderPadding;

	private float sliderMargin;

	private float gaugeWidth;

	private float gaugeHeight;

	private float gaugePadding;

	private float gaugeMargin;

	private float gaugeInset;

	private float gaugeSpacing;

	private float tickWidth;

	private float tickHeight;

	private float tickPadding;

	private float tickMargin;

	private float tickInset;

	private float tickSpacing;

	private float tickOffset;

	private float tickGap;

	private float tickShift;

	private float tickBias;

	private float tickLength;

	private float tickEdge;

	private float tickEnd;

	private float tickStart;

	private float tickOrigin;

	private float tickRange;

	private float thumbWidthB;

	private float thumbHeightB;

	private float thumbMarginB;

	private float thumbInsetB;

	private float thumbSpacingB;

	private float thumbOffsetB;

	private float thumbShiftB;

	private float dotSize;

	private float dotPadding;

	private float dotMargin;

	private float dotInset;

	private float dotSpacing;

	private float badgeOffsetA;

	private float badgeOffsetB;

	private float badgeOffsetC;

	private float badgeOffsetD;

	private float badgeOffsetE;

	private float badgeOffsetF;

	private float badgeOffsetG;

	private float leftAnchorX;

	private float leftAnchorY;

	private float rightAnchorX;

	private float rightAnchorY;

	private float bottomAnchorX;

	private float bottomAnchorY;

	private float cornerX;

	private float cornerY;

	private float cornerZ;

	private float edgeX;

	private float edgeY;

	private float edgeZ;

	private float arcX;

	private float arcY;

	private float arcZ;

	private float arcW;

	private float arcH;

	private float arcI;

	private float arcJ;

	private float arcK;

	private float arcL;

	private float arcM;

	private float arcN;

	private float arcO;

	private float arcP;

	private float arcQ;

	private float arcR;

	private float arcS;

	private float arcT;

	private float arcU;

	private float arcV;

	/**
	 * Fixed bases; the arcScale fields below are derived from them in the constructor.
	 */
	private float arcBaseA;

	private float arcBaseB;

	private float arcBaseC;

	private float arcScaleA;

	private float arcScaleB;

	private float arcScaleC;

	private float arcNegW;

	private float arcNegX;

	private float arcNegY;

	private float paddingA2;

	private float paddingB2;

	private float paddingC2;

	/**
	 * Built in the constructor with a scale-dependent font size and padding; setPaintColor
	 * recolours paintA and paintB together.
	 */
	private TextStyle paintA;

	private TextStyle paintB;

	private float keyX;

	private float keyY;

	private float keyZ;

	private float labelWidth;

	private float labelHeight;

	private float labelOffsetX;

	private float labelOffsetY;

	private float trackWidth;

	private float trackHeight;

	private float thumbOffsetX;

	private float thumbOffsetY;

	private float thumbWidth;

	private float thumbHeight;

	private float knobSize;

	private float knobPadding;

	private float knobMargin;

	private float knobSpacing;

	private float knobInset;

	private float knobRadius;

	/**
	 * paintC to paintI use unscaled font sizes and take their box limits from the scaled thumb
	 * offsets.
	 */
	private TextStyle paintC;

	private TextStyle paintD;

	private TextStyle paintE;

	private TextStyle paintF;

	private TextStyle paintG;

	private TextStyle paintH;

	private TextStyle paintI;

	private float panelA;

	private float panelB;

	private float panelC;

	private float panelD;

	private float panelE;

	/**
	 * 各解像度にあわせてサイズを変える.
	 */
	public static void applyScreenSize(int width, int height){
		// The raw arguments are stored before the swap, so screenWidth and screenHeight keep the
		// caller's orientation while the local width and height below are normalised.
		setScreenSize(width, height);
		// width becomes the longer side, height the shorter one.
		if (width <= height){
			// Swapping the locals makes scale independent of orientation: 1920x1080 and 1080x1920
			// both end up with width 1920 and height 1080.
			int wk = height;
			height = width;
			width = wk;
		}
		// Scale is the short side over 600, rounded to two decimals: a short side of 1080 gives
		// 1.8, 720 gives 1.2, 480 gives 0.8, and 1000 gives 1.6667, rounded to 1.67.
		scale = Math.round(height / 600.0F * 100.0F) / 100.0F;

		// Keys depend only on the long side except at 960: 540x960 gets its own key, and any other
		// short side with a 960 long side, such as 640 or 600, gets 640_960. Long sides of 854 or
		// 800 map to their keys whatever the short side is.
		if (width == 960){
			if (height == 540){
				sizeKey = SIZE_KEY_540_960;
			}else{
				sizeKey = SIZE_KEY_640_960;
			}
		}else if (width == 854){
			sizeKey = SIZE_KEY_480_854;
		}else if (width == 800){
			sizeKey = SIZE_KEY_480_800;
		}
	}


	/**
	 * Both status bar getters give 100 base units scaled and truncated, for example 180 at scale
	 * 1.8 and 80 at scale 0.8.
	 */
	public int getStatusBarHeightA() {
		return (int) (100.0F * scale);
	}

	public int getStatusBarHeightB() {
		return (int) (100.0F * scale);
	}

	/**
	 * Only paintA and paintB change, and the arguments come alpha first. Because getPaintA and
	 * getPaintB hand out these same objects, callers already holding them see the new colour too.
	 */
	public void setPaintColor(final float alpha, final float red,
			final float green, final float blue){
		paintA.alpha = alpha;
		paintA.red = red;
		paintA.green = green;
		paintA.blue = blue;
		paintB.alpha = alpha;
		paintB.red = red;
		paintB.green = green;
		paintB.blue = blue;
	}

	/**
	 * This truncates the product of the ratio and the screen width. With the default ratio of
	 * about 0.14 and a width of 1080, this gives 153.
	 */
	public int getScaleAX() {
		return (int) (this.scaleA * screenWidth);
	}

	/**
	 * Unlike getScaleAX, this multiplies the ratio by scale, not by a screen length; with
	 * listHeight 79 the ratio is about 0.0803, so at scale 1.8 the product 0.1445 truncates to 0.
	 */
	public int getScaleBX() {
		return (int) (this.scaleB * scale);
	}

	/**
	 * Truncated after scaling: a contentOffsetB of 100 at scale 1.8 gives 180, and 120 gives 216.
	 */
	public int getContentOffsetB() {
		return (int) (this.contentOffsetB * scale);
	}

	/**
	 * With the base 79 at scale 1.8 this is 142.2 truncated to 142; getFooterY, getBottomEdgeAt
	 * and the constructor's shrink test subtract it from the screen height.
	 */
	public int getBottomInset() {
		return (int) (this.bottomInset * scale);
	}

	public int getSideInset() {
		return (int) (this.sideInset * scale);
	}

	public int getFooterInset() {
		return (int) (this.footerInset * scale);
	}

	/**
	 * Integer division halves the width left after the scaled side inset: width 1080 and sideInset
	 * 200 at scale 1.8 give (1080 - 360) / 2 = 360. An odd remainder is dropped.
	 */
	public int getCenteredX() {
		return (screenWidth - getSideInset()) / 2;
	}

	/**
	 * footerInset 60 at scale 1.8 is 108, so a screen height of 1920 gives 1812.
	 */
	public int getBottomY() {
		return screenHeight - getFooterInset();
	}

	/**
	 * Menu values come from the array or, for three of the screen keys, from the constructor's
	 * overrides, and are scaled here on each call.
	 */
	public int getMenuWidth() {
		return (int) (this.menuWidth * scale);
	}

	public int getMenuHeight() {
		return (int) (this.menuHeight * scale);
	}

	public int getMenuPadding() {
		return (int) (this.menuPadding * scale);
	}

	public int getMenuMargin() {
		return (int) (this.menuMargin * scale);
	}

	/**
	 * Mixes the float list height with the int bottom inset before truncating: height 1920 with
	 * listHeight 79 and bottomInset 79 at scale 1.8 gives 1920 - 142.2 - 142 = 1635.8, returned as
	 * 1635.
	 */
	public int getFooterY() {
		return (int) (screenHeight - getListHeight() - getBottomInset());
	}

	/**
	 * The footer button group spans the screen width at the footer, with one button filling it.
	 */
	public float getGroupLeft() {
		return 0;
	}

	public float getGroupTop() {
		return getFooterY();
	}

	public float getGroupWidth() {
		return screenWidth;
	}

	public float getGroupHeight() {
		return getFooterHeight();
	}

	/**
	 * Each button getter returns the matching group value, so changing the group rectangle moves
	 * the button with it.
	 */
	public float getButtonLeft() {
		return getGroupLeft();
	}

	public float getButtonTop() {
		return getGroupTop();
	}

	public float getButtonWidth() {
		return getGroupWidth();
	}

	public float getButtonHeight() {
		return getGroupHeight();
	}

	/**
	 * menuMargin 12 at scale 1.8 is 21.6, truncated to 21, so a width of 1080 gives 1059.
	 */
	public int getRightX() {
		return (screenWidth - getMenuMargin());
	}

	/**
	 * Truncates getListHeight, so 142.2 becomes 142.
	 */
	public int getListHeightPx() {
		return (int) getListHeight();
	}

	/**
	 * The popup sizes default to 728, 688 and 624 base units; the 480_800 and 640_960 keys replace
	 * them, and scaling happens here on each call.
	 */
	public int getPopupWidth() {
		return (int) (this.popupWidth * scale);
	}

	public int getPopupHeight() {
		return (int) (this.popupHeight * scale);
	}

	public int getPopupPadding() {
		return (int) (this.popupPadding * scale);
	}

	public int getPopupMargin() {
		return (int) (this.popupMargin * scale);
	}

	public int getPopupInset() {
		return (int) (this.popupInset * scale);
	}

	public int getPopupSpacing() {
		return (int) (this.popupSpacing * scale);
	}

	public int getPopupOffsetY() {
		return (int) (this.popupOffsetY * scale);
	}

	public int getPopupOffsetX() {
		return (int) (this.popupOffsetX * scale);
	}

	public int getSliderMargin() {
		return (int) (this.sliderMargin * scale);
	}

	public int getSliderPadding() {
		return (int) (this.sliderPadding * scale);
	}

	public int getSliderOffsetX() {
		return (int) (this.sliderOffsetX * scale);
	}

	public int getSliderOffsetY() {
		return (int) (this.sliderOffsetY * scale);
	}

	public int getSliderSpacing() {
		return (int) (this.sliderSpacing * scale);
	}

	public int getSliderInset() {
		return (int) (this.sliderInset * scale);
	}

	/**
	 * Label, track, thumb and knob values are scaled and truncated the same way: labelWidth 42 at
	 * scale 1.8 is 75.6, returned as 75. Negative defaults such as labelOffsetX -141 truncate
	 * toward zero, so -253.8 becomes -253.
	 */
	public int getLabelWidth() {
		return (int) (scale * labelWidth);
	}

	public int getLabelHeight() {
		return (int) (scale * labelHeight);
	}

	public int getLabelOffsetX() {
		return (int) (scale * labelOffsetX);
	}

	public int getLabelOffsetY() {
		return (int) (scale * labelOffsetY);
	}

	public int getTrackWidth() {
		return (int) (scale * trackWidth);
	}

	public int getTrackHeight() {
		return (int) (scale * trackHeight);
	}

	public int getThumbOffsetX() {
		return (int) (scale * thumbOffsetX);
	}

	public int getThumbOffsetY() {
		return (int) (scale * thumbOffsetY);
	}

	/**
	 * With the default thumbWidth of 10 this gives 18 at scale 1.8 and 8 at scale 0.8.
	 */
	public int getThumbWidth() {
		return (int) (scale * thumbWidth);
	}

	public int getThumbHeight() {
		return (int) (scale * thumbHeight);
	}

	public int getKnobSize() {
		return (int) (scale * knobSize);
	}

	public int getKnobPadding() {
		return (int) (scale * knobPadding);
	}

	public int getKnobMargin() {
		return (int) (scale * knobMargin);
	}

	public int getKnobSpacing() {
		return (int) (scale * knobSpacing);
	}

	public int getKnobInset() {
		return (int) (scale * knobInset);
	}

	public int getKnobRadius() {
		return (int) (scale * knobRadius);
	}

	/**
	 * Returns the stored TextStyle object itself; its limits and padding were fixed by the scale
	 * in effect when the constructor ran.
	 */
	public TextStyle getPaintC() {
		return paintC;
	}

	public TextStyle getPaintD() {
		return paintD;
	}

	public TextStyle getPaintE() {
		return paintE;
	}

	public TextStyle getPaintF() {
		return paintF;
	}

	public TextStyle getPaintG() {
		return paintG;
	}

	public TextStyle getPaintH() {
		return paintH;
	}

	public TextStyle getPaintI() {
		return paintI;
	}

	/**
	 * Already in milliseconds; it stays 0 when the instance was built without an array.
	 */
	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * keyX and keyY default to 220 base units and keyZ to 16.
	 */
	public int getKeyX() {
		return (int) (scale * keyX);
	}

	public int getKeyY() {
		return (int) (scale * keyY);
	}

	public int getKeyZ() {
		return (int) (scale * keyZ);
	}

	/**
	 * Every assignment sits inside the null check, so a null array leaves all fields at Java
	 * defaults and skips the AppInfo level checks, the size-key overrides and the shrink test.
	 * With an array, each getFloat supplies the literal default when the array holds no value at
	 * that index.
	 */
	private ScreenLayout(final TypedArray array) {
		if (array != null) {
			this.topBarHeight = array.getFloat(CodeTables.topBarHeight, 600.0F);

			// Levels 2 and 3 read the array with a default of 60; any other level ignores the
			// array and uses 79. The same split recurs for listHeight, badgeSpacing,
			// dialogMarginB, the content offsets with bottomInset, and sliderMargin.
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.bottomBarHeight = array.getFloat(CodeTables.bottomBarHeight, 60.0F);
			} else {
				this.bottomBarHeight = 79.0F;
			}

			this.sideBarWidth = array.getFloat(CodeTables.sideBarWidth, 60.0F);
			this.sideBarPadding = array.getFloat(CodeTables.sideBarPadding, 15.0F);

			this.footerHeight = array.getFloat(CodeTables.footerHeight, 160.0F);
			this.footerPadding = array.getFloat(CodeTables.footerPadding, 45.0F);

			this.toolbarHeight = array.getFloat(CodeTables.toolbarHeight, 340.0F);
			this.toolbarPadding = array.getFloat(CodeTables.toolbarPadding, 60.0F);

			this.contentHeight = array.getFloat(CodeTables.contentHeight, 130.0F);
			this.contentPadding = array.getFloat(CodeTables.contentPadding, 0.0F);


			this.listOffsetX = array.getFloat(CodeTables.listOffsetX, 130.0F);
			this.listOffsetY = array.getFloat(CodeTables.listOffsetY, 0.0F);
			this.listSpacing = array.getFloat(CodeTables.listSpacing, 2.0F);
			this.listWidth = array.getFloat(CodeTables.listWidth, 340.0F);


			// listHeight also feeds scaleB, getListHeight and getFooterY, so the level choice here
			// shifts the footer position.
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.listHeight = array.getFloat(CodeTables.listHeight, 60.0F);
			} else {
				this.listHeight = 79.0F;
			}

			this.rowHeight = array.getFloat(CodeTables.rowHeight, 130.0F);
			this.rowPadding = array.getFloat(CodeTables.rowPadding, 0.0F);
			this.rowMargin = array.getFloat(CodeTables.rowMargin, 0.0F);
			this.rowInset = array.getFloat(CodeTables.rowInset, 60.0F);

			this.iconSize = array.getFloat(CodeTables.iconSize, 470.0F);
			this.iconPadding = array.getFloat(CodeTables.iconPadding, 0.0F);
			this.iconMargin = array.getFloat(CodeTables.iconMargin, 0.0F);
			this.iconSpacing = array.getFloat(CodeTables.iconSpacing, 60.0F);

			this.badgeSize = array.getFloat(CodeTables.badgeSize, 0.0F);
			this.badgePadding = array.getFloat(CodeTables.badgePadding, 0.0F);
			this.badgeMargin = array.getFloat(CodeTables.badgeMargin, 130.0F);
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.badgeSpacing = array.getFloat(CodeTables.badgeSpacing, 60.0F);
			} else {
				this.badgeSpacing = 79.0F;
			}

			this.dialogWidthB = array.getFloat(CodeTables.dialogWidthB, 470.0F);
			this.dialogHeightB = array.getFloat(CodeTables.dialogHeightB, 0.0F);
			this.dialogPaddingB = array.getFloat(CodeTables.dialogPaddingB, 130.0F);
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.dialogMarginB = array.getFloat(CodeTables.dialogMarginB, 60.0F);
			} else {
				this.dialogMarginB = 79.0F;
			}

			// The array holds seconds; multiplying by the long 1000L keeps the product in long
			// arithmetic, so the default 10800 becomes 10,800,000 ms, three hours.
			this.timeoutMillis = array.getInteger(CodeTables.timeout, 10800) * 1000L;

			// Must follow the listWidth read: the default 340 gives 340 / 2400, about 0.1417,
			// which getScaleAX turns into pixels against the screen width.
			this.scaleA = (listWidth / 2400.0F);
			// Depends on the level-chosen listHeight: 79 gives about 0.0803 and 60 gives about
			// 0.061.
			this.scaleB = (listHeight / 984.0F);
			// The two content offsets drive getItemOffsetAt, where contentOffsetA places the first
			// item and contentOffsetB is the step between items.
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.contentOffsetA = array.getFloat(CodeTables.contentOffsetA, 200.0F);
				this.contentOffsetB = array.getFloat(CodeTables.contentOffsetB, 100.0F);
				this.bottomInset = array.getFloat(CodeTables.bottomInset, 79.0F);
			} else {
				this.contentOffsetA = 240.0F;
				this.contentOffsetB = 120.0F;
				this.bottomInset = 79.0F;
			}

			this.sideInset = array.getFloat(CodeTables.sideInset, 200.0F);
			this.footerInset = array.getFloat(CodeTables.footerInset, 60.0F);
			this.menuWidth = array.getFloat(CodeTables.menuWidth, 200.0F);
			this.menuHeight = array.getFloat(CodeTables.menuHeight, 250.0F);
			this.menuPadding = array.getFloat(CodeTables.menuPadding, 300.0F);
			this.menuMargin = array.getFloat(CodeTables.menuMargin, 12.0F);

			this.popupWidth = array.getFloat(CodeTables.popupWidth, 728.0F);
			this.popupHeight = array.getFloat(CodeTables.popupHeight, 688.0F);
			this.popupPadding = array.getFloat(CodeTables.popupPadding, 624.0F);
			this.popupMargin = array.getFloat(CodeTables.popupMargin, 600.0F);
			this.popupInset = array.getFloat(CodeTables.popupInset, 600.0F);
			this.popupSpacing = array.getFloat(CodeTables.popupSpacing, 600.0F);

			this.sliderInset = array.getFloat(CodeTables.sliderInset, 60.0F);
			this.sliderSpacing = array.getFloat(CodeTables.sliderSpacing, 40.0F);
			this.sliderPadding = array.getFloat(CodeTables.sliderPadding, 38.0F);
			if ((AppInfo.getMaxLevel() == 2) || (AppInfo.getMaxLevel() == 3)) {
				this.sliderMargin = array.getFloat(CodeTables.sliderMargin, 44.0F);
			} else {
				this.sliderMargin = 58.0F;
			}

			this.gaugeWidth = array.getFloat(CodeTables.gaugeWidth, 110.0F);
			this.gaugeHeight = array.getFloat(CodeTables.gaugeHeight, 110.0F);
			this.gaugePadding = array.getFloat(CodeTables.gaugePadding, 150.0F);
			this.gaugeMargin = array.getFloat(CodeTables.gaugeMargin, 150.0F);
			this.gaugeInset = array.getFloat(CodeTables.gaugeInset, 190.0F);
			this.gaugeSpacing = array.getFloat(CodeTables.gaugeSpacing, 190.0F);
			this.tickWidth = array.getFloat(CodeTables.tickWidth, 16.0F);
			this.tickHeight = array.getFloat(CodeTables.tickHeight, 48.0F);
			this.tickPadding = array.getFloat(CodeTables.tickPadding, 73.0F);
			this.tickMargin = array.getFloat(CodeTables.tickMargin, 110.0F);
			this.tickInset = array.getFloat(CodeTables.tickInset, 110.0F);
			this.tickSpacing = array.getFloat(CodeTables.tickSpacing, 150.0F);
			this.tickOffset = array.getFloat(CodeTables.tickOffset, 150.0F);
			this.tickGap = array.getFloat(CodeTables.tickGap, 190.0F);
			this.tickShift = array.getFloat(CodeTables.tickShift, 190.0F);
			this.tickBias = array.getFloat(CodeTables.tickBias, 20.0F);
			this.tickLength = array.getFloat(CodeTables.tickLength, 48.0F);
			this.tickEdge = array.getFloat(CodeTables.tickEdge, 20.0F);
			this.tickEnd = array.getFloat(CodeTables.tickEnd, 48.0F);
			this.tickStart = array.getFloat(CodeTables.tickStart, 20.0F);
			this.tickOrigin = array.getFloat(CodeTables.tickOrigin, 48.0F);
			this.tickRange = array.getFloat(CodeTables.tickRange, 73.0F);
			this.thumbWidthB = array.getFloat(CodeTables.thumbWidthB, 110.0F);
			this.thumbHeightB = array.getFloat(CodeTables.thumbHeightB, 110.0F);
			this.thumbMarginB = array.getFloat(CodeTables.thumbMarginB, 150.0F);
			this.thumbInsetB = array.getFloat(CodeTables.thumbInsetB, 150.0F);
			this.thumbSpacingB = array.getFloat(CodeTables.thumbSpacingB, 190.0F);
			this.thumbOffsetB = array.getFloat(CodeTables.thumbOffsetB, 190.0F);
			this.thumbShiftB = array.getFloat(CodeTables.thumbShiftB, 16.0F);
			this.dotSize = array.getFloat(CodeTables.dotSize, 48.0F);
			this.dotPadding = array.getFloat(CodeTables.dotPadding, 16.0F);
			this.dotMargin = array.getFloat(CodeTables.dotMargin, 48.0F);
			this.dotInset = array.getFloat(CodeTables.dotInset, 16.0F);
			this.dotSpacing = array.getFloat(CodeTables.dotSpacing, 48.0F);
			this.badgeOffsetA = array.getFloat(CodeTables.badgeOffsetA, 104.0F);
			this.badgeOffsetB = array.getFloat(CodeTables.badgeOffsetB, 120.0F);
			this.badgeOffsetC = array.getFloat(CodeTables.badgeOffsetC, 30.0F);
			this.badgeOffsetD = array.getFloat(CodeTables.badgeOffsetD, 150.0F);
			this.badgeOffsetE = array.getFloat(CodeTables.badgeOffsetE, 30.0F);
			this.badgeOffsetF = array.getFloat(CodeTables.badgeOffsetF, 180.0F);
			this.badgeOffsetG = array.getFloat(CodeTables.badgeOffsetG, 30.0F);
			this.leftAnchorX = array.getFloat(CodeTables.leftAnchorX, -192.0F);
			this.leftAnchorY = array.getFloat(CodeTables.leftAnchorY, -3.0F);
			this.rightAnchorX = array.getFloat(CodeTables.rightAnchorX, -171.0F);
			this.rightAnchorY = array.getFloat(CodeTables.rightAnchorY, -3.0F);
			this.bottomAnchorX = array.getFloat(CodeTables.bottomAnchorX, -137.0F);
			this.bottomAnchorY = array.getFloat(CodeTables.bottomAnchorY, -4.0F);
			this.cornerX = array.getFloat(CodeTables.cornerX, 170.0F);
			this.cornerY = array.getFloat(CodeTables.cornerY, -38.0F);
			this.cornerZ = array.getFloat(CodeTables.cornerZ, 191.0F);
			this.edgeX = array.getFloat(CodeTables.edgeX, -57.0F);
			this.edgeY = array.getFloat(CodeTables.edgeY, 226.0F);
			this.edgeZ = array.getFloat(CodeTables.edgeZ, -92.0F);
			this.arcX = array.getFloat(CodeTables.arcX, 192.0F);
			this.arcY = array.getFloat(CodeTables.arcY, 35.0F);
			this.arcZ = array.getFloat(CodeTables.arcZ, -30.0F);
			this.arcW = array.getFloat(CodeTables.arcW, -29.0F);
			this.arcH = array.getFloat(CodeTables.arcH, -22.0F);
			this.arcI = array.getFloat(CodeTables.arcI, 379.0F);
			this.arcJ = array.getFloat(CodeTables.arcJ, 0.0F);
			this.arcK = array.getFloat(CodeTables.arcK, 359.0F);
			this.arcL = array.getFloat(CodeTables.arcL, 53.0F);
			this.arcM = array.getFloat(CodeTables.arcM, 329.0F);
			this.arcN = array.getFloat(CodeTables.arcN, 42.0F);
			this.arcO = array.getFloat(CodeTables.arcO, 180.0F);
			this.arcP = array.getFloat(CodeTables.arcP, 42.0F);
			this.arcQ = array.getFloat(CodeTables.arcQ, 78.0F);
			this.arcR = array.getFloat(CodeTables.arcR, 98.0F);
			this.arcS = array.getFloat(CodeTables.arcS, 133.0F);
			this.arcT = array.getFloat(CodeTables.arcT, -270.0F);
			this.arcU = array.getFloat(CodeTables.arcU, -230.0F);
			this.arcV = array.getFloat(CodeTables.arcV, -190.0F);
			// These three bases are fixed, never read from the array, so the derived ratios are
			// constants: 8 / 8 = 1, 17 / 5 = 3.4 and 36 / 3 = 12.
			this.arcBaseA = 8.0F;
			this.arcBaseB = 17.0F;
			this.arcBaseC = 36.0F;
			this.arcScaleA = arcBaseA / 8.0F;
			this.arcScaleB = arcBaseB / 5.0F;
			this.arcScaleC = arcBaseC / 3.0F;
			this.arcNegW = array.getFloat(CodeTables.arcNegW, -445.0F);
			this.arcNegX = array.getFloat(CodeTables.arcNegX, -400.0F);
			this.arcNegY = array.getFloat(CodeTables.arcNegY, -330.0F);
			this.paddingA2 = array.getFloat(CodeTables.paddingA2, 30.0F);
			this.paddingB2 = array.getFloat(CodeTables.paddingB2, 0.0F);
			this.paddingC2 = array.getFloat(CodeTables.paddingC2, -200.0F);

			// Built after arcX and arcY are read, because maxWidth and maxHeight call getArcX and
			// getArcY. Font size and padding use the static scale at this moment and are not
			// recomputed: at scale 1.8 the font is 28.8, padding (int) 7.2 = 7, maxWidth (int)
			// 345.6 = 345 and maxHeight 63.
			paintA = new TextStyle();
			paintA.horizontalAlign = 3;
			paintA.fontSize = scale * 16.0F;
			paintA.bold = false;
			paintA.verticalAlign = 3;
			paintA.sizeMode = 1;
			paintA.alpha = 1.0F;
			paintA.red = 0.0F;
			paintA.green = 0.0F;
			paintA.blue = 0.0F;
			paintA.antiAlias = true;
			paintA.maxLength = -1;
			paintA.maxWidth = (int) getArcX();
			paintA.maxHeight = (int) getArcY();
			paintA.padding = (int) (4.0F * scale);

			// Same settings as paintA except a 24-unit base font, 43.2 at scale 1.8; setPaintColor
			// keeps the colours of the two in step.
			paintB = new TextStyle();
			paintB.horizontalAlign = 3;
			paintB.fontSize = 24.0F * scale;
			paintB.bold = false;
			paintB.verticalAlign = 3;
			paintB.sizeMode = 1;
			paintB.alpha = 1.0F;
			paintB.red = 0.0F;
			paintB.green = 0.0F;
			paintB.blue = 0.0F;
			paintB.antiAlias = true;
			paintB.maxLength = -1;
			paintB.maxWidth = (int) getArcX();
			paintB.maxHeight = (int) getArcY();
			paintB.padding = (int) (4.0F * scale);

			keyX = array.getFloat(CodeTables.keyX, 220.0F);
			keyY = array.getFloat(CodeTables.keyY, 220.0F);
			keyZ = array.getFloat(CodeTables.keyZ, 16.0F);
			labelWidth = array.getFloat(CodeTables.labelWidth, 42.0F);
			labelHeight = array.getFloat(CodeTables.labelHeight, 73.0F);
			labelOffsetX = array.getFloat(CodeTables.labelOffsetX, -141.0F);
			labelOffsetY = array.getFloat(CodeTables.labelOffsetY, -24.0F);
			trackWidth = array.getFloat(CodeTables.trackWidth, 284.0F);
			trackHeight = array.getFloat(CodeTables.trackHeight, -4.0F);
			thumbOffsetX = array.getFloat(CodeTables.thumbOffsetX, 264.0F);
			thumbOffsetY = array.getFloat(CodeTables.thumbOffsetY, 212.0F);
			thumbWidth = array.getFloat(CodeTables.thumbWidth, 10.0F);
			thumbHeight = array.getFloat(CodeTables.thumbHeight, 12.0F);
			knobSize = array.getFloat(CodeTables.knobSize, 8.0F);
			knobPadding = array.getFloat(CodeTables.knobPadding, 8.0F);
			knobMargin = array.getFloat(CodeTables.knobMargin, 8.0F);
			knobSpacing = array.getFloat(CodeTables.knobSpacing, 8.0F);
			knobInset = array.getFloat(CodeTables.knobInset, 8.0F);
			knobRadius = array.getFloat(CodeTables.knobRadius, 547.0F);
			// Unlike paintA and paintB, the font size here is not multiplied by scale. The box
			// limits come from getThumbOffsetX and getThumbOffsetY, so those fields must be read
			// first: at scale 1.8 the defaults 264 and 212 give 475 and 381.
			paintC = new TextStyle();
			paintC.horizontalAlign = 3;
			paintC.fontSize = 24.0F;
			paintC.bold = false;
			paintC.verticalAlign = 3;
			paintC.sizeMode = 1;
			paintC.alpha = 1.0F;
			paintC.red = 0.0F;
			paintC.green = 0.0F;
			paintC.blue = 0.0F;
			paintC.antiAlias = true;
			paintC.maxLength = -1;
			paintC.maxWidth = getThumbOffsetX();
			paintC.maxHeight = getThumbOffsetY();
			paintC.padding = (int) (4.0F * scale);
			paintC.lineSpacing = 2;
			paintC.maxChars = 10;
			paintC.lineCount = 2;
			// paintD through paintH share one recipe with a 16-unit unscaled font and lineCount 8;
			// only paintE sets red to 1, so its colour differs from the black of the others.
			paintD = new TextStyle();
			paintD.horizontalAlign = 3;
			paintD.fontSize = 16.0F;
			paintD.bold = false;
			paintD.verticalAlign = 3;
			paintD.sizeMode = 1;
			paintD.alpha = 1.0F;
			paintD.red = 0.0F;
			paintD.green = 0.0F;
			paintD.blue = 0.0F;
			paintD.antiAlias = true;
			paintD.maxLength = -1;
			paintD.maxWidth = getThumbOffsetX();
			paintD.maxHeight = getThumbOffsetY();
			paintD.padding = (int) (4.0F * scale);
			paintD.lineCount = 8;
			paintE = new TextStyle();
			paintE.horizontalAlign = 3;
			paintE.fontSize = 16.0F;
			paintE.bold = false;
			paintE.verticalAlign = 3;
			paintE.sizeMode = 1;
			paintE.alpha = 1.0F;
			paintE.red = 1.0F;
			paintE.green = 0.0F;
			paintE.blue = 0.0F;
			paintE.antiAlias = true;
			paintE.maxLength = -1;
			paintE.maxWidth = getThumbOffsetX();
			paintE.maxHeight = getThumbOffsetY();
			paintE.padding = (int) (4.0F * scale);
			paintE.lineCount = 8;
			paintF = new TextStyle();
			paintF.horizontalAlign = 3;
			paintF.fontSize = 16.0F;
			paintF.bold = false;
			paintF.verticalAlign = 3;
			paintF.sizeMode = 1;
			paintF.alpha = 1.0F;
			paintF.red = 0.0F;
			paintF.green = 0.0F;
			paintF.blue = 0.0F;
			paintF.antiAlias = true;
			paintF.maxLength = -1;
			paintF.maxWidth = getThumbOffsetX();
			paintF.maxHeight = getThumbOffsetY();
			paintF.padding = (int) (4.0F * scale);
			paintF.lineCount = 8;
			paintG = new TextStyle();
			paintG.horizontalAlign = 3;
			paintG.fontSize = 16.0F;
			paintG.bold = false;
			paintG.verticalAlign = 3;
			paintG.sizeMode = 1;
			paintG.alpha = 1.0F;
			paintG.red = 0.0F;
			paintG.green = 0.0F;
			paintG.blue = 0.0F;
			paintG.antiAlias = true;
			paintG.maxLength = -1;
			paintG.maxWidth = getThumbOffsetX();
			paintG.maxHeight = getThumbOffsetY();
			paintG.padding = (int) (4.0F * scale);
			paintG.lineCount = 8;
			paintH = new TextStyle();
			paintH.horizontalAlign = 3;
			paintH.fontSize = 16.0F;
			paintH.bold = false;
			paintH.verticalAlign = 3;
			paintH.sizeMode = 1;
			paintH.alpha = 1.0F;
			paintH.red = 0.0F;
			paintH.green = 0.0F;
			paintH.blue = 0.0F;
			paintH.antiAlias = true;
			paintH.maxLength = -1;
			paintH.maxWidth = getThumbOffsetX();
			paintH.maxHeight = getThumbOffsetY();
			paintH.padding = (int) (4.0F * scale);
			paintH.lineCount = 8;
			// Same as paintD except that lineCount is left unassigned.
			paintI = new TextStyle();
			paintI.horizontalAlign = 3;
			paintI.fontSize = 16.0F;
			paintI.bold = false;
			paintI.verticalAlign = 3;
			paintI.sizeMode = 1;
			paintI.alpha = 1.0F;
			paintI.red = 0.0F;
			paintI.green = 0.0F;
			paintI.blue = 0.0F;
			paintI.antiAlias = true;
			paintI.maxLength = -1;
			paintI.maxWidth = getThumbOffsetX();
			paintI.maxHeight = getThumbOffsetY();
			paintI.padding = (int) (4.0F * scale);

			// Read last among the array values; getPanelA to getPanelD scale them as floats and
			// getPanelE truncates.
			this.panelA = array.getFloat(CodeTables.panelA, 50.0F);
			this.panelB = array.getFloat(CodeTables.panelB, -400.0F);
			this.panelC = array.getFloat(CodeTables.panelC, -100.0F);
			this.panelD = array.getFloat(CodeTables.panelD, -400.0F);
			this.panelE = array.getFloat(CodeTables.panelE, 250.0F);

			LogUtil.trace("DESK", sizeKey);
			// The overrides run after every array read, so on these four screen keys the fields
			// set here take these fixed values whatever the array holds. The keys come from the
			// static sizeKey, which is why applyScreenSize must be called before init.
			if (SIZE_KEY_480_800.equals(sizeKey)){
				dotSize = 38.0F;
				dotMargin = 38.0F;
				dotSpacing = 38.0F;
				tickLength = 38.0F;
				tickEnd = 38.0F;
				tickOrigin = 38.0F;
				tickWidth = 25.0F;
				tickHeight = 53.0F;
				gaugeWidth = 95.0F;
				gaugeHeight = 95.0F;
				menuHeight = 225.0F;
				menuPadding = 280.0F;
				popupWidth = 685.0F;
				popupHeight = 655.0F;
				popupPadding = 585.0F;

			}else if (SIZE_KEY_480_854.equals(sizeKey)){
				// Unlike 480_800, this key leaves the menu and popup sizes alone and lowers the
				// gauge padding, margin, inset and spacing instead.
				dotSize = 38.0F;
				dotMargin = 38.0F;
				dotSpacing = 38.0F;
				tickLength = 38.0F;
				tickEnd = 38.0F;
				tickOrigin = 38.0F;

				tickWidth = 25.0F;
				tickHeight = 53.0F;
				gaugeWidth = 95.0F;
				gaugeHeight = 95.0F;

				gaugePadding = 135.0F;
				gaugeMargin = 135.0F;
				gaugeInset = 175.0F;
				gaugeSpacing = 175.0F;

			}else if (SIZE_KEY_540_960.equals(sizeKey)){
				// This key also widens the menu to 230 base units, the only override of menuWidth
				// above the default 200.
				dotSize = 40.0F;
				dotMargin = 40.0F;
				dotSpacing = 40.0F;
				menuWidth = 230.0F;
				menuHeight = 265.0F;
				menuPadding = 330.0F;
				tickLength = 40.0F;
				tickEnd = 40.0F;
				tickOrigin = 40.0F;
				tickWidth = 25.0F;
				tickHeight = 48.0F;
				gaugeWidth = 100.0F;
				gaugeHeight = 100.0F;
				gaugePadding = 140.0F;
				gaugeMargin = 140.0F;
				gaugeInset = 180.0F;
				gaugeSpacing = 180.0F;

			}else if (SIZE_KEY_640_960.equals(sizeKey)){
				// Used for every 960 long side except 540; this set also replaces arcS, arcNegW
				// and arcNegX, and gives dots and gauges their smallest values of the four keys.
				dotSize = 10.0F;
				dotMargin = 10.0F;
				dotSpacing = 18.0F;
				tickLength = 25.0F;
				tickEnd = 22.0F;
				tickOrigin = 35.0F;
				menuWidth = 196.0F;
				menuHeight = 205.0F;
				menuPadding = 260.0F;
				popupWidth = 600.0F;
				popupHeight = 575.0F;
				popupPadding = 540.0F;
				arcS = 120.0F;
				arcNegW = -340.0F;
				arcNegX = -325.0F;
				tickWidth = 25.0F;
				tickHeight = 42.0F;
				gaugeWidth = 90.0F;
				gaugeHeight = 90.0F;
				gaugePadding = 130.0F;
				gaugeMargin = 130.0F;
				gaugeInset = 170.0F;
				gaugeSpacing = 170.0F;

			}else if ((float) (getScreenHeight() - getScaleBX() - getBottomInset()) / getScreenWidth() <= ADOBE_SCALE) {
				// Shrink the cells when the usable area is too short for its width.
				float shrinkFactor = 0.9F;
				// Reached only when sizeKey matches none of the four keys. The test uses the
				// stored, unswapped size, so orientation matters: at scale 1.8 with bottomInset
				// 142 and getScaleBX 0, 1080 wide by 1920 high gives 1778 / 1080, about 1.65, and
				// keeps its sizes, while 1920 wide by 1080 high gives 938 / 1920, about 0.49, and
				// shrinks, turning gaugeWidth 110 into 99. Only the twelve fields below shrink;
				// gaugeInset, gaugeSpacing and the other tick and thumb values do not.
				gaugeWidth *= shrinkFactor;
				gaugeHeight *= shrinkFactor;
				gaugePadding *= shrinkFactor;
				gaugeMargin *= shrinkFactor;
				tickMargin *= shrinkFactor;
				tickInset *= shrinkFactor;
				tickSpacing *= shrinkFactor;
				tickOffset *= shrinkFactor;
				thumbWidthB *= shrinkFactor;
				thumbHeightB *= shrinkFactor;
				thumbMarginB *= shrinkFactor;
				thumbInsetB = shrinkFactor * thumbInsetB;
			}
		}
	}

	/**
	 * Each call builds a new instance and replaces the old one, so objects already taken from
	 * getInstance keep their old values and TextStyle objects.
	 */
	public static void init(final TypedArray array) {
		instance = new ScreenLayout(array);
	}

	/**
	 * Without a prior init this creates an instance from a null array, so every numeric getter
	 * returns 0 and the TextStyle getters return null; a later init replaces it.
	 */
	public static ScreenLayout getInstance() {
		if (instance == null) {
			instance = new ScreenLayout(null);
		}
		return instance;
	}

	/**
	 * Gauge, tick and thumb values are the ones the constructor's size-key branches and shrink
	 * step adjust; scaling happens here, so a gaugeWidth of 99 after shrinking gives 178 at scale
	 * 1.8.
	 */
	public int getGaugeWidth() {
		return (int) (scale * gaugeWidth);
	}

	public int getGaugeHeight() {
		return (int) (scale * gaugeHeight);
	}

	public int getGaugePadding() {
		return (int) (scale * gaugePadding);
	}

	public int getGaugeMargin() {
		return (int) (scale * gaugeMargin);
	}

	public int getGaugeInset() {
		return (int) (scale * gaugeInset);
	}

	public int getGaugeSpacing() {
		return (int) (scale * gaugeSpacing);
	}

	public int getTickWidth() {
		return (int) (scale * tickWidth);
	}

	public int getTickHeight() {
		return (int) (scale * tickHeight);
	}

	/**
	 * Declared float but truncated through an int cast, so the fraction is dropped: tickPadding 73
	 * at scale 1.8 returns 131.0, not 131.4.
	 */
	public float getTickPadding() {
		return (int) (scale * tickPadding);
	}

	public int getTickMargin() {
		return (int) (scale * tickMargin);
	}

	public int getTickInset() {
		return (int) (scale * tickInset);
	}

	public int getTickSpacing() {
		return (int) (scale * tickSpacing);
	}

	public int getTickOffset() {
		return (int) (scale * tickOffset);
	}

	public int getTickGap() {
		return (int) (scale * tickGap);
	}

	public int getTickShift() {
		return (int) (scale * tickShift);
	}

	public int getTickBias() {
		return (int) (scale * tickBias);
	}

	public int getTickLength() {
		return (int) (scale * tickLength);
	}

	public int getTickEdge() {
		return (int) (scale * tickEdge);
	}

	public int getTickEnd() {
		return (int) (scale * tickEnd);
	}

	public int getTickStart() {
		return (int) (scale * tickStart);
	}

	public int getTickOrigin() {
		return (int) (scale * tickOrigin);
	}

	/**
	 * Same truncation as getTickPadding: tickRange 73 gives 131.0 at scale 1.8.
	 */
	public float getTickRange() {
		return (int) (scale * tickRange);
	}

	public int getThumbWidthB() {
		return (int) (scale * thumbWidthB);
	}

	public int getThumbHeightB() {
		return (int) (scale * thumbHeightB);
	}

	public int getThumbMarginB() {
		return (int) (scale * thumbMarginB);
	}

	public int getThumbInsetB() {
		return (int) (scale * thumbInsetB);
	}

	public int getThumbSpacingB() {
		return (int) (scale * thumbSpacingB);
	}

	public int getThumbOffsetB() {
		return (int) (scale * thumbOffsetB);
	}

	public int getThumbShiftB() {
		return (int) (scale * thumbShiftB);
	}

	/**
	 * Items are numbered from 1: item 1 sits at contentOffsetA and each later item adds one
	 * truncated contentOffsetB. At scale 1 with 200 and 100, item 3 is 2 × 100 + 200 = 400, and
	 * index 0 gives 100.
	 */
	public int getItemOffsetAt(final int currentX) {
		return (int) ((currentX - 1) * getContentOffsetB() + getContentOffsetA());
	}

	/**
	 * The cell x position is the scaled ratio times the index, plus the list x offset. getScaleAX
	 * truncates the ratio times the screen width to an int.
	 */
	public int getCellOffsetAt(final int currentX) {
		// With getScaleAX at 153 on a 1080-wide screen and listOffsetX 130 at scale 1.8, which is
		// 234, index 2 gives 153 × 2 + 234 = 540. Counting starts at 0 here, unlike
		// getItemOffsetAt.
		return (int) (getScaleAX() * currentX + getListOffsetX());
	}

	/**
	 * Every index shares one top, the scaled listOffsetY, which defaults to 0.
	 */
	public int getCellTopAt(final int currentX) {
		return (int) getListOffsetY();
	}

	public int getDotSize() {
		return (int) (scale * dotSize);
	}

	public int getDotPadding() {
		return (int) (scale * dotPadding);
	}

	public int getDotMargin() {
		return (int) (scale * dotMargin);
	}

	public int getDotInset() {
		return (int) (scale * dotInset);
	}

	public int getDotSpacing() {
		return (int) (scale * dotSpacing);
	}

	/**
	 * The index is not used; every cell gets screenHeight minus the scaled bottomInset, for
	 * example 1920 - 142 = 1778.
	 */
	public int getBottomEdgeAt(final int currentX) {
		return screenHeight - getBottomInset();
	}

	/**
	 * Like getTickPadding, these return a float that has already been truncated: badgeOffsetA 104
	 * at scale 1.8 gives 187.0.
	 */
	public float getBadgeOffsetA() {
		return (int) (scale * badgeOffsetA);
	}

	public float getBadgeOffsetB() {
		return (int) (scale * badgeOffsetB);
	}

	public float getBadgeOffsetC() {
		return (int) (scale * badgeOffsetC);
	}

	public float getBadgeOffsetD() {
		return (int) (scale * badgeOffsetD);
	}

	public float getBadgeOffsetE() {
		return (int) (scale * badgeOffsetE);
	}

	public float getBadgeOffsetF() {
		return (int) (scale * badgeOffsetF);
	}

	public float getBadgeOffsetG() {
		return (int) (scale * badgeOffsetG);
	}

	/**
	 * Anchor, corner, edge and arc getters keep the fraction: leftAnchorX -192 at scale 1.8 gives
	 * -345.6.
	 */
	public float getLeftAnchorX() {
		return this.leftAnchorX * scale;
	}

	public float getLeftAnchorY() {
		return this.leftAnchorY * scale;
	}

	public float getRightAnchorX() {
		return this.rightAnchorX * scale;
	}

	public float getRightAnchorY() {
		return this.rightAnchorY * scale;
	}

	public float getBottomAnchorX() {
		return this.bottomAnchorX * scale;
	}

	public float getBottomAnchorY() {
		return this.bottomAnchorY * scale;
	}

	public float getCornerX() {
		return this.cornerX * scale;
	}

	public float getCornerY() {
		return this.cornerY * scale;
	}

	public float getCornerZ() {
		return this.cornerZ * scale;
	}

	public float getEdgeX() {
		return this.edgeX * scale;
	}

	public float getEdgeY() {
		return this.edgeY * scale;
	}

	public float getEdgeZ() {
		return this.edgeZ * scale;
	}

	public float getArcX() {
		return this.arcX * scale;
	}

	public float getArcY() {
		return this.arcY * scale;
	}

	public float getArcZ() {
		return this.arcZ * scale;
	}

	public float getArcW() {
		return this.arcW * scale;
	}

	public float getArcH() {
		return this.arcH * scale;
	}

	public float getArcI() {
		return this.arcI * scale;
	}

	public float getArcJ() {
		return this.arcJ * scale;
	}

	public float getArcK() {
		return this.arcK * scale;
	}

	public float getArcL() {
		return this.arcL * scale;
	}

	public float getArcM() {
		return this.arcM * scale;
	}

	public float getArcN() {
		return this.arcN * scale;
	}

	public float getArcO() {
		return this.arcO * scale;
	}

	public float getArcP() {
		return this.arcP * scale;
	}

	public float getArcQ() {
		return this.arcQ * scale;
	}

	public float getArcR() {
		return this.arcR * scale;
	}

	public float getArcS() {
		return this.arcS * scale;
	}

	public float getArcT() {
		return this.arcT * scale;
	}

	public float getArcU() {
		return this.arcU * scale;
	}

	public float getArcV() {
		return this.arcV * scale;
	}

	/**
	 * The arc ratios and bases are returned as stored, without scale.
	 */
	public float getArcScaleA() {
		return this.arcScaleA;
	}

	public float getArcScaleB() {
		return this.arcScaleB;
	}

	public float getArcScaleC() {
		return this.arcScaleC;
	}

	public float getArcBaseA() {
		return this.arcBaseA;
	}

	public float getArcBaseB() {
		return this.arcBaseB;
	}

	public float getArcBaseC() {
		return this.arcBaseC;
	}

	/**
	 * The 640_960 key replaces arcNegW and arcNegX, so on that screen this gives -340 × scale
	 * instead of -445 × scale.
	 */
	public float getArcNegW() {
		return this.arcNegW * scale;
	}

	public float getArcNegX() {
		return this.arcNegX * scale;
	}

	public float getArcNegY() {
		return this.arcNegY * scale;
	}

	/**
	 * Used by getCellOffsetAt and getCellTopAt, which truncate the sum or the value.
	 */
	public float getListOffsetX() {
		return this.listOffsetX * scale;
	}

	public float getListOffsetY() {
		return this.listOffsetY * scale;
	}

	public float getMarginTop() {
		return marginTop;
	}

	/**
	 * Unlike the neighbouring getters, list spacing and the three paddings below are returned
	 * unscaled.
	 */
	public float getListSpacing() {
		return listSpacing;
	}

	public float getPaddingA2() {
		return this.paddingA2;
	}

	public float getPaddingB2() {
		return this.paddingB2;
	}

	public float getPaddingC2() {
		return this.paddingC2;
	}

	public float getPanelA() {
		return this.panelA * scale;
	}

	public float getPanelB() {
		return this.panelB * scale;
	}

	public float getPanelC() {
		return this.panelC * scale;
	}

	public float getPanelD() {
		return this.panelD * scale;
	}

	/**
	 * The only panel getter that truncates to int: panelE 250 at scale 1.8 gives 450.
	 */
	public int getPanelE() {
		return (int) (scale * this.panelE);
	}

	/**
	 * Returns the object setPaintColor changes, so colour updates reach every holder.
	 */
	public TextStyle getPaintA() {
		return paintA;
	}

	public TextStyle getPaintB() {
		return paintB;
	}

	/**
	 * Returned as a float so getFooterY can combine it before truncating; getListHeightPx is the
	 * truncated form.
	 */
	public float getListHeight() {
		return listHeight * scale;
	}

	public float getRowHeight() {
		return this.rowHeight * scale;
	}

	public float getRowPadding() {
		return this.rowPadding * scale;
	}

	public float getRowMargin() {
		return this.rowMargin * scale;
	}

	public float getRowInset() {
		return this.rowInset * scale;
	}

	public float getIconSize() {
		return this.iconSize * scale;
	}

	public float getIconPadding() {
		return this.iconPadding * scale;
	}

	public float getIconMargin() {
		return this.iconMargin * scale;
	}

	public float getIconSpacing() {
		return this.iconSpacing * scale;
	}

	public float getBadgeSize() {
		return this.badgeSize * scale;
	}

	public float getBadgePadding() {
		return this.badgePadding * scale;
	}

	public float getBadgeMargin() {
		return this.badgeMargin * scale;
	}

	public float getBadgeSpacing() {
		return this.badgeSpacing * scale;
	}

	public float getDialogWidthB() {
		return this.dialogWidthB * scale;
	}

	public float getDialogHeightB() {
		return this.dialogHeightB * scale;
	}

	public float getDialogPaddingB() {
		return this.dialogPaddingB * scale;
	}

	public float getDialogMarginB() {
		return this.dialogMarginB * scale;
	}

	/**
	 * topBarHeight defaults to 600 base units, so at scale 1.8 this is 1080.
	 */
	public float getTopBarHeight() {
		return topBarHeight * scale;
	}

	public float getBottomBarHeight() {
		return bottomBarHeight * scale;
	}

	public float getSideBarWidth() {
		return this.sideBarWidth * scale;
	}

	public float getSideBarPadding() {
		return this.sideBarPadding * scale;
	}

	public float getFooterHeight() {
		return footerHeight * scale;
	}

	public float getFooterPadding() {
		return footerPadding * scale;
	}

	/**
	 * Used by getItemOffsetAt as the position of item 1; 200 base units by default at levels 2 and
	 * 3, and a fixed 240 at other levels.
	 */
	public float getContentOffsetA() {
		return contentOffsetA * scale;
	}

	/**
	 * Scaled as a float here, while scaleA stores the same listWidth divided by 2400 for
	 * getScaleAX.
	 */
	public float getListWidth() {
		return listWidth * scale;
	}

	public float getToolbarHeight() {
		return toolbarHeight * scale;
	}

	public float getToolbarPadding() {
		return toolbarPadding * scale;
	}

	public float getContentHeight() {
		return contentHeight * scale;
	}

	public float getContentPadding() {
		return contentPadding * scale;
	}

}
