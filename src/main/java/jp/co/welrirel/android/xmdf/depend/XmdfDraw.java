/*
 * Draws text, images, lines, fills and simple vector paths onto one of three offscreen bitmaps
 * (forward, back and preview), each paired with its own canvas, and handles the start() and
 * completed() callbacks of ImageUpdateListener. Every drawing entry point first compares the given
 * canvas by identity with the stored canvases to record a draw mode. completed() later reads that
 * mode to decide where the block-position indicator goes and whether the forward bitmap is shown
 * on the surface. Glyph drawing keeps a cached font state (typeface, revised size, baseline,
 * rotation shifts) that is rebuilt only when the font name, size or half-size class changes.
 * getForwardCanvas must run before drawing so the forward and back canvases exist; releaseBitmap
 * and releaseMemory free them.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.ImageUpdateListener;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class XmdfDraw implements ImageUpdateListener {


    /**
     * The forward, back and preview canvases are compared by reference throughout, so each canvas
     * object must stay the same while its bitmap is replaced; reloadCanvasSize and
     * getPreviewCanvas keep the canvas objects and only swap bitmaps.
     */
    private Canvas mForwardCanvas = null;

    private Bitmap mForwardBitmap = null;

    private Canvas mBackCanvas = null;

    private Bitmap mBackBitmap = null;

    private Canvas mPreviewCanvas = null;

    private Bitmap mPreviewBitmap = null;

    /**
     * Scratch bitmap that holds the one image drawGCharXY2 or drawImageXY2 is about to draw;
     * internalDraw recycles it right after drawing, and getBgColor also points it at a canvas
     * bitmap to read pixels.
     */
    private Bitmap mDrawImageBitmap = null;

    /**
     * Staging buffers for image pixels, kept between calls and reallocated only when a larger
     * image arrives.
     */
    ShortBuffer shortBuffer = null;

    IntBuffer intBuffer = null;

    private Paint mPaintChar = new Paint();

    private Rect mRectChar = new Rect();

    /**
     * Cache key for settingCurrentFontSize: together with mIsHalfSizeChar, the glyph font state is
     * rebuilt only when name, size or half-size class differs; the size -1 forces a rebuild for
     * the first glyph.
     */
    private String mPrevFontName = "";

    private int mPrevFontSize = -1;

    /**
     * Absolute baseline distance of the cached font, used as the y of every glyph draw;
     * mIntBaseLine is its rounded form for integer bound arithmetic.
     */
    private float mBaseLine = 0.0f;

    private int mIntBaseLine = 0;
    
    /**
     * Horizontal centering shifts for 90-degree rotation, measured in settingCurrentFontSize from
     * ROTATE_BASE_HALF_CHAR and ROTATE_BASE_BOX_CHAR and applied to half-width and box-drawing
     * characters.
     */
    private int mRotateShiftHalfCodeBase = 0;
    
    private int mRotateShiftBoxCodeBase = 0;

    private int mColorChar = 0;

    /**
     * Text size actually set on the glyph paint, as returned by the font info for the requested
     * cell size; the shift table lookup is keyed by it too.
     */
    private int mReviseFontSize = 0;

    /**
     * Index 0 is the regular typeface; index 1, when present, is used for half-size characters.
     */
    private Typeface[] mTypeface = null;

    private Rect mTextBounds = new Rect();
    
    private Rect mFontRect = new Rect();

    /**
     * Glyph being handled; mCharCount is 2 when a second char is valid and is the length used for
     * all bound measurements.
     */
    private char[] mChar = new char[2];

    private int mCharCount = 0;

    private Paint mPaint = new Paint();

    private Rect mRect = new Rect();

    private final static char RIGHT_CORNER_BRACKET_CODE = '\u300d';

    private final static char RIGHT_WHITE_CORNER_BRACKET_CODE = '\u300f';

    private final static char LEFT_CORNER_BRACKET_CODE = '\u300c';

    private final static char LEFT_WHITE_CORNER_BRACKET_CODE = '\u300e';

    private final static char LEFT_SINGLE_QUOTATION_MARK = '‘';

    private final static char RIGHT_SINGLE_QUOTATION_MARK = '’';

    private final static char LEFT_DOUBLE_QUOTATION_MARK = '“';

    private final static char RIGHT_DOUBLE_QUOTATION_MARK = '”';

    private final static char PRIME = '′';

    private final static char DOUBLE_PRIME = '″';

    private static final char HALF_YEN_CODE = 0x00a5;

    private final static char BOX_DRAWING_START_CODE = '─';

    private final static char BOX_DRAWING_END_CODE = '\u254b';

    private final static char HALF_KANA_START_CODE = '｡';

    private final static char HALF_KANA_END_CODE = 'ﾟ';

    private final static char UNDER_LINE_CODE = '＿';

    private final static char OVER_LINE_CODE = '￣';

    private final static char ROTATE_BASE_HALF_CHAR = 'M';

    private final static char ROTATE_BASE_BOX_CHAR = '┼';

    private final static char ASCII_START_CODE = '!';

    private final static char ASCII_END_CODE = '~';

    /**
     * Bit patterns tested against the bv argument; each contains bit 16, so (BV_VFC_SHIFT & bv) !=
     * 0 holds for all of them, while getShiftXY switches on exact values.
     */
    private static final int BV_VFC_SHIFT1 = 16;

    private static final int BV_VFC_SHIFT = 16;

    private static final int BV_VFC_SHIFT2 = 48;

    private static final int BV_VFC_SHIFT3 = 80;

    private static final int BV_VFC_SHIFT4 = 144;

    private static final int BV_VFC_SHIFT4_R180 = 148;

    /**
     * Separator between the current and total block numbers in the indicator; its width is also
     * measured to place the text.
     */
    private static final String BLOCK_SEPARATOR = "/";

    private static final int BETWEEN_BLOCKNO_AND_CHAR = 1;

    private XmdfFontInfo mXmdfFontInfo;


    /**
     * Return values of getBookKind.
     */
    private static int BV_BK_NONE = 0;

    private static int BV_BK_XMDF = 1;

    private static int BV_BK_PLAINTEXT = 2;

    /**
     * Scratch pixel array for BitBlt2, grown to the surface area on demand and kept between calls.
     */
    private int[] mBltColor = null;

    /**
     * Forward bitmap size used when neither a rect nor a nonzero surface size is available and the
     * default-font-size flag is set.
     */
    private static final int DEFAULT_FORWARD_BITMAP_HEIGHT = 128;

    private static final int DEFAULT_FORWARD_BITMAP_WIDTH = 128;

    private XmdfDrawView mXmdfSurface = null;

    private OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;

    private XMDFDrawListener mDrawListener = null;

    /**
     * Paint for the block-position indicator, separate from mPaintChar and configured by
     * setDrawBlockSetting.
     */
    private Paint mPaintBlockChar = new Paint();

    /**
     * True only for a single character equal to RIGHT_CORNER_BRACKET_CODE,
     * RIGHT_WHITE_CORNER_BRACKET_CODE or UNDER_LINE_CODE; for such glyphs the 90-degree path of
     * getShiftXY moves x negative instead of centering.
     */
    private boolean isAlignLeftCode(final char[] pStrWord, final int pWordLen){
        if ((1 == pWordLen)
                && ((RIGHT_CORNER_BRACKET_CODE == pStrWord[0])
                        || (RIGHT_WHITE_CORNER_BRACKET_CODE == pStrWord[0]) || (UNDER_LINE_CODE == pStrWord[0]))){
            return true;
        }
        return false;
    }

    /**
     * Counterpart of isAlignLeftCode for LEFT_CORNER_BRACKET_CODE, LEFT_WHITE_CORNER_BRACKET_CODE
     * and OVER_LINE_CODE, whose rotated shift moves x positive.
     */
    private boolean isAlignRightCode(final char[] pStrWord, final int pWordLen){
        if ((1 == pWordLen)
                && ((LEFT_CORNER_BRACKET_CODE == pStrWord[0])
                        || (LEFT_WHITE_CORNER_BRACKET_CODE == pStrWord[0]) || (OVER_LINE_CODE == pStrWord[0]))){
            return true;
        }
        return false;
    }
    
    /**
     * Bold flag and font name of the block indicator, set by setDrawBlockSetting and used to
     * measure indicator text; distinct from mBoldFlag, which tracks the glyph paint.
     */
    private boolean mBoldflag = false;

    private String mFontName = "";

    /**
     * Baseline copied from the font state when the indicator paint is set up; mBlockTextBound.top
     * then holds the tallest extent of the separator and digits, read by isEnableHanging.
     */
    private float mBlockBaseLine = 0;

    private Rect mBlockTextBound = new Rect();

    /**
     * Armed by drawFillRectXY2 when a fill covers the whole canvas and cleared once the indicator
     * is drawn, so drawCurrentPosition draws at most once per full-canvas fill.
     */
    private boolean mDrawBlockFlag = false;

    /**
     * Master switch set by setBlockLayout; when false no indicator is drawn and isEnableHanging
     * always returns true.
     */
    private boolean mDrawBlockLayout = true;

    private boolean mIsHalfSizeChar = false;

    /**
     * Indicator font size, taken from the default minimum font size at construction; text smaller
     * than it suppresses the indicator.
     */
    private int mBlockFontSize = 0;

    private static final int DRAW_MODE_FORWARD = 0;

    private static final int DRAW_MODE_BACK = 1;

    private static final int DRAW_MODE_PREVIEW = 2;

    /**
     * Set by updateDrawMode from the last canvas drawn to and reset to forward by start();
     * completed() branches on it.
     */
    private int mDrawMode = DRAW_MODE_FORWARD;

    private XmdfDrawPreviewListener mDrawPreviewListener;

    /**
     * Current fake-bold state of mPaintChar and the last italic request, changed only when a call
     * asks for a different value.
     */
    private boolean mBoldFlag;

    private boolean mItalicFlag;
    
    /**
     * Builds without an out-of-memory listener, so allocation failures here and later are
     * rethrown.
     */
    public XmdfDraw(final XmdfDrawView pXmdfSurface, final Handler pUrlHandler,
            final OnXmdfExceptionListener listener) {
        this(pXmdfSurface, pUrlHandler, listener, null);
    }

    public XmdfDraw(final XmdfDrawView pXmdfSurface, final Handler pUrlHandler,
            final OnXmdfExceptionListener listener,
            final OnOutOfMemoryErrorListener outOfMemoryListener) {
        // An OutOfMemoryError during setup goes to the listener when one is given and is rethrown
        // otherwise; the same pattern guards the bitmap allocations below.
        mXmdfSurface = pXmdfSurface;
        mOnOutOfMemoryErrorListener = outOfMemoryListener;
        try {
            XmdfLayout.init();
            mXmdfFontInfo = XmdfFontInfo.getInstance();
            mPaintChar.setColor(mColorChar);
            mPaintChar.setFakeBoldText(mBoldFlag);
            mPaintChar.setAntiAlias(true);
            mPaintBlockChar.setAntiAlias(true);

            // The block font size needs the surface's context, so pXmdfSurface must be non-null at
            // this point.
            mBlockFontSize = FontInfoManager
                    .getDefaultFontSizeMin(mXmdfSurface.getContext());
            Logger.debug("BlockFontSize:" + mBlockFontSize);

        } catch (final OutOfMemoryError e) {
            if (null != mOnOutOfMemoryErrorListener) {
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Intersects the clip with the given box unless both right and bottom are zero, which means no
     * clipping; callers wrap it in save/restore because intersection accumulates.
     */
    private void ExecuteClipping(final Canvas pCanvas, final int pBoundLeft,
            final int pBoundTop, final int pBoundRight, final int pBoundBottom) {
        updateDrawMode(pCanvas);
        if ((0 != pBoundRight) || (0 != pBoundBottom)) {
            pCanvas.clipRect(pBoundLeft, pBoundTop, pBoundRight, pBoundBottom,
                    Region.Op.INTERSECT);
        }
    }

    /**
     * Clipping is needed when forced or when the clip box differs from the glyph cell; for
     * rotations other than 0 and 180 the cell's sides are compared swapped. Example: a 30x20 box
     * with a 20x30 cell needs no clip at 90 degrees but does at 0.
     */
    private boolean IsNecessaryCharClipping(final int pBoundWidth,
            final int pBoundHeight, final int pWidthToDraw,
            final int pHeightToDraw, final int pRotationDegree,
            final boolean forceClip) {
        boolean flgIsNecessary;
        if (forceClip) {
            flgIsNecessary = true;
        } else if ((0 == pRotationDegree) || (180 == pRotationDegree)) {
            if (pBoundWidth != pWidthToDraw || pBoundHeight != pHeightToDraw) {
                flgIsNecessary = true;
            } else {
                flgIsNecessary = false;
            }
        } else {
            if (pBoundWidth != pHeightToDraw || pBoundHeight != pWidthToDraw) {
                flgIsNecessary = true;
            } else {
                flgIsNecessary = false;
            }
        }
        return flgIsNecessary;
    }

    /**
     * The indicator is allowed only when block layout is on, pThroughFlag is false, the content
     * type is neither dictionary type, the font id is 1 or 32, the size is at least
     * mBlockFontSize, and the listener is absent or reports neither plain text nor isLvfOpened.
     */
    private boolean checkDrawCurrentPosition(final boolean pThroughFlag,
            final int pFontId, final int pFontSize) {
        boolean ret = false;
        if (mDrawBlockLayout && !pThroughFlag) {
            final ContentType ct = ContentType.getInstance();
            final String type = ct.getFileName();
            final boolean isDict = "application/x-sharp-xmdf-dict".equals(type)
                    || "application/x-sharp-xmdf-litera-dict".equals(type);

            if (!isDict) {
                if ((pFontId == 1) || (pFontId == 32)) {
                    if (pFontSize >= mBlockFontSize) {
                        if ((mDrawListener == null)
                                || (!mDrawListener.isPlainText() && !mDrawListener
                                        .isLvfOpened())) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Fills a square whose side is the larger of width and height at (x, y), rotated about its
     * center inside the clip box. Example: a 16x24 cell fills 24x24, which covers the cell at any
     * quarter turn.
     */
    private void drawBGColorCharXY2(final int pWidth, final int pHeight,
            final int x, final int y, final int pBgColor,
            final int pRotate, final int pClipLeft, final int pClipTop,
            final int pClipRight, final int pClipBottom, final Canvas pCanvas) {
        updateDrawMode(pCanvas);
        pCanvas.save();

        ExecuteClipping(pCanvas, pClipLeft, pClipTop, pClipRight, pClipBottom);
        pCanvas.translate(x, y);
        if (pWidth > pHeight) {
            mRect.set(0, 0, pWidth, pWidth);
        } else {
            mRect.set(0, 0, pHeight, pHeight);
        }
        pCanvas.rotate(pRotate, mRect.exactCenterX(), mRect.exactCenterY());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(pBgColor);
        pCanvas.drawRect(mRect, mPaint);

        pCanvas.restore();
    }

    /**
     * Draws the 'current / total' block indicator when checkDrawCurrentPosition allows it and a
     * full-canvas fill has armed mDrawBlockFlag.
     */
    private void drawCurrentPosition(final int pNumOfSubBlockCurrent,
            final int pNumOfSubBlockTotal, final boolean pThroughFlag,
            final int pFontId, final boolean pHorizontal, final int pPageWidth,
            final int baseline, final boolean firstLeft,
            final int nextwidth, final int pFontSize, final Canvas canvas) {
        if (checkDrawCurrentPosition(pThroughFlag, pFontId, pFontSize)) {
            if (mDrawBlockFlag) {
                mDrawBlockFlag = false;

                canvas.save();
                // Starts at the line's top (baseline minus font size), adds the indicator
                // baseline, and centers the smaller indicator font in the line. Example: baseline
                // 100, font 30, block baseline 18, block size 20 gives 100 - 30 + 18 + 5 = 93.
                final float posy = baseline - pFontSize + mBlockBaseLine
                        + (pFontSize - mBlockFontSize) / 2;

                // Block numbers are divided by the listener's weight, clamped to at least 1.
                // Example: weight 10, current 37 and total 120 show as 3 and 12.
                int weight = 1;
                if (mDrawListener != null) {
                    weight = mDrawListener.getBlockWeight();
                    if (weight < 1) {
                        weight = 1;
                    }
                }
                final int num1 = pNumOfSubBlockCurrent / weight;
                final int num2 = pNumOfSubBlockTotal / weight;
                final String text1 = String.valueOf(num1) + " ";
                final String text2 = String.valueOf(num2);

                // mPaintBlockChar is null only after releaseMemory; setDrawBlockSetting then
                // creates a new paint.
                if (mPaintBlockChar == null) {
                    setDrawBlockSetting(false, mFontName, 0xFF000000);
                }

                // Horizontal pages draw the whole 'n / m' string nextwidth from the left edge, or
                // right-aligned nextwidth from the right edge using the layout's proportional
                // width.
                if (pHorizontal) {
                    final String text = text1 + BLOCK_SEPARATOR + " " + text2;
                    if (firstLeft) {
                        canvas.drawText(text, nextwidth, posy, mPaintBlockChar);
                    } else {
                        final int width = XmdfLayout.getPropFontsWidth(
                                mBlockFontSize, mBoldflag, mFontName, text.toCharArray());
                        canvas.drawText(text, pPageWidth - nextwidth - width,
                                posy, mPaintBlockChar);
                    }
                } else {
                    // Vertical pages center the separator on the page, draw '/ total' from there,
                    // and right-align 'current ' to end at the separator. Example: page 600 and
                    // separator width 10 put it at 295, so a 30-wide '3 ' starts at 265.
                    final int delimiterWidth = XmdfLayout
                            .getPropFontsWidth(mBlockFontSize, mBoldflag,
                                    mFontName, BLOCK_SEPARATOR.toCharArray());
                    final int separatorPosX = pPageWidth / 2
                            - delimiterWidth / 2;
                    final String delimiterText = BLOCK_SEPARATOR + " " + text2;
                    canvas.drawText(delimiterText, separatorPosX, posy,
                            mPaintBlockChar);

                    final int width = XmdfLayout
                            .getPropFontsWidth(mBlockFontSize, mBoldflag,
                                    mFontName, text1.toCharArray());
                    final int posx = separatorPosX - width;
                    canvas.drawText(text1, posx, posy, mPaintBlockChar);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Returns the shift that centers content between gaps x1 and x2: half their difference,
     * negative when x1 is larger, and 0 when they differ by 0 or 1. Example: (10, 4) gives -3, (4,
     * 10) gives 3, (9, 4) gives -3 because 13 / 2 is 6.
     */
    private int getCenteringDots(final int x1, final int x2) {
        int add = 0;
        if ((x1 != x2) && (x1 + 1 != x2) && (x1 != x2 + 1)) {
            if (x1 > x2) {
                add = (x1 - (x1 + x2) / 2) * -1;
            } else {
                add = x2 - (x1 + x2) / 2;
            }
        }
        return add;
    }

    /**
     * Computes the (x, y) pixel offset of the glyph in mChar. With a shift table for the font, a
     * nonzero table entry is used as is; otherwise the offset for vertical-form bv values comes
     * from the glyph's measured bounds. Without a table, 90-degree rotation also centers the
     * glyph, using the precomputed bases for half-width and box characters. It relies on
     * settingCurrentFontSize having set mPaintChar and the baseline for this font.
     */
    private int[] getShiftXY(final int pFontWidth, final int pFontHeight,
            final int pClipLeft, final int pClipRight,
            final int pRotateDegree, final int pBv, final boolean pMirror,
            final String pFontName) {
        int valueShiftX = 0;
        int valueShiftY = 0;

		int[] result = new int[2];

        if (mXmdfFontInfo.hasShiftTable(pFontName)) {
            result = mXmdfFontInfo.getShiftValue(pFontName, mReviseFontSize,
                    mChar[0]);

            // The table has no entry for this character: derive the shift from the glyph bounds
            if ((result[0] == 0) && (result[1] == 0)) {

                // mFontRect only holds numbers: top is the cell height and right the clip width.
                // Bound top and bottom become |height - baseline - bound|. Example: height 24,
                // baseline 20, bounds top -18 and bottom 2 give 22 and 2.
                mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

                mFontRect.set(0, pFontHeight, pClipRight - pClipLeft, 0);
                mTextBounds.top = Math.abs(mFontRect.top - (int) mBaseLine
                        - mTextBounds.top);
                mTextBounds.bottom = Math.abs(mFontRect.top - (int) mBaseLine
                        - mTextBounds.bottom);

                // Here SHIFT1 takes a third of the vertical slack where the no-table path takes
                // half; any other bv value, BV_VFC_SHIFT4 included, leaves both values at zero.
                switch (pBv) {
                case BV_VFC_SHIFT1:
                    // The x shift is the right gap minus a quarter (SHIFT1) or an eighth (other
                    // cases) of both horizontal gaps. Example: clip width 24, bounds left 2 and
                    // right 20 give 4 - (6 >> 2) = 3.
                    result[0] += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 2);
                    result[1] -= mFontRect.top
                            - mTextBounds.top
                            - (mFontRect.top - mTextBounds.top + mTextBounds.bottom)
                            / 3;
                    break;
                case BV_VFC_SHIFT2:
                    result[0] += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    result[1] -= mFontRect.top
                            - mTextBounds.top
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                case BV_VFC_SHIFT3:
                    result[0] += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    result[1] += mTextBounds.bottom
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                case BV_VFC_SHIFT4_R180:
                    result[0] -= mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    result[1] -= mTextBounds.bottom
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                }
            }
        } else {
            // Without a table, only bv values carrying bit 16 get a bounds-based shift; the cases
            // match the table path except for SHIFT1's divisor.
            if ((BV_VFC_SHIFT & pBv) != 0) {
                mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

                mFontRect.set(0, pFontHeight, pClipRight - pClipLeft, 0);
                mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine
                        - mTextBounds.top);
                mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine
                        - mTextBounds.bottom);

                switch (pBv) {
                case BV_VFC_SHIFT1:
                    valueShiftX += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 2);
                    valueShiftY -= mFontRect.top
                            - mTextBounds.top
                            - (mFontRect.top - mTextBounds.top + mTextBounds.bottom)
                            / 2;
                    break;
                case BV_VFC_SHIFT2:
                    valueShiftX += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    valueShiftY -= mFontRect.top
                            - mTextBounds.top
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                case BV_VFC_SHIFT3:
                    valueShiftX += mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    valueShiftY += mTextBounds.bottom
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                case BV_VFC_SHIFT4_R180:
                    valueShiftX -= mFontRect.right
                            - mTextBounds.right
                            - ((mFontRect.right - mTextBounds.right + mTextBounds.left) >> 3);
                    valueShiftY -= mTextBounds.bottom
                            - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    break;
                }
            } else if (pRotateDegree == 90) {
                if (isHalfChar(mChar, mCharCount)) {
                    valueShiftX += mRotateShiftHalfCodeBase;
                } else if (isBoxDrawingCode(mChar, mCharCount)) {
                    valueShiftX += mRotateShiftBoxCodeBase;
                } else {
                    mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

                    mFontRect.set(0, pClipRight - pClipLeft, pFontWidth, 0);
                    mTextBounds.top = Math.abs(mFontRect.top - mIntBaseLine
                            - mTextBounds.top);
                    mTextBounds.bottom = Math.abs(mFontRect.top - mIntBaseLine
                            - mTextBounds.bottom);

                    // Opening brackets and the overline move by the gap on one side less an eighth
                    // of both gaps, closing brackets and the underscore the other way; every other
                    // glyph is centered, with the gap order swapped when mirrored.
                    if (isAlignRightCode(mChar, mCharCount)) {
                        valueShiftX += mFontRect.top
                                - mTextBounds.top
                                - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    } else if (isAlignLeftCode(mChar, mCharCount)) {
                        valueShiftX -= mTextBounds.bottom
                                - ((mFontRect.top - mTextBounds.top + mTextBounds.bottom) >> 3);
                    } else {
                        int addWidth = 0;
                        if (pMirror) {
                            addWidth = getCenteringDots(mFontRect.top
                                    - mTextBounds.top, mTextBounds.bottom);
                        } else {
                            addWidth = getCenteringDots(mTextBounds.bottom,
                                    mFontRect.top - mTextBounds.top);
                        }
                        valueShiftX += addWidth;
                    }

                }
            }

            result[0] = valueShiftX;
            result[1] = valueShiftY;
        }

        return result;
    }

    /**
     * Draws the staged mDrawImageBitmap at (x1, y1) and recycles it at once, so each staged image
     * is drawn once and a new one must be staged before the next call.
     */
    private void internalDraw(final Canvas pCanvas, final int x1,
            final int y1) {
        updateDrawMode(pCanvas);
        pCanvas.drawBitmap(mDrawImageBitmap, x1, y1, null);

        if (null != mDrawImageBitmap) {
            mDrawImageBitmap.recycle();
            mDrawImageBitmap = null;
        }
    }

    /**
     * True for a single character inside the inclusive BOX_DRAWING_START_CODE to
     * BOX_DRAWING_END_CODE range; a two-char glyph never matches.
     */
    private boolean isBoxDrawingCode(final char[] pStrChar, final int pStrCharLen) {
        return ((1 == pStrCharLen) && ((BOX_DRAWING_START_CODE <= pStrChar[0]) && (pStrChar[0] <= BOX_DRAWING_END_CODE)));
    }

    /**
     * Returns whether ys reaches the extent of the glyph drawn with the given font and rotation.
     * The extent is the right bound at 90 degrees, fontWidth - baseline - top + 1 at 180, and
     * bottom plus baseline otherwise, plus the y shift when bv carries bit 16. Example at 0
     * degrees: bottom 3 and baseline 20 require ys >= 23. It updates the shared font cache, bold
     * state and mChar as drawCharXY2 does.
     */
    private boolean isEnableHangingChar(final int fontWidth,
            final boolean boldFlag,
            final boolean centered, final char c1, final char c2,
            final boolean mbFlag, final int rotate, final int bv,
            final int ys, final String pFontName) {
        int[] shiftXY = new int[2];

        if ((mPrevFontSize != fontWidth) || (mIsHalfSizeChar != (c1 <= 0x024f))) {
            settingCurrentFontSize(pFontName, fontWidth, (c1 <= 0x024f));
        }

        if (mBoldFlag != boldFlag) {
            mPaintChar.setFakeBoldText(boldFlag);
            mBoldFlag = boldFlag;
        }

        mChar[0] = c1;
        mChar[1] = '\0';
        mCharCount = 1;
        if (mbFlag) {
            mChar[1] = c2;
            mCharCount = 2;
        }

        if ((BV_VFC_SHIFT & bv) != 0) {
            // fontWidth serves both as cell height and as clip width, so the cell is treated as
            // square.
            shiftXY = getShiftXY(0, fontWidth, 0, fontWidth, rotate, bv,
                    centered, pFontName);
        }

        mPaintChar.getTextBounds(mChar, 0, mCharCount, mTextBounds);

        int valueRotate = 0;
        if (rotate == 90) {
            valueRotate = mTextBounds.right;
        } else if (rotate == 180) {
            valueRotate = fontWidth - mIntBaseLine - mTextBounds.top + 1;
        } else {
            valueRotate = mTextBounds.bottom + mIntBaseLine;
        }

        return ys >= valueRotate + shiftXY[1];
    }

    /**
     * True for a single printable ASCII character from ASCII_START_CODE to ASCII_END_CODE,
     * HALF_YEN_CODE, or a character in the half-width kana range; space falls outside the ASCII
     * range.
     */
    private boolean isHalfChar(final char[] pStrChar, final int pStrCharLen) {
        return ((pStrCharLen == 1) && ((ASCII_START_CODE <= pStrChar[0]
                && pStrChar[0] <= ASCII_END_CODE)
                || (HALF_YEN_CODE == pStrChar[0])|| (HALF_KANA_START_CODE <= pStrChar[0] && pStrChar[0] <= HALF_KANA_END_CODE)));
    }

    /**
     * Rebuilds the glyph font state: typeface, revised size and baseline are read between
     * fontLockStart and fontLockEnd, then the paint is updated and the 90-degree centering bases
     * are measured from the reference glyphs. It also sets mRectChar to the square cell, whose
     * center is the rotation pivot in drawCharXY2, and records name and size as the cache key.
     */
    private void settingCurrentFontSize(final String pFontName,
            final int pFontSize, final boolean isHalf) {

        mXmdfFontInfo.fontLockStart(pFontName, pFontSize);

        mTypeface = mXmdfFontInfo.getTypeface(pFontName);
        mReviseFontSize = mXmdfFontInfo.getReviseSize(pFontName, pFontSize);

        mBaseLine = mXmdfFontInfo.getBaseLine(pFontName, pFontSize);
        // The font info may report the baseline as negative; only its magnitude is used.
        mBaseLine = (mBaseLine < 0) ? -mBaseLine : mBaseLine;
        mIntBaseLine = Math.round(mBaseLine);

        mXmdfFontInfo.fontLockEnd();

        mIsHalfSizeChar = isHalf;
        // Half-size characters use the second typeface when the font supplies one and the first
        // otherwise.
        if (mIsHalfSizeChar && (1 < mTypeface.length)) {
            mPaintChar.setTypeface(mTypeface[1]);
        } else {
            mPaintChar.setTypeface(mTypeface[0]);
        }

        mPaintChar.setTextSize(mReviseFontSize);
        mPaintChar.setAntiAlias(true);

        final char[] baseChar = new char[1];

        baseChar[0] = ROTATE_BASE_HALF_CHAR;
        mPaintChar.getTextBounds(baseChar, 0, 1, mTextBounds);
        // Turns the reference glyph's bounds into the gaps below and above it in the cell;
        // getCenteringDots then yields half their difference as the rotation shift.
        mTextBounds.top = Math.abs((pFontSize - mIntBaseLine) - mTextBounds.top);
        mTextBounds.bottom = Math.abs((pFontSize - mIntBaseLine)
                - mTextBounds.bottom);
        mRotateShiftHalfCodeBase = getCenteringDots(mTextBounds.bottom,
                pFontSize - mTextBounds.top);
        
        baseChar[0] = ROTATE_BASE_BOX_CHAR;
        mPaintChar.getTextBounds(baseChar, 0, 1, mTextBounds);
        mTextBounds.top = Math.abs((pFontSize - mIntBaseLine) - mTextBounds.top);
        mTextBounds.bottom = Math.abs((pFontSize - mIntBaseLine)
                - mTextBounds.bottom);
        mRotateShiftBoxCodeBase = getCenteringDots(mTextBounds.bottom, pFontSize
                - mTextBounds.top);

        mRectChar.set(0, 0, pFontSize, pFontSize);

        mPrevFontName = pFontName;
        mPrevFontSize = pFontSize;
    }

    /**
     * Returns the text after the first pStart.length() characters up to the first pEnd after them,
     * so the caller must already have matched pStart as a prefix. Example:
     * ('context.moveTo(3,4);', 'context.moveTo(', ');') gives '3,4'. A missing pEnd makes indexOf
     * return -1 and substring throw.
     */
    private String substring(final String pTarget, final String pStart,
            final String pEnd) {
        int start = pStart.length();
        return pTarget.substring(start, pTarget.indexOf(pEnd, start));
    }

    /**
     * Any canvas other than the forward and back canvases, including null or an unrelated canvas,
     * counts as preview.
     */
    private void updateDrawMode(final Canvas pCanvas) {
        if (pCanvas == mForwardCanvas) {
            mDrawMode = DRAW_MODE_FORWARD;
        } else if (pCanvas == mBackCanvas) {
            mDrawMode = DRAW_MODE_BACK;
        } else {
            mDrawMode = DRAW_MODE_PREVIEW;
        }
    }

    /**
     * Copies a pWidth by pHeight block within one bitmap, chosen by canvas identity, from
     * (pFromX1, pFromX2) to (pToX1, pToX2) through the scratch array. The copy is cropped to the
     * surface size at the destination, and negative sizes become 0.
     */
    public void BitBlt2(final int pToX1, final int pToX2,
            final int pWidth, final int pHeight, final int pFromX1,
            final int pFromX2, final Canvas pCanvas) {
        updateDrawMode(pCanvas);
            int toX1_p = 0;
            int toX2_p = 0;

            int fromX1_p = 0;
            int fromX2_p = 0;
            int sourceWidth = 0;
            int sourceHeight = 0;

            toX1_p = pToX1;
            toX2_p = pToX2;

            int copyWidth = pWidth;
            int copyHeight = pHeight;

            // A negative destination is read from there in the source and written at the given source position
            if (pToX1 < 0) {
                // Example: pToX1 -5, pFromX1 10 and pWidth 100 copy 95 columns read from x 5 and
                // written at x 10.
                copyWidth += pToX1;
                fromX1_p = Math.abs(pToX1);
                toX1_p = pFromX1;
            } else {
                fromX1_p = pFromX1;
            }

            if (pToX2 < 0) {
                copyHeight += pToX2;
                fromX2_p = Math.abs(pToX2);
                toX2_p = pFromX2;
            } else {
                fromX2_p = pFromX2;
            }

            // Crops against the surface's current size. Example: surface width 480, destination x
            // 400 and width 100 leave 80 columns.
            if (toX1_p + copyWidth > mXmdfSurface.getWidth()) {
                copyWidth = mXmdfSurface.getWidth() - toX1_p;
            }

            if (toX2_p + copyHeight > mXmdfSurface.getHeight()) {
                copyHeight = mXmdfSurface.getHeight() - toX2_p;
            }

            sourceWidth = copyWidth;
            sourceHeight = copyHeight;
            if (sourceWidth < 0) {
                sourceWidth = 0;
            }
            if (sourceHeight < 0) {
                sourceHeight = 0;
            }

            // The scratch pixel array is sized to the surface area and reallocated whenever the
            // surface grows beyond it. Copies larger than that area would not fit.
            int[] blt_color = mBltColor;

            if ((mBltColor == null) || (mBltColor.length < mXmdfSurface.getWidth()
                    * mXmdfSurface.getHeight())) {
                blt_color = new int[mXmdfSurface.getWidth()
                        * mXmdfSurface.getHeight()];
                mBltColor = blt_color;
            }

            if (pCanvas == mForwardCanvas) {
                // getPixels and setPixels use the copy width as stride, packing the block tightly;
                // reading it whole before writing lets source and destination overlap.
                mForwardBitmap.getPixels(blt_color, 0, sourceWidth,
                        fromX1_p, fromX2_p, sourceWidth, sourceHeight);
                mForwardBitmap.setPixels(blt_color, 0, sourceWidth, toX1_p,
                        toX2_p, sourceWidth, sourceHeight);
            } else if (pCanvas == mBackCanvas) {
                mBackBitmap.getPixels(blt_color, 0, sourceWidth, fromX1_p,
                        fromX2_p, sourceWidth, sourceHeight);
                mBackBitmap.setPixels(blt_color, 0, sourceWidth, toX1_p,
                        toX2_p, sourceWidth, sourceHeight);
            } else {
                mPreviewBitmap.getPixels(blt_color, 0, sourceWidth, fromX1_p,
                        fromX2_p, sourceWidth, sourceHeight);
                mPreviewBitmap.setPixels(blt_color, 0, sourceWidth, toX1_p,
                        toX2_p, sourceWidth, sourceHeight);
            }
            
    }


    /**
     * In preview mode it draws the indicator on the preview canvas and hands the preview bitmap to
     * the preview listener. Otherwise a back-drawing listener gets the indicator on the back
     * canvas and the method returns without showing anything. In the remaining case the indicator
     * goes on the forward canvas, postXmdfDraw is called, and the forward bitmap is shown on the
     * surface, which also happens with no listener. Returns 0 on every path.
     */
    @Override
    public int completed(final int pFontId,
            final boolean pHorizontal, final boolean oneChar,
            final boolean thr, final int blockTotalNum,
            final int blockCurrentNum, final int pPageWidth,
            final int pBaseLine, final int gaijiBaselineRate, final int pFontSize) {
        if (mDrawMode == DRAW_MODE_PREVIEW) {
            // Arguments go to drawCurrentPosition by position: oneChar fills its horizontal slot,
            // pHorizontal its firstLeft slot and gaijiBaselineRate its nextwidth margin.
            drawCurrentPosition(blockCurrentNum, blockTotalNum, thr, pFontId,
                    oneChar, pPageWidth, pBaseLine, pHorizontal,
                    gaijiBaselineRate, pFontSize, mPreviewCanvas);

            if (mDrawPreviewListener != null) {
                mDrawPreviewListener.completed(mPreviewBitmap);
            }
        } else {
            if (mDrawListener != null) {
                if (mDrawListener.isBackDrawing()) {
                    drawCurrentPosition(blockCurrentNum, blockTotalNum, thr,
                            pFontId, oneChar, pPageWidth, pBaseLine,
                            pHorizontal, gaijiBaselineRate, pFontSize,
                            mBackCanvas);
                    return 0;
                } else {
                    drawCurrentPosition(blockCurrentNum, blockTotalNum, thr,
                            pFontId, oneChar, pPageWidth, pBaseLine,
                            pHorizontal, gaijiBaselineRate, pFontSize,
                            mForwardCanvas);
                    mDrawListener.postXmdfDraw(pFontId, pHorizontal,
                            oneChar, thr);

                }
            }
            mXmdfSurface.draw(mForwardBitmap);
        }

        return 0;
    }

    // Interprets a subset of HTML canvas commands, one per line.
    public boolean drawCanvas2(final String pPathString, final Canvas pCanvas) {
        String[] pointsCommand = null;
        int indexCount = 0;
        Paint paint = new Paint();
        Path path = null;
        paint.setColor(Color.BLACK);

        // Each line must equal a command exactly, with no surrounding spaces. The first unknown
        // line returns false, and commands before it stay applied to pCanvas; path commands before
        // any beginPath also return false.
        pointsCommand = pPathString.split("\n");
        indexCount = pointsCommand.length;

        for (int indexLop = 0; indexLop < indexCount; indexLop++) {
            if (pointsCommand[indexLop].equals("context.save();")) {
                pCanvas.save();
            } else if (pointsCommand[indexLop].equals("context.restore();")) {
                pCanvas.restore();
            } else if (pointsCommand[indexLop].equals("context.beginPath();")) {
                path = new Path();
            } else if (pointsCommand[indexLop].equals("context.closePath();")) {
                if (null == path) {
                    return false;
                }
                path.close();
            } else if (pointsCommand[indexLop].startsWith("context.moveTo(")) {
                String points = substring(pointsCommand[indexLop],
                        "context.moveTo(", ");");
                String[] xy = points.split(",");
                float x = Float.valueOf(xy[0]);
                float y = Float.valueOf(xy[1]);
                if (null == path) {
                    return false;
                }
                path.moveTo(x, y);
            } else if (pointsCommand[indexLop].startsWith("context.lineTo(")) {
                String points = substring(pointsCommand[indexLop],
                        "context.lineTo(", ");");
                String[] xy = points.split(",");
                float x = Float.valueOf(xy[0]);
                float y = Float.valueOf(xy[1]);
                if (null == path) {
                    return false;
                }
                path.lineTo(x, y);
            } else if (pointsCommand[indexLop].startsWith("context.arc(")) {
                String points = substring(pointsCommand[indexLop],
                        "context.arc(", ");");
                String[] xy = points.split(",");
                float cx = Float.valueOf(xy[0]);
                float cy = Float.valueOf(xy[1]);
                float radius = Float.valueOf(xy[2]);
                float start = Float.valueOf(xy[3]);
                float end = Float.valueOf(xy[4]);
                // Arguments are split on commas without trimming; Float.valueOf accepts
                // surrounding spaces, but Boolean.valueOf needs exactly 'true' in any case for the
                // clockwise flag.
                boolean isClock = Boolean.valueOf(xy[5]);
                // Canvas-style angles are in radians and Android arcs in degrees. Example: start 0
                // and end π give 0 and 180; clockwise calls arcTo(oval, 180, -180), otherwise
                // arcTo(oval, 0, 180).
                float startAngle = (float) ((start / Math.PI) * 180);
                float endAngle = (float) ((end / Math.PI) * 180);
                if (null == path) {
                    return false;
                }
                RectF oval = new RectF((cx - radius), (cy - radius),
                        (cx + radius), (cy + radius));
                if (isClock) {
                    path.arcTo(oval, endAngle, startAngle - endAngle);
                } else {
                    path.arcTo(oval, startAngle, endAngle - startAngle);
                }
            } else if (pointsCommand[indexLop]
                    .startsWith("context.lineWidth=")) {
                String width = substring(pointsCommand[indexLop],
                        "context.lineWidth=", ";");
                paint.setStrokeWidth(Float.valueOf(width));
            } else if (pointsCommand[indexLop]
                    .startsWith("context.strokeStyle='rgb(")) {
                // A 'rgba(' line does not match the 'rgb(' prefix because the character after
                // 'rgb' differs, so the rgb and rgba branches never shadow each other.
                String rgb = substring(pointsCommand[indexLop],
                        "context.strokeStyle='rgb(", ")';");
                String[] rgbs = rgb.split(",");
                float r = Float.valueOf(rgbs[0]);
                float g = Float.valueOf(rgbs[1]);
                float b = Float.valueOf(rgbs[2]);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb((int) r, (int) g, (int) b));
            } else if (pointsCommand[indexLop]
                    .startsWith("context.strokeStyle='rgba(")) {
                String rgba = substring(pointsCommand[indexLop],
                        "context.strokeStyle='rgba(", ")';");
                String[] rgbas = rgba.split(",");
                float r = Float.valueOf(rgbas[0]);
                float g = Float.valueOf(rgbas[1]);
                float b = Float.valueOf(rgbas[2]);
                float alpha = Float.valueOf(rgbas[3]);
                paint.setStyle(Paint.Style.STROKE);
                // Alpha is truncated to an int and passed to setARGB on its 0 to 255 scale.
                paint.setARGB((int) alpha, (int) r, (int) g, (int) b);
            } else if (pointsCommand[indexLop]
                    .startsWith("context.fillStyle='rgb(")) {
                String rgb = substring(pointsCommand[indexLop],
                        "context.fillStyle='rgb(", ")';");
                String[] rgbs = rgb.split(",");
                float r = Float.valueOf(rgbs[0]);
                float g = Float.valueOf(rgbs[1]);
                float b = Float.valueOf(rgbs[2]);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb((int) r, (int) g, (int) b));
            } else if (pointsCommand[indexLop]
                    .startsWith("context.fillStyle='rgba(")) {
                String rgba = substring(pointsCommand[indexLop],
                        "context.fillStyle='rgba(", ")';");
                String[] rgbas = rgba.split(",");
                float r = Float.valueOf(rgbas[0]);
                float g = Float.valueOf(rgbas[1]);
                float b = Float.valueOf(rgbas[2]);
                float alpha = Float.valueOf(rgbas[3]);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB((int) alpha, (int) r, (int) g, (int) b);
            } else if (pointsCommand[indexLop].equals("context.stroke();")) {
                if (null == path) {
                    return false;
                }
                // The paint's style persists across lines, so stroke draws with whichever style
                // was set last.
                pCanvas.drawPath(path, paint);
            } else if (pointsCommand[indexLop].equals("context.fill();")) {
                // FILL is forced here and stays in effect for later commands.
                paint.setStyle(Paint.Style.FILL);
                if (null == path) {
                    return false;
                }
                pCanvas.drawPath(path, paint);
            } else if (pointsCommand[indexLop].equals("context.clip();")) {
                if (null == path) {
                    return false;
                }
                // The clip stays in effect until a later restore line undoes it.
                pCanvas.clipPath(path);
            } else if (pointsCommand[indexLop].startsWith("context.fillRect(")) {
                String points = substring(pointsCommand[indexLop],
                        "context.fillRect(", ");");
                String[] xy = points.split(",");
                float x = Float.valueOf(xy[0]);
                float y = Float.valueOf(xy[1]);
                float width = Float.valueOf(xy[2]);
                float height = Float.valueOf(xy[3]);
                paint.setStyle(Paint.Style.FILL);
                // fillRect's width and height are added to x and y to give the right and bottom
                // edges.
                pCanvas.drawRect(x, y, width + x, y + height, paint);
            } else if (pointsCommand[indexLop].equals("//")) {
            } else if (pointsCommand[indexLop].length() == 0) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws one glyph into a cell at (pBvX1, pBvX2): optional background, font state refresh,
     * quote substitution, clipping, shift, rotation or mirroring, italic skew and a second pass
     * for bold, all inside one save/restore.
     */
    public void drawCharXY2(final int pBvX1, final int pBvX2,
            final int pWidth, final int pHeight, final int pClipX1,
            final int pClipX2, final int pClipTo1, final int pClipTo2,
            final char pSrcChar, final char pDestChar,
            final boolean pDestCharValidFlg, final int pColor,
            final int pBgColor, final int pRotate, final int pBv,
            final boolean pThr, final boolean pBoldFlag,
            final boolean pItalicFlag, final boolean pBgFlag,
            final boolean pMirrorFlag, final boolean pClipFlag,
            final String pFontNames, final Canvas pCanvas) {

        updateDrawMode(pCanvas);

        // The background is painted when pBgFlag is false, before save(); drawBGColorCharXY2
        // restores its own canvas state.
        if (!pBgFlag) {
            drawBGColorCharXY2(pWidth, pHeight, pBvX1, pBvX2,
                    pBgColor, pRotate, pClipX1, pClipX2, pClipTo1,
                    pClipTo2, pCanvas);
        }

        pCanvas.save();


        int x = 0;
        String strFontName = pFontNames;

        String strTmp = pFontNames;
        // Picks the first entry of the comma list that is exactly 'sans-serif' or 'serif'; with
        // neither, the loop leaves the last entry. Example: 'A,serif,B' gives 'serif' and 'A,B'
        // gives 'B'.
        final String strSplit[] = strTmp.split(",");


        for (x = 0; x < strSplit.length; x++) {
            strFontName = strSplit[x];

            if (strFontName.compareTo("sans-serif") == 0) {
                strFontName = "sans-serif";
                break;
            } else if (strFontName.compareTo("serif") == 0) {
                strFontName = "serif";
                break;
            }
        }

        // The font state is rebuilt when the size, the name or the half-size class (code point up
        // to 0x024f) changes; the cell height is the font size.
        if ((mPrevFontSize != pHeight) || (strFontName == null) || (!mPrevFontName.equals(strFontName)) 
                || (mIsHalfSizeChar != (pSrcChar <= 0x024f))) {
            settingCurrentFontSize(strFontName, pHeight, (pSrcChar <= 0x024f));
        }

        if (mBoldFlag != pBoldFlag) {
            mPaintChar.setFakeBoldText(pBoldFlag);
            mBoldFlag = pBoldFlag;
        }
        
        if (mItalicFlag != pItalicFlag){
        	mItalicFlag=pItalicFlag;
        }

        // mColorChar starts at 0, so the first nonzero color is applied here.
        if (mColorChar != pColor) {
            mPaintChar.setColor(pColor);
            mColorChar = pColor;
        }

        mChar[0] = pSrcChar;
        mChar[1] = '\0';
        mCharCount = 1;
        // The second char only affects bound measurements; drawPosText below draws mChar[0] alone.
        if (pDestCharValidFlg) {
            mChar[1] = pDestChar;
            mCharCount = 2;
        }
        

        
        // For bv values that contain all bits of SHIFT3 or SHIFT4, a lone single or double
        // quotation mark becomes PRIME or DOUBLE_PRIME. Example: bv 148 contains all bits of 144,
        // so it qualifies, while 48 contains neither pattern.
        if (!pThr) {
			if ((((BV_VFC_SHIFT3 & pBv) == BV_VFC_SHIFT3)
					|| ((BV_VFC_SHIFT4 & pBv) == BV_VFC_SHIFT4))
					&& mChar[1] == '\0') {
				switch (mChar[0]) {
				case LEFT_SINGLE_QUOTATION_MARK:
				case RIGHT_SINGLE_QUOTATION_MARK:
					mChar[0] = PRIME;
					break;
				case LEFT_DOUBLE_QUOTATION_MARK:
				case RIGHT_DOUBLE_QUOTATION_MARK:
					mChar[0] = DOUBLE_PRIME;
					break;
				}
			}
        }
        

        // The clip box's width and height are pClipTo minus pClipX; clipping happens only when
        // they differ from the cell or pClipFlag forces it.
        if (IsNecessaryCharClipping(pClipTo1 - pClipX1, pClipTo2 - pClipX2,
                pWidth, pHeight, pRotate, pClipFlag)) {
            ExecuteClipping(pCanvas, pClipX1, pClipX2, pClipTo1, pClipTo2);
        }

        x = pBvX1;
        // With any shift bit the x origin is the clip left instead of pBvX1.
        if ((BV_VFC_SHIFT & pBv) != 0) {
            x = pClipX1;
        }

        int y = pBvX2;

        if (((BV_VFC_SHIFT & pBv) != 0) || (pRotate == 90)) {
            int[] shiftXY = getShiftXY(pWidth, pHeight, pClipX1, pClipTo1,
                    pRotate, pBv, pMirrorFlag, strFontName);
            x = x + shiftXY[0];
            y = y + shiftXY[1];
        }
        
        // Mirroring replaces the whole canvas matrix with a rotation about the origin, a
        // horizontal flip and a translation, discarding earlier transforms until restore;
        // unmirrored cells translate and then rotate about the square cell's center.
        if(pMirrorFlag){
        	Matrix m = new Matrix();
        	m.postRotate(pRotate);
        	m.postScale(-1,1);
        	m.postTranslate(x, y);
        	pCanvas.setMatrix(m);
        } else {
            pCanvas.translate(x, y);
            if (pRotate != 0) {
                pCanvas.rotate(pRotate, mRectChar.exactCenterX(),
                        mRectChar.exactCenterY());
            }        	
        }

		// Italic is a 0.25 skew: horizontal when mirrored, vertical when pThr is false and the
		// rotation is not 90 or 270, and otherwise a negative horizontal skew moved back right by
		// a quarter of the height. Example: height 24 moves 6 pixels.
		if (mItalicFlag) {
			if(pMirrorFlag) {
				pCanvas.skew(0.25f, 0);
			} else if(!pThr && pRotate != 90 && pRotate != 270) {
				pCanvas.skew(0.0f, 0.25f);
			} else {
				pCanvas.skew(-0.25f, 0);
				pCanvas.translate(0.25f * pHeight, 0);
			}
		}

        float[] posXY = new float[2];
        posXY[0] = 0.0f;
        // The glyph's y is the absolute baseline from the font state, with the cell top as origin.
        posXY[1] = mBaseLine;
        pCanvas.drawPosText(mChar, 0, 1, posXY, mPaintChar);
        
        
        // Besides fake-bold text on the paint, bold draws a second copy one pixel to the right.
        if (mBoldFlag) {
			posXY[0] +=1.0f;
			pCanvas.drawPosText(mChar, 0, 1, posXY, mPaintChar);
        }

        pCanvas.restore();
    }

    /**
     * Fills pWidth by pHeight at (x, y); pHeight comes before pWidth in the parameters. A fill
     * matching the whole canvas arms mDrawBlockFlag so the next completed() may draw the
     * indicator.
     */
    public void drawFillRectXY2(final int x, final int y,
            final int pHeight, final int pWidth, final int bgColor,
            final Canvas pCanvas) {
        updateDrawMode(pCanvas);
        mRect.set(0, 0, pWidth, pHeight);
        pCanvas.save();
        pCanvas.translate(x, y);
        mPaint.setColor(bgColor);

        pCanvas.drawRect(mRect, mPaint);

        pCanvas.restore();

        if ((pCanvas.getHeight() == pHeight) && (pCanvas.getWidth() == pWidth)) {
            mDrawBlockFlag = true;
        }

    }

    /**
     * Hands the forward bitmap to the surface; does nothing once releaseMemory has cleared the
     * surface.
     */
    public void drawForwardBitmap() {
        if (mXmdfSurface != null) {
            mXmdfSurface.drawBitmap(mForwardBitmap);
        }
    }


    /**
     * Draws an ARGB_8888 image from an int array at (pBvX1, pBvX2); the clip arguments are not
     * used. copyPixelsFromBuffer copies raw data without conversion, so pBmpData must already be
     * in the bitmap's in-memory layout and hold at least pWidth*pHeight values.
     */
    public void drawGCharXY2(final int[] pBmpData, final int pWidth,
            final int pHeight, final int pBvX1, final int pBvX2,
            final int pClipX1, final int pClipX2, final int pClipTo1,
            final int pClipTo2, final Canvas pCanvas) {
        try {
            updateDrawMode(pCanvas);
            mDrawImageBitmap = Bitmap.createBitmap(pWidth, pHeight,
                    Bitmap.Config.ARGB_8888);


            // The staging buffer is kept and replaced only when a larger image arrives; smaller
            // images use its start.
            if (null == intBuffer) {
                intBuffer = IntBuffer.allocate(pWidth * pHeight);
            }

            if (intBuffer.limit() < pWidth * pHeight) {
                intBuffer.clear();
                intBuffer = IntBuffer.allocate(pWidth * pHeight);
            }
            intBuffer.position(0);
            intBuffer.put(pBmpData, 0, pWidth * pHeight);
            intBuffer.position(0);
            mDrawImageBitmap.copyPixelsFromBuffer(intBuffer);
            internalDraw(pCanvas, pBvX1, pBvX2);
        } catch (final OutOfMemoryError e) {
            if (null != mOnOutOfMemoryErrorListener) {
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
            } else {
                throw e;
            }
        }
    }


    /**
     * Same flow as drawGCharXY2, for RGB_565 pixels given as shorts.
     */
    public void drawImageXY2(final short[] buffer, final int width,
            final int height, final int bvX1, final int bvX2, final int clipX1,
            final int clipX2, final int clipTo1, final int clipTo2,
            final Canvas canvas) {
        try {
            updateDrawMode(canvas);
            mDrawImageBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);

            if (null == shortBuffer) {
                shortBuffer = ShortBuffer.allocate(width * height);
            }
            if (shortBuffer.limit() < width * height) {
                shortBuffer.clear();
                shortBuffer = ShortBuffer.allocate(width * height);
            }
            shortBuffer.position(0);
            shortBuffer.put(buffer, 0, width * height);
            shortBuffer.position(0);
            mDrawImageBitmap.copyPixelsFromBuffer(shortBuffer);
            internalDraw(canvas, bvX1, bvX2);
        } catch (final OutOfMemoryError e) {
            if (null != mOnOutOfMemoryErrorListener) {
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Draws a line in pColor, lengthening by one pixel the endpoint with the larger coordinate on
     * each axis, or the end point when equal. Example: (10,5) to (3,5) becomes (11,5) to (3,6).
     */
    public void drawLineXY2(final int pBvX1, final int pBvX2,
            final int pBvTo1, final int pBvTo2, final int pColor,
            final Canvas pCanvas) {
        updateDrawMode(pCanvas);
        // Replaces the shared mPaint, so settings such as the stroke cap left by
        // drawBGColorCharXY2 are dropped.
        mPaint = new Paint();

        pCanvas.save();

        mPaint.setColor(pColor);

        int bvX1 = pBvX1;
        int bvX2 = pBvX2;
        int bvTo1 = pBvTo1;
        int bvTo2 = pBvTo2;

        if (pBvX1 > pBvTo1) {
            bvX1 += 1;
        } else if (pBvX1 <= pBvTo1) {
            bvTo1 += 1;
        }

        if (pBvX2 > pBvTo2) {
            bvX2 += 1;
        } else if (pBvX2 <= pBvTo2) {
            bvTo2 += 1;
        }

        pCanvas.drawLine(bvX1, bvX2, bvTo1, bvTo2, mPaint);

        pCanvas.restore();
    }

    public Canvas getBackCanvas() {
        return mBackCanvas;
    }
    
    /**
     * Reads a width by height block at (x1, x2) from the bitmap behind the canvas into color, with
     * row stride width, so color needs width*height entries; height comes before width in the
     * parameters. Leaves mDrawImageBitmap pointing at that canvas bitmap.
     */
    public void getBgColor(final int x1, final int x2,
            final int height, final int width, final int[] color,
            final Canvas canvas) {
        updateDrawMode(canvas);
        if (canvas == mForwardCanvas) {
            mDrawImageBitmap = mForwardBitmap;
        } else if (canvas == mBackCanvas) {
            mDrawImageBitmap = mBackBitmap;
        } else {
            mDrawImageBitmap = mPreviewBitmap;
        }

        mDrawImageBitmap.getPixels(color, 0, width, x1, x2, width, height);
    }
    
    /**
     * Canvases that are neither forward nor back map to the preview bitmap, as in updateDrawMode.
     */
    public Bitmap getBitmap(final Canvas pCanvas) {
        Bitmap ret = null;
        if (pCanvas == mForwardCanvas) {
            ret = mForwardBitmap;
        } else if (pCanvas == mBackCanvas) {
            ret = mBackBitmap;
        } else {
            ret = mPreviewBitmap;
        }
        return ret;
    }

    /**
     * Classifies by the content type string from ContentType, not by pPath: the four types
     * containing 'xmdf' give BV_BK_XMDF, the two plain types BV_BK_PLAINTEXT, and anything else
     * BV_BK_NONE.
     */
    public int getBookKind(final String pPath) {
        int ret = BV_BK_NONE;
        final ContentType ct = ContentType.getInstance();
        final String type = ct.getFileName();
        if ("application/x-sharp-xmdf-dict".equals(type)
                || "application/x-sharp-xmdf-litera-dict".equals(type)
                || "application/x-sharp-xmdf".equals(type)
                || "application/x-sharp-neo-xmdf".equals(type)) {
            ret = BV_BK_XMDF;
        } else if ("application/x-zaurus-zbk".equals(type)
                || "text/plain".equals(type)) {
            ret = BV_BK_PLAINTEXT;
        }
        return ret;
    }

    public Canvas getForwardCanvas() {
        return mForwardCanvas;
    }

    /**
     * Creates the forward and back bitmaps and canvases once, sized by pLcdRect if given, else by
     * the surface when both sides are nonzero, else 128x128 when the default-font-size flag is
     * set. The back bitmap starts as a copy of the forward one, and later size changes go through
     * reloadCanvasSize.
     */
    public Canvas getForwardCanvas(final boolean pIsFontSizeDefault,
            final Rect pLcdRect) {
        if (mForwardBitmap == null) {
            try {
                if (pLcdRect != null) {
                    mForwardBitmap = Bitmap.createBitmap(pLcdRect.width(),
                            pLcdRect.height(), Bitmap.Config.RGB_565);
                } else if ((0 != mXmdfSurface.getWidth())
                        && (0 != mXmdfSurface.getHeight())) {
                    mForwardBitmap = Bitmap.createBitmap(
                            mXmdfSurface.getWidth(),
                            mXmdfSurface.getHeight(), Bitmap.Config.RGB_565);
                } else if (pIsFontSizeDefault) {
                    mForwardBitmap = Bitmap.createBitmap(
                            DEFAULT_FORWARD_BITMAP_WIDTH,
                            DEFAULT_FORWARD_BITMAP_HEIGHT, Bitmap.Config.RGB_565);
                }
                mForwardCanvas = new Canvas(mForwardBitmap);
                mBackBitmap = Bitmap.createBitmap(mForwardBitmap);
                mBackCanvas = new Canvas(mBackBitmap);
            } catch (final OutOfMemoryError e) {
                if (null != mOnOutOfMemoryErrorListener) {
                    mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
                } else {
                    throw e;
                }
            }
        }
        return mForwardCanvas;
    }

    /**
     * Recreates the preview bitmap when none exists, the rect is null or its size differs, reusing
     * one canvas object so its identity stays stable. A null rect recycles the preview bitmap and
     * returns the existing canvas, which may itself be null.
     */
    public Canvas getPreviewCanvas(final Rect pRect) {
        if ((mPreviewBitmap == null) || (pRect == null)
                || (pRect.width() != mPreviewBitmap.getWidth())
                || (pRect.height() != mPreviewBitmap.getHeight())) {
            if (mPreviewBitmap != null) {
                mPreviewBitmap.recycle();
                mPreviewBitmap = null;
            }

            if (pRect != null) {
                mPreviewBitmap = Bitmap.createBitmap(pRect.width(),
                        pRect.height(), Bitmap.Config.RGB_565);
                if (mPreviewCanvas == null) {
                    mPreviewCanvas = new Canvas();
                }
                mPreviewCanvas.setBitmap(mPreviewBitmap);
            }
        }
        return mPreviewCanvas;
    }

    /**
     * Returns true when antialias is set or no indicator applies; otherwise compares against the
     * indicator's drawing position. Example: ys 40, block size 20 and indicator top 15 give (40 -
     * 20) / 2 + (20 - 15) - 1 = 14; horizontally this needs 14 >= fontWidth, vertically the glyph
     * extent from isEnableHangingChar must be at most 14.
     */
    public boolean isEnableHanging(final int fontWidth, final boolean boldFlag,
            final boolean pHorizontalPos, final boolean centered, final char c1,
            final char c2, final boolean mbFlag, final int rotate,
            final int bv, final boolean antialias, final int ys,
            final boolean thr, final int pFontId, final int pFontSize,
            final String pFontName) {
        final boolean ret;
        if (antialias || !checkDrawCurrentPosition(thr, pFontId, pFontSize)) {
            ret = true;
        } else {
            final int blockFontDrawPosY = (ys - mBlockFontSize)
                    / 2
                    + (mBlockFontSize - mBlockTextBound.top) - 1;
            if (pHorizontalPos) {
                ret = (blockFontDrawPosY >= fontWidth);
            } else {
                ret = isEnableHangingChar(fontWidth, boldFlag,
                        centered, c1, c2, mbFlag, rotate, bv, blockFontDrawPosY, pFontName);
            }
        }
        return ret;
    }

    /**
     * Recycles the three bitmaps, drops their canvases and releases the surface; a later
     * getForwardCanvas or getPreviewCanvas call then creates new ones.
     */
    public void releaseBitmap() {
        if (null != mForwardBitmap) {
            mForwardBitmap.recycle();
            mForwardBitmap = null;
            mForwardCanvas = null;
        }
        if (null != mBackBitmap) {
            mBackBitmap.recycle();
            mBackBitmap = null;
            mBackCanvas = null;
        }

        if (null != mPreviewBitmap) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
            mPreviewBitmap = null;
            mPreviewCanvas = null;
        }

        mXmdfSurface.releaseAll();

    }

    /**
     * Frees bitmaps and buffers and clears font info, paints, rects, surface and listener; drawing
     * through this instance afterwards would reach those null fields.
     */
    public void releaseMemory() {
        mXmdfFontInfo = null;
        if (null != mForwardBitmap) {
            mForwardBitmap.recycle();
        }
        mForwardBitmap = null;
        if (null != mBackBitmap) {
            mBackBitmap.recycle();
        }
        mBackBitmap = null;
        if (null != mDrawImageBitmap) {
            mDrawImageBitmap.recycle();
        }
        mDrawImageBitmap = null;
        if (null != mXmdfSurface) {
            mXmdfSurface.releaseAll();
        }
        mXmdfSurface = null;
        mForwardCanvas = null;
        mBackCanvas = null;

        if (shortBuffer != null) {
            shortBuffer.clear();
        }
        shortBuffer = null;
        if (intBuffer != null) {
            intBuffer.clear();
        }
        intBuffer = null;
        mPaintChar = null;
        mRectChar = null;

        mPaintBlockChar = null;
        mTextBounds = null;
        mFontRect = null;
        mPaint = null;
        mRect = null;

        mDrawListener = null;
    }

    /**
     * When the surface has a nonzero size that differs from the forward canvas, both bitmaps are
     * recreated at the surface size and attached to the existing canvases, keeping canvas identity
     * for updateDrawMode and for holders of those canvases. The new back bitmap starts as a copy
     * of the forward one, and nothing happens before getForwardCanvas has created the canvases.
     */
    public void reloadCanvasSize() {
        if ((0 != mXmdfSurface.getWidth())
                && (0 != mXmdfSurface.getHeight())) {
            if (null != mForwardCanvas) {
                if ((mForwardCanvas.getWidth() != mXmdfSurface.getWidth())
                        || (mForwardCanvas.getHeight() != mXmdfSurface
                                .getHeight())) {
                    if (null != mForwardBitmap) {
                        mForwardBitmap.recycle();
                        mForwardBitmap = null;
                    }
                    if (null != mBackBitmap) {
                        mBackBitmap.recycle();
                        mBackBitmap = null;
                    }

                    try {
                        mForwardBitmap = Bitmap.createBitmap(
                                mXmdfSurface.getWidth(),
                                mXmdfSurface.getHeight(), Bitmap.Config.RGB_565);
                        mBackBitmap = Bitmap.createBitmap(mForwardBitmap);
                    } catch (final OutOfMemoryError e) {
                        if (null != mOnOutOfMemoryErrorListener) {
                            mOnOutOfMemoryErrorListener
                                    .OnOutOfMemoryError(e);
                        } else {
                            throw e;
                        }
                    }
                    mForwardCanvas.setBitmap(mForwardBitmap);
                    mBackCanvas.setBitmap(mBackBitmap);

                }
            }
        }
    }

    public void setBlockLayout(final boolean pBlockLayout) {
        mDrawBlockLayout = pBlockLayout;
    }

    /**
     * Configures the indicator paint at the block font size: refreshes the shared glyph font state
     * when needed, copies its typeface, size and baseline, and measures the tallest of the
     * separator and digits 0 to 9 into mBlockTextBound.top for isEnableHanging.
     */
    public void setDrawBlockSetting(final boolean bold,
            final String fontName, final int color) {
        mBoldflag = bold;
        mFontName = fontName;
        if (mPaintBlockChar == null) {
            mPaintBlockChar = new Paint();
        }

        if ((mPrevFontSize != mBlockFontSize) || 
                (!mPrevFontName.equals(mFontName))) {
            settingCurrentFontSize(fontName, mBlockFontSize, false);
        }
        // color is taken as 24-bit RGB and made opaque by adding the alpha byte. Example: 0x336699
        // becomes 0xFF336699.
        mPaintBlockChar.setColor(0xFF000000 + color);
        mPaintBlockChar.setTypeface(mTypeface[0]);
        mPaintBlockChar.setTextSize(mReviseFontSize);
        mPaintBlockChar.setFakeBoldText(mBoldflag);
        mBlockBaseLine = mBaseLine;

        final Rect template = new Rect();
        mPaintBlockChar.getTextBounds(BLOCK_SEPARATOR, 0, 1,
                mBlockTextBound);
        for (int index = 0; index < 10; index++) {
            final String str = String.valueOf(index);
            mPaintBlockChar.getTextBounds(str, 0, 1, template);
            // Bound tops are negative above the baseline, so the smallest top belongs to the
            // tallest glyph.
            if (template.top < mBlockTextBound.top) {
                mBlockTextBound.top = template.top;
            }
        }

        // Stored as |size - baseline - top|. Example: size 20, baseline 16 and top -15 give |4 +
        // 15| = 19.
        mBlockTextBound.top = Math.abs(mBlockFontSize
                - Math.round(mBlockBaseLine) - mBlockTextBound.top);
    }

    public void setXMDFDrawListener(final XMDFDrawListener listener) {
        mDrawListener = listener;
    }

    public void setXmdfDrawPreviewListener(final XmdfDrawPreviewListener pDrawPreviewListener){
        mDrawPreviewListener = pDrawPreviewListener;
    }
    

    /**
     * Resets the mode to forward and returns 0; the next drawing call sets the mode again from its
     * canvas.
     */
    @Override
    public int start() {
        mDrawMode = DRAW_MODE_FORWARD;
        return 0;
    }

    /**
     * Supplies state to the indicator logic: isPlainText and isLvfOpened suppress it,
     * isBackDrawing routes completed() to the back canvas, getBlockWeight divides block numbers,
     * and postXmdfDraw follows a forward completion.
     */
    public interface XMDFDrawListener {

        public boolean isLvfOpened();

        public boolean isPlainText();

        public boolean isBackDrawing();

        public void postXmdfDraw(final int pFontId, final boolean pHorizontal,
                final boolean oneChar, final boolean thr);

        public int getBlockWeight();
    }

    /**
     * Receives the preview bitmap from completed() in preview mode; this class recycles that
     * bitmap when the preview is resized or released.
     */
    public interface XmdfDrawPreviewListener {
        public void completed(Bitmap pBitmap);
    }
}
