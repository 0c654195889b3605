/*
 * Static helpers that measure text width in pixels for the layout engine, using shared Paint
 * objects and buffers for every call. Font setup is cached by the last font name, size and, for
 * single-character calls, whether the character is half-width. Calls with the same font skip
 * asking XmdfFontInfo for a reduced size and typefaces. A second Paint with fake bold measures the
 * character 〓, and the difference from the normal width is added when bold output is requested.
 * init() must run first, because only it turns on fake bold, so without it the bold correction
 * stays 0.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * フォント情報クラス.
 */
public class XmdfLayout {
    /** リューシ処理におけるPaint指定. */
    private static Paint sPaint = new Paint();

    /**
     * 太字用Paint.
     */
    private static Paint sBoldPaint = new Paint();

    /** widthsフィールド.*/
    private static float[] sWidths = new float[2];

    /** charsフィールド.*/
    private static char[] sChar = new char[2];

    /** reviseSizeフィールド.*/
    private static int sReviseSize = 0;

    /** フォントファイルから取ってきたフォント表現.*/
    private static Typeface[] sTypeface;

    /**
     * 外字文字(使用される文字は〓).
     */
    private static final char[] sBoldChar = {
        0x3013, 0x0000 };

    /**
     * 外字の太さ補正値.
     */
    private static int sBoldWidth = 0;

    /**
     * 内部フォント演算用インスタンス.
     */
    private static XmdfFontInfo sXmdfFontInfo = XmdfFontInfo.getInstance();

    /**
     * 前回のフォント名とフォントサイズ.
     */
    private static String sPrevFontName = "";
    /**
     * -1 matches no real size, so the first width call after loading or init() always runs font
     * setup.
     */
    private static int sPrevFontSize = -1;

    // テキストの高さと、水平方向の位置を取得する
    private static Rect bounds = new Rect();
    // テキストの高さと、水平方向の位置を取得する
    private static Rect boldBounds = new Rect();
    
    /**
     * Records which typeface slot the cached setup used, so a change between half-width and
     * full-width characters forces setup again.
     */
    private static Boolean sIsHalfSizeChar = false; 

    /**
     * 内部情報取得.
     * 引数に設定したフォント名が等ピッチかプロポーショナルピッチかを返す
     * @param fontName フォント名
     * @return true:等ピッチ false:プロポーショナルピッチ
     */
    public static boolean getFontPitchFlag(final String fontName) {
        // Delegates to XmdfFontInfo, which treats every font as fixed pitch.
        return sXmdfFontInfo
                .getFontPitchFlag(fontName);
    }

    /**
     * Propフォント時の幅取得実装処理.
     * Typefaceを使って描画に使用するフォントの幅を取得する
     * フォント名は２つ以上連結されていてもそのまま取得可能
     * @param fontSize 取得を前提とするフォントサイズ
     * @param isMono 太字の場合true
     * @param fontName フォント名(カンマ区切り可)
     * @param c1 文字1
     * @param c2 文字2
     * @param addNext 文字2も含めて測定する場合true
     * @return フォント幅(単位不明)
     */
    public static int getPropFontWidth(final int fontSize,
            final boolean isMono, final String fontName, final char c1,
            final char c2, final boolean addNext) {
        //TODO:リューシ変更された場合の対応
        String[] fontNames = null;
        // Picks the first entry that is exactly "sans-serif" or "serif", and otherwise the last
        // entry. For example, "A,serif,B" gives "serif" and "A,B" gives "B".
        String firstFontName = fontName; //デフォルト名
        fontNames = fontName.split(",");
        for (String str : fontNames) {
            // 一致しなかった場合は最後のフォント名が残る
            firstFontName = str;
            if (str.compareTo(XmdfFontInfo.IPAG_FAMILY_NAME) == 0) {
                firstFontName = XmdfFontInfo.IPAG_FAMILY_NAME;
                break;
            }
            if (str.compareTo(XmdfFontInfo.IPAM_FAMILY_NAME) == 0) {
                firstFontName = XmdfFontInfo.IPAM_FAMILY_NAME;
                break;
            }
        }

        // Setup is redone when the size, the chosen font, or the half-width class of c1 differs
        // from the cached call.
        if (sPrevFontSize != fontSize
                || firstFontName == null
                || sPrevFontName.equals(firstFontName) == false
                || sIsHalfSizeChar != (c1 <= XmdfFontInfo.HALF_SIZE_CHAR_CODE)) {
            //フォントの演算処理
            sIsHalfSizeChar = (c1 <=  XmdfFontInfo.HALF_SIZE_CHAR_CODE) ? true : false;
            // Locking after the measurement makes the next two calls read the prepared size and
            // typefaces without measuring again. fontLockEnd below releases the lock.
            sXmdfFontInfo.fontLockStart(firstFontName, fontSize);
            sReviseSize = sXmdfFontInfo.getReviseSize(firstFontName, fontSize);
            sTypeface = sXmdfFontInfo.getTypeface(firstFontName);
            //以下、Typefaceの処理を行う。
            if (sIsHalfSizeChar == true && sTypeface.length > 1) {
                sPaint.setTypeface(sTypeface[1]);
                sBoldPaint.setTypeface(sTypeface[1]);
            } else {
                sPaint.setTypeface(sTypeface[0]);
                sBoldPaint.setTypeface(sTypeface[0]);
            }
            sPaint.setTextSize(sReviseSize);
            sBoldPaint.setTextSize(sReviseSize);

            sXmdfFontInfo.fontLockEnd();

            sPrevFontName = firstFontName;
            sPrevFontSize = fontSize;
            // Bold correction is the width difference of 〓 between the fake-bold and normal
            // paints. For example, bounds 20 wide versus 18 gives 2.
            sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
            sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
            sBoldWidth = (boldBounds.right - boldBounds.left)
                    - (bounds.right - bounds.left);
        }
        // Clearing slot 1 keeps a character from an earlier call out of the buffer when only c1 is
        // measured.
        sChar[0] = c1;
        sChar[1] = 0;
        int count = addNext ? 2 : 1;
        if (addNext) {
            sChar[1] = c2;
            }

        // When two widths come back, the second is folded into slot 0, so the result covers both
        // characters.
        if (sPaint.getTextWidths(sChar, 0, count, sWidths) > 1) {
            sWidths[0] += sWidths[1];
            }
        if (isMono) {
            // The bold correction is added once per call, whether one or two characters were
            // measured.
            sWidths[0] += sBoldWidth;
            }

        // The fractional width is truncated toward zero, not rounded.
        return (int) sWidths[0];
    }

