/*
 * Works out reader font sizes in pixels from the device's density and screen size class, keeps
 * them within a minimum and maximum, and passes the chosen size to the engine through the FontInfo
 * held by the XmdfUIBase given to the constructor. The device-based values (base size, minimum,
 * maximum, flow title size, telop rate) are static: each is computed on its first call and reused
 * after that, so the first context or dpi passed in decides them. Font sizes move either in steps
 * of FONT_SIZE_SCALE pixels (inc/decFontSize) or through a short list built from the three index
 * rates (inc/decFontIndex). That list is filled by the isInc/isDecFontIndex checks, which
 * inc/decFontIndex call first. mFontSize is a UI-side copy used when saving to SettingsManager,
 * while getFontSize reads the engine's FontInfo.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.app.FontInfoDef;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * フォントマネージャークラス
 * フォント情報の制御用の各種メソッドを提供
 */
public class FontInfoManager
{

    // UIに表示させるFontSize
    private int mFontSize = 0;

    /**
     * デフォルトのBaseFontSize(ピクセル)
     */
    public static final int CHARSIZE_DEFAULT = 20;

    /**
     * インチからミリメートルへの変換用
     */
    public static final float INCHI_TO_MILLI = 25.4F;

    /**
     * 未設定FontSize値
     */
    public static final int NO_FONT_SIZE = 0;

    /**
     * FontSizeの増減幅
     */
    public static final int FONT_SIZE_SCALE = 2;

    /**
     * FontIndex最小値
     */
    public static final int FONT_INDEX_MIN = 0;

    /**
     * FontIndex最大値
     */
    public static final int FONT_INDEX_MAX = 2;

    /**
     * defaultFontIndex0のレート
     */
    public static final int FONT_INDEX0_RATE = 100;

    /**
     * defaultFontIndex1のレート
     */
    public static final int FONT_INDEX1_RATE = 130;

    /**
     * defaultFontIndex2のレート
     */
    public static final int FONT_INDEX2_RATE = 200;

    /**
     * フォントインデックスごとのレート
     */
    private static final int[] mFontIndexRate = {
        FONT_INDEX0_RATE,
        FONT_INDEX1_RATE,
        FONT_INDEX2_RATE,
    };

    /**
     * テロップ用のレート値 NO_TELOP_RATE:未初期化状態
     */
    public static final int NO_TELOP_RATE = 0;

    /**
     * テロップ用のベースレート基準値(DPI)
     */
    private static final float BASE_TEROP_RATE_DPI = 248.81633F;

    /**
     * テロップ用のベースレートレート値
     */
    private static final int BASE_TEROP_RATE = 100;

    // ベースフォントサイズのデフォルトサイズ
    private static int _BaseFontSize = NO_FONT_SIZE;

    // フォントサイズの最大値
    private static int _FontSizeMax = NO_FONT_SIZE;

    // フォントサイズの最小値
    private static int _FontSizeMin = NO_FONT_SIZE;

    // フロータイトルのフォントサイズ
    private static int _DispFlowTitleFontSize = NO_FONT_SIZE;

    // テロップ用のレート
    private static int _TelopRate = NO_TELOP_RATE;

    /**
     * フォントサイズを表記する文字列TextViewの高さ(dpブレ無し)
     */
    public static final int TEXT_VIEW_HEIGHT = 60;

    /**
     * フォントサイズを表記する文字列TextViewのフォントサイズ(dpブレ無し)
     */
    public static final int TEXT_FONT_SIZE = 32;

    /**
     * ベースフォントの長さ(mm) small/normal画面用
     */
    public static final float BASE_FONT_MILLI_LENGTH = 2.36F;

    /**
     * ベースフォントの長さ(mm) large画面用
     */
    public static final float BASE_FONT_MILLI_LENGTH_LARGE = 2.92F;

    /**
     * ベースフォントの長さ(mm) xlarge画面用
     */
    public static final float BASE_FONT_MILLI_LENGTH_XLARGE = 3.48F;

    /**
     * コンストラクタ
     * @param base 親クラス
     */
    public FontInfoManager(XmdfUIBase base)
    {

        // Every instance method that needs a context, the book state or FontInfo reaches it
        // through this reference.
        mXmdfUiBase = base;
    }

    /**
     * フォントサイズ(ピクセル)の取得
     * @return フォントサイズ
     */
    public int getFontSize() {

        // Returns the size the engine currently holds, not mFontSize, so it only reflects a change
        // after setFontSize has pushed a new FontInfo.
        return getFontInfo().getCharSizeIndex();
    }

    /**
     * フォントサイズをDBから取得する
     * @return フォントサイズ(ピクセル)
     */
    public int getFontSizeFromDB() {

        // Also overwrites mFontSize, so a later setFontSizeToDB() with no argument writes back the
        // stored value.
        mFontSize = SettingsManager.getInstance().getFontSize();
        return mFontSize;
    }

    /**
     * 指定フォントインデックスのベースフォントサイズに対するレート(%)を返す
     * @return レート
     */
    public int getRate(int fontindex)
    {

        int rate;

        // An index past the rate table falls back to the 100% rate.
        if (fontindex < mFontIndexRate.length) {

            rate = mFontIndexRate[fontindex];
        } else {

            rate = FONT_INDEX0_RATE;
        }

        return rate;
    }

    /**
     * 指定フォントインデックスのフォントサイズを取得
     * @return FontSize
     */
    public int getFontSizeFromIndex(int fontindex) {

        // Example with a base of 30: index 0 gives 30, index 1 gives 30*130/100 = 39, and index 2
        // gives 60, before clamping.
        int rate = FontInfoDef.FloatToInt(((float)getBaseFontSize() * getRate(fontindex)) / 100.0F);

        return getRevisedFontSizeByLimit(rate);
    }