    /**
     * Propフォント時の幅取得実装処理.
     * Typefaceを使って描画に使用するフォントの幅を取得する
     * @param fontSize 取得を前提とするフォントサイズ
     * @param isMono 太字の場合true
     * @param fontName フォント名
     * @param chars 文字配列
     * @return フォント幅(単位不明)
     */
    public static int getPropFontsWidth(final int fontSize,
            final boolean isMono, final String fontName, final char[] chars) {
        //TODO:リューシ変更された場合の対応
        float[] widths = new float[chars.length];
        // Unlike the single-character method, fontName is used whole with no comma split, and the
        // first typeface is always used.
        if (sPrevFontSize != fontSize
                || fontName == null
                || sPrevFontName.equals(fontName) == false) {
            //フォントの演算処理
            sIsHalfSizeChar = false;
            sXmdfFontInfo.fontLockStart(fontName, fontSize);
            sReviseSize = sXmdfFontInfo.getReviseSize(fontName, fontSize);
            sTypeface = sXmdfFontInfo.getTypeface(fontName);
            //以下、Typefaceの処理を行う。
            sPaint.setTypeface(sTypeface[0]);
            sPaint.setTextSize(sReviseSize);
            sBoldPaint.setTypeface(sTypeface[0]);
            sBoldPaint.setTextSize(sReviseSize);

            sXmdfFontInfo.fontLockEnd();

            sPrevFontName = fontName;
            sPrevFontSize = fontSize;
            sPaint.getTextBounds(sBoldChar, 0, 1, bounds);
            sBoldPaint.getTextBounds(sBoldChar, 0, 1, boldBounds);
            sBoldWidth = (boldBounds.right - boldBounds.left)
                    - (bounds.right - bounds.left);
        }

        // The width of character i is added to slot 0 for each i from 1. With bold, the correction
        // is added once per added character, so it is applied length - 1 times. For example, three
        // characters 10 wide with a correction of 2 give 10+10+2+10+2 = 34.
        int length = sPaint.getTextWidths(chars, 0, chars.length, widths);
        for (int i = 1; i < length; i++) {
            widths[0] += widths[i];
            if (isMono) {
                widths[0] += sBoldWidth;
                }
        }
        return (int) widths[0];
    }

    /**
     * 現時点で使用可能なフォント名を取得.
     * 使用可能フォントからフォント名を探す
     * @param fontName フォント名
     * @return 使用可能なフォント名
     */
    public static String getUsableFontName(final String fontName) {
        return sXmdfFontInfo.getUsableFontName(fontName);
    }

    /**
     * 初期化処理.
     */
    public static void init() {

        // Re-reads the singleton so this class uses the same instance XmdfFontInfo.init() has just
        // reset.
        sXmdfFontInfo = XmdfFontInfo.getInstance();

        // 前回のフォント名とサイズをクリア
        sPrevFontName = "";
        // Clearing the cached key forces the next width call to repeat font setup against the
        // reset XmdfFontInfo.
        sPrevFontSize = -1;

        // 外字文字(使用される文字は〓)の文字の太さと幅の取得
        sBoldPaint.setFakeBoldText(true);
        // The correction is zeroed here and recomputed from 〓 during the next font setup.
        sBoldWidth = 0;

        // Paintの状態を初期化
        sPaint.setTypeface(Typeface.DEFAULT);
        sBoldPaint.setTypeface(Typeface.DEFAULT);

        // 文字描画の設定
        sPaint.setAntiAlias(true);
        sBoldPaint.setAntiAlias(true);
        // Resetting this keeps the cache key consistent with the default typeface just set on both
        // paints.
        sIsHalfSizeChar = false;
    }
}