    /**
     * 上限／下限に収めたフォントサイズの取得
     * @param fontsize フォントサイズ
     * @return フォントサイズ
     */
    public int getRevisedFontSizeByLimit(final int fontsize) {

        int lviewsize = fontsize;

        // With no context the size is returned unclamped and only an error is logged.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            if (fontsize > getDefaultFontSizeMax(context)) {

                lviewsize = getDefaultFontSizeMax(context);
            } else if (fontsize < getDefaultFontSizeMin(context)) {

                lviewsize = getDefaultFontSizeMin(context);
            } else {

                lviewsize = fontsize;
            }
        }

        return lviewsize;
    }

    /**
     * フォントインデックスを進める
     * @return boolean falseの場合指定されたインデックスは反映されない
     */
    public boolean incFontIndex() {

        boolean ret = false;

        // isIncFontIndex rebuilds mFontSizeArray, so the list read below matches the current base
        // size.
        if (isIncFontIndex()) {
            int currentSize = getFontSize();

            // Picks the first list entry larger than the current size. With a list of [30, 39, 60]
            // and a current size of 35, the result is 39.
            for (int i = 0; i < mFontSizeArray.size(); i++) {
                if (currentSize < (Integer)mFontSizeArray.get(i)) {
                    setFontSize((Integer)mFontSizeArray.get(i));
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * フォントインデックスを戻す
     * @return boolean falseの場合指定されたインデックスは反映されない
     */
    public boolean decFontIndex() {

        boolean ret = false;

        if (isDecFontIndex()) {
            int currentSize = getFontSize();

            // Scans from the end for the first entry smaller than the current size. With a current
            // size of 50 and the list [30, 39, 60], the result is 39.
            for (int i = mFontSizeArray.size() - 1; i >= 0; i--) {
                if (currentSize > (Integer)mFontSizeArray.get(i)) {
                    setFontSize((Integer)mFontSizeArray.get(i));
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * フォントサイズを進める
     * @return boolean falseの場合指定サイズは反映されない
     */
    public boolean incFontSize() {

        boolean ret = false;
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            int currentSize = getFontSize();

            // A size already below the minimum is left alone and false is returned, instead of
            // being raised.
            if (currentSize < getDefaultFontSizeMin(context)) {

                return ret;
            }

            // At or above the maximum nothing changes and false is returned.
            if (currentSize < getDefaultFontSizeMax(context)) {

                int newSize = currentSize + FONT_SIZE_SCALE;
                // Steps that would pass the maximum land exactly on it. With a maximum of 120 and
                // a size of 119, 121 becomes 120.
                if (newSize >= getDefaultFontSizeMax(context)) {
                    // 正規化結果が最大値を超えたので書籍の最大値を設定
                    ret = setFontSize(FontInfoManager.getDefaultFontSizeMax(context));
                } else {
                    ret = setFontSize(newSize);
                }
            }
        }

        return ret;
    }

    /**
     * フォントサイズを戻す
     * @return boolean falseの場合指定サイズは反映されない
     */
    public boolean decFontSize() {

        boolean ret = false;
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            int currentSize = getFontSize();

            // At or below the minimum the size is unchanged and false is returned.
            if (currentSize <= getDefaultFontSizeMin(context)) {

                return ret;
            }

            if (currentSize > getDefaultFontSizeMin(context)) {

                int newSize = currentSize - FONT_SIZE_SCALE;

                // With a minimum of 24 and a size of 25, the step gives 23, so 24 is set instead.
                if (newSize <= getDefaultFontSizeMin(context)) {
                    // 正規化結果が最小値を下回ったので書籍の最小値を設定
                    ret = setFontSize(FontInfoManager.getDefaultFontSizeMin(context));
                } else {
                    ret = setFontSize(newSize);
                }
            }
        }

        return ret;
    }

    /**
     * (フォントインデックスを戻すことができるなら)
     * @return boolean trueの場合戻すのが可能、falseなら戻すことができない
     */
    public boolean isDecFontIndex() {

        // Builds the list before reading element 0. After the build the list always holds at least
        // the index-0 size.
        makeFontSizeArray();

        // フォントサイズ取得
        int currentSize = getFontSize();

        // 現在の値が最小より大きければOK
        if (currentSize > (Integer)mFontSizeArray.get(0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * (フォントインデックスを進めることができるなら)
     * @return boolean trueの場合進めるのが可能、falseなら進めることができない
     */
    public boolean isIncFontIndex()
    {
        // Same rebuild as isDecFontIndex. The last entry is treated as the largest, since entries
        // are added in order of rising rate.
        makeFontSizeArray();

        // フォントサイズ取得
        int currentSize = getFontSize();

        // 現在の値が最大より小さければOK
        if (currentSize < (Integer)mFontSizeArray.get(mFontSizeArray.size() - 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * (フォントサイズを戻すことができるなら)
     * @return boolean trueの場合戻すのが可能、falseなら戻すことができない
     */
    public boolean isDecFontSize() {

        boolean ret = false;
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            // フォントサイズ取得
            int currentSize = getFontSize();

            // 現在の値が最小より大きければOK
            if (currentSize > getDefaultFontSizeMin(context)) {

                ret =  true;
            } else {

                ret =  false;
            }
        }
        return ret;
    }

    /**
     * (フォントサイズを進めることができるなら)
     * @return boolean trueの場合進めるのが可能、falseなら進めることができない
     */
    public boolean isIncFontSize() {

        boolean ret = false;
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            // フォントサイズ取得
            int currentSize = getFontSize();

            // 現在の値が最小より小さい場合は進められない
            if (currentSize < getDefaultFontSizeMin(context)) {

                // A size under the minimum reports false, matching incFontSize, which refuses to
                // step from there.
                return ret;
            }

            // 現在の値が最大より小さければOK
            if (currentSize < getDefaultFontSizeMax(context)) {

                ret =  true;
            } else {

                ret =  false;
            }
        }

        return ret;
    }

    /**
     * フォントサイズを設定
     * @param fontsize フォントサイズ
     * @return boolean falseの場合指定サイズは反映されない
     */
    public boolean setFontSize(final int fontsize) {

        boolean ret = false;
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
        } else {

            // 範囲チェックを行う
            if ((fontsize >= getDefaultFontSizeMin(context)) && (fontsize <= getDefaultFontSizeMax(context))) {

                mFontSize = fontsize;

                // エンジンへ設定
                setFontSizeToCore(mFontSize);
                ret = true;
            }
        }

        return ret;
    }

    public boolean setFontIndex(int fontindex)
	{
        // Only indexes 0 to FONT_INDEX_MAX are accepted. Anything else returns false without
        // building the list.
        if (fontindex >= FONT_INDEX_MIN && fontindex <= FONT_INDEX_MAX) {

            makeFontSizeArray();
            boolean ret = false;

            // The list can be shorter than three entries after duplicates are dropped. For
            // example, a base of 100 gives 100, 130→127 and 200→127, so the list is [100, 127] and
            // index 2 maps to 127.
            if (fontindex >= mFontSizeArray.size()) {
                fontindex = mFontSizeArray.size() - 1;
            }

            ret = setFontSize((Integer)mFontSizeArray.get(fontindex));

            return ret;
        }

        return false;
    }

    /**
     * フォントサイズをDBへ保存
     */
    public void setFontSizeToDB() {

        setFontSizeToDB(mFontSize);
    }

    /**
     * フォントサイズをDBへ保存
     * @param fontsize フォントサイズ
     */
    public void setFontSizeToDB(final int fontsize) {

        // Updates the UI copy as well as the database, so both hold the same value afterwards.
        mFontSize = fontsize;
        SettingsManager.getInstance().setFontSize(mFontSize);

    }

    /**
     * エンジンへフォントサイズを保存
     * @param fontsize フォントサイズ
     */
    public void setFontSizeToCore(final int fontsize) {

        // Starts from a new FontInfo, not the one returned by getFontInfo, and sets only the char
        // size index on it.
        FontInfo fontInfo = new FontInfo();
        setFontSizeToCore(fontInfo, fontsize);
    }

    /**
     * エンジンへフォントサイズを保存
     * @param fontinfo FontInfoクラス
     * @param fontsize フォントサイズ
     */
    public void setFontSizeToCore(FontInfo fontinfo, final int fontsize) {

        // The byte cast keeps sizes up to 127. Callers going through setFontSize stay within that
        // because the maximum is capped at 127.
        fontinfo.setCharSizeIndex((byte)fontsize);
        setFontInfo(fontinfo);
    }

    /**
     * FontInfoを取得
     */
    public FontInfo getFontInfo() {

        return mXmdfUiBase.getFontInfo();
    }

    /**
     * FontInfoが処理として設定可能かを返す
     */
    public boolean isFontInfo() {

        boolean ret = false;
        int bookViewStatus = mXmdfUiBase.getBookViewStatus();
        // FontInfo is treated as usable only in these four book view states. getBaseFontSize falls
        // back to the device default otherwise.
        if (bookViewStatus == XmdfViewer.STATUS_OPENED || bookViewStatus == XmdfViewer.STATUS_SEARCH_RESULT
                || bookViewStatus == XmdfViewer.STATUS_CHAR_SELECT || bookViewStatus == XmdfViewer.STATUS_SEARCH_ALL) {
            ret = true;
        }

        return ret;
    }

    /**
     * フォント情報をエンジン側へ設定
     * @param fontinfo FontInfoクラス
     */
    public void setFontInfo(FontInfo fontinfo) {
        mXmdfUiBase.setFontInfo(fontinfo);
    }

    /**
     * デバイスの密度からフォントサイズの上限を求める
     * @param context コンテキスト
     * @return フォントサイズの上限（最大値）
     */
    public static int getDefaultFontSizeMax(final Context context) {

        // NO_FONT_SIZE (0) marks the value as not yet computed, so the calculation runs once.
        if (_FontSizeMax == NO_FONT_SIZE) {

            int fontSize = getDefaultBaseFontSize(context);

            // 4倍までなら可能
            int scale = 4;
            // Example: a base of 30 gives 120. A base of 45 would give 180, which is cut to 127 so
            // the size still fits the byte written into FontInfo.
            int tmpFontSizeMax = fontSize * scale;
            if (tmpFontSizeMax > 127) {

                tmpFontSizeMax = 127; // byte:127
            }
            _FontSizeMax = tmpFontSizeMax;
            Logger.debug(">>> DefaultFontSizeMax:" + _FontSizeMax);
        }

        return _FontSizeMax;
    }

    /**
     * デバイスの密度からフォントサイズの下限を求める
     * @param context コンテキスト
     * @return フォントサイズの下限（最小値）
     */
    public static int getDefaultFontSizeMin(final Context context) {

        if (_FontSizeMin == NO_FONT_SIZE) {

            int fontSize = getDefaultBaseFontSize(context);

            // Eighty percent of the base, rounded. A base of 30 gives 24 and a base of 45 gives
            // 36.
            float tmpFontSizeMin = (float)(fontSize * 0.8);
            _FontSizeMin = Math.round(tmpFontSizeMin);
            Logger.debug(">>> DefaultFontSizeMin:" + _FontSizeMin);
        }

        return _FontSizeMin;
    }

    public static int getDefaultBaseFontSize(Context context) {

        if (_BaseFontSize == NO_FONT_SIZE) {

            //DPI+画面サイズをもとに基準フォントサイズを求める.
            float base_dpi = 0;
            float densityDpi = 0;

            densityDpi = DeviceCompat.getDensityDpi(context);

            float milliLength;
            // Small and normal screens, or any device DeviceCompat reports as a small display, use
            // the smallest physical glyph height. Large and all remaining sizes use larger ones.
            int screenLayoutSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                    || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || DeviceCompat.isSmallDisplay()) {
                milliLength = BASE_FONT_MILLI_LENGTH;
            } else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                milliLength = BASE_FONT_MILLI_LENGTH_LARGE;
            } else {
                milliLength = BASE_FONT_MILLI_LENGTH_XLARGE;
            }
            // Converts a physical height in millimetres to pixels. With a normal screen at 320
            // dpi: 2.36*320/25.4 ≈ 29.73, which rounds to 30.
            base_dpi = milliLength *
                               densityDpi /
                               INCHI_TO_MILLI;

            int iBase_dpi = Math.round(base_dpi);

            _BaseFontSize = iBase_dpi;

            Logger.debug(">>> DefaultBaseFontSize:" + _BaseFontSize);
        }

        return _BaseFontSize;
    }

    public static float getSizeFromBaseFontSize(Context context, float fontSize) {

        // Scales a size designed for the 20-pixel default base to this device. With a base of 30,
        // a size of 16 becomes 24.
        return (float)getDefaultBaseFontSize(context) * fontSize / (float)CHARSIZE_DEFAULT;

    }

    public static int getDefaultFlowTitleFontSize(Context context) {

        if (_DispFlowTitleFontSize == NO_FONT_SIZE) {

            int basefontsize = getDefaultBaseFontSize(context);

            // Uses the same 80% factor as the minimum font size, so both values match for a given
            // base.
            float tmpFlowTitleFontSize = (float)(basefontsize * 0.8);

            _DispFlowTitleFontSize = Math.round(tmpFlowTitleFontSize);
            Logger.debug(">>> DefaultFlowTileFontSize:" + _DispFlowTitleFontSize);
        }

        return _DispFlowTitleFontSize;
    }

    /**
     * テロップ用のレートを取得
     */
    public static int getTelopRate(float dpi) {

        // Cached after the first call, so the dpi argument only matters on that call.
        if (_TelopRate == NO_TELOP_RATE) {

            int rate = 0;

            //xhdpiではレート＝100設定とする
            boolean isXHDPI = false;
            isXHDPI = DeviceCompat.isXhdpi();
            if (isXHDPI) {

                rate = BASE_TEROP_RATE;
            } else {

                // Example: 160 dpi gives 160/248.81633*100 ≈ 64.3, which rounds to 64.
                rate = Math.round((dpi / BASE_TEROP_RATE_DPI) * 100f);
            }

            Logger.debug(">>> TelopRate:" + rate);
            _TelopRate = rate;
        }

       return _TelopRate;
    }

    /**
     * TextViewのテキスト全体が表示されるようにフォントサイズを設定します
     */
    public static float setTexSizeFit(TextView textView) {
        Paint paint = new Paint();
        float fontSize = 0;
        float viewSize   = 0;
        float textSize   = 0;
        Paint.FontMetrics fm = null;
        Typeface tf = null;

        int i = 0;

        // Returns 0 for a null view, the same value as the no-space and already-fits cases below.
        // Callers cannot tell these apart.
        if (textView == null) {
            return fontSize;
        }

        // テキストビューの高さ
        viewSize = textView.getHeight();
        viewSize = viewSize - textView.getPaddingTop() - textView.getPaddingBottom();
        // Uses the inner height; a view not yet laid out or with padding filling it returns 0.
        if (viewSize <= 0) {
            return 0f;
        }

        // フォントサイズからテキストサイズ（１文字分を囲む四角の高さ）を計算
        fm = textView.getPaint().getFontMetrics();
        float linespace = fm.descent - fm.ascent;
        linespace -= fm.leading;

        // If the current text already fits, the view is left unchanged and 0 is returned, rather
        // than the size in use.
        if (linespace <= viewSize) {
            // 暫定：リセットする
            fontSize = 0;
            return fontSize;
        }

        // 何度も#setTypeface()呼ばないようにパフォーマンス上のチューニング
        tf = textView.getTypeface();
        if (paint.getTypeface() != tf) {
            paint.setTypeface(tf);
        }

        // Starts with a text size equal to the inner height in pixels and lowers it one pixel at a
        // time.
        fontSize = viewSize;

        // The loop stops after at most 255 tries, so a very tall view may end on a size that still
        // does not fit.
        for (i = 0; i < 255; i++) {
            paint.setTextSize(fontSize);
            fm = paint.getFontMetrics();

            // 1文字当たりの高さ
            textSize = fm.descent - fm.ascent;
            textSize -= fm.leading;
            // 高さに収まったらループを抜ける
            if (textSize <= viewSize) {
                break;
            }

            fontSize -= 1;

            // The size never goes below 1 pixel.
            if (fontSize <= 0) {
                fontSize = 1;
                break;
            }
        }

        // このフォントサイズを適用する
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        return fontSize;
    }

    /**
     * デバイス依存密度から、TextViewの高さを設定
     * @param context コンテキスト
     */
    public static void setTextViewSize(final Context context, final TextView textView) {

        // Example: a base of 30 gives a ratio of 1.5, so the height becomes 1.5*60 = 90 pixels.
        float rate = getDefaultBaseFontSize(context) / (float)FontInfoManager.CHARSIZE_DEFAULT;

        // テキストビューの高さ
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.height = (int)(rate * FontInfoManager.TEXT_VIEW_HEIGHT);
        textView.setLayoutParams(layoutParams);
    }

    private void makeFontSizeArray() {

        makeFontSizeArray(mFontSizeArray);
    }

    private void makeFontSizeArray(ArrayList fontSizeArray) {

        // Rebuilds only when the list is empty or its first entry no longer equals the base size.
        // For example, this happens when getBaseFontSize switches from the device default to the
        // engine value once a book is open.
        if (fontSizeArray.size() <= 0 || (Integer)fontSizeArray.get(0) != getBaseFontSize()) {

            fontSizeArray.clear();

            for (int i = 0; i <= FONT_INDEX_MAX; i++) {

                int fontSize = getFontSizeFromIndex(i);
                // Clamping can map two indexes to the same size. Skipping repeats keeps each entry
                // distinct, so the inc/dec scans always change the size.
                if (!fontSizeArray.contains(fontSize)) {

                    fontSizeArray.add(fontSize);
                }
            }
        }
    }

    /**
     * Validates the size against the device range and writes it into the given FontInfo only.
     * Nothing is sent to the engine here.
     */
    public boolean setCharSizeIndex(FontInfo fontInfo, int size)
    {
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {

            Logger.error("context == null");
            return false;
        }

        if (size < getDefaultFontSizeMin(context) ||
            size > getDefaultFontSizeMax(context)) {

            return false;
        }

        fontInfo.setCharSizeIndex((byte)size);
        return true;
    }

    public boolean setCharSizeIndexFromDB(FontInfo fontInfo)
    {
        // Loads the stored size into mFontSize even when the range check below then rejects it.
        mFontSize = getFontSizeFromDB();
        return setCharSizeIndex(fontInfo, mFontSize);
    }

    public int getBaseFontSize()
    {
        // While a book is in a FontInfo-ready state, the engine's base size is used. Otherwise the
        // device default is used, or CHARSIZE_DEFAULT when no context exists.
        if (isFontInfo()) {

            return getFontInfo().getBaseFontSize();
        } else {

            Context context = mXmdfUiBase.getSurfaceContext();
            if (context == null) {

                Logger.error("context == null");
                return CHARSIZE_DEFAULT;
            } else {

                return getDefaultBaseFontSize(context);
            }
        }
    }

    /**
     * Holds Integer sizes filled by makeFontSizeArray. It is empty until one of the index methods
     * first runs.
     */
    private ArrayList mFontSizeArray = new ArrayList();
    private XmdfUIBase mXmdfUiBase = null;
}
