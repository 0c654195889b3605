/*
 * A shared singleton that, for a given font name and requested size, finds a reduced text size
 * whose line height fits within that size, plus a baseline offset. Results are cached in two
 * 257-slot tables indexed by the size clamped to 8..256. Typefaces come from FontEntryList by
 * setting name, and the tables are cleared whenever that name changes or init() runs. Whether a
 * font name is usable is looked up once through SettingsManager and then cached. fontLockStart
 * prepares data for a name or size and then blocks further updates. Until fontLockEnd,
 * getReviseSize, getBaseLine, getTypeface and getShiftValue only read the current state.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

/**
 * xmdfFontInfo.java (depnedFrameworkXmdf).
 */
public class XmdfFontInfo {

    /** フォント毎のサイズテーブルの行数. */
    private static final int FONT_SIZE_LIST_NUM = 257;

    /** リストの初期化時に設定する値. */
    private static final int FONT_SIZE_LIST_INIT = -1;

    /** 半角文字とみなす文字コードの上限. */
    public static final int HALF_SIZE_CHAR_CODE = 0x024f;

    /** ipagフォントの名前. */
    public static final String IPAG_NAME = "ipag.ttf";

    /** ipamフォントの名前. */
    public static final String IPAM_NAME = "aokin-mincho.ttf";

    /** ipagpフォントの名前. */
    public static final String IPAPG_NAME = "GothicP_Latin.ttf";

    /** ipampフォントの名前. */
    public static final String IPAPM_NAME = "MinchoP_Latin.ttf";

    /** ipagフォントファミリー. */
    public static final String IPAG_FAMILY_NAME = "sans-serif";

    /** ipamフォントファミリー. */
    public static final String IPAM_FAMILY_NAME = "serif";

    /** sharedInstanceフィールド. */
    private static XmdfFontInfo mInstance = new XmdfFontInfo();

    /** fontFileSetListフィールド.*/
    private FontEntryList mFontFileSetList = new FontEntryList(this);

    /** ツールの設定フォント名. */
    String mToolSettingFontName = "";

    /** 設定フォント名. */
    private String mSettingFontName = "";

    /** 現在セットされているフォントのリスト. */
    private Typeface[] mSettingTypeface = null;

    /** reviceFontSizeListフィールド. */
    private int[] mReviseFontSizeList = new int[FONT_SIZE_LIST_NUM];

    /** getFontBaseLineに使用するScopeArray. */
    private float[] mBaseLineList = new float[FONT_SIZE_LIST_NUM];

    /** Paint指定用.*/
    private Paint mPaint = new Paint();

    /** fontUpdateFlagフィールド. */
    private boolean mFontUpdateFlag = true;

    /** 内部演算用 修正後フォントサイズ. */
    private int mFontReviseSize;

    /** 内部演算用 基線位置. */
    private float mBaseLine;

    /** 内部演算用 カウンター. */
    private int mCounter;

    /** 内部演算用 フォントメトリクス. */
    private Paint.FontMetrics mMetrics;

    /** フォントサイズ補正の最大試行回数. */
    private static final int FONT_REVISE_MAX_COUNT = 0xff;

    /** 最大フォントサイズ. */
    private static final int MAX_FONT_SIZE = 256;

    /** 最小フォントサイズ. */
    private static final int MIN_FONT_SIZE = 8;

    /**
     * 使用可能フォント名のキャッシュ.
     */
    private HashMap mUsableFontMap = new HashMap();

    /**
     * コンストラクタ. 直接インスタンス化しないためprivate指定
     */
    private XmdfFontInfo() {
        // The tables are filled with the -1 sentinel first, and the typeface array is nulled so
        // the first upDateSettingFontName call is forced to load typefaces.
        initSizeArray();
        clearTypeface();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT);
        setToolSettingFontName();
    }

    /**
     * フォント名チェック.
     * @param fontName フォント名
     * @return true(使用可能) / false(使用不可)
     */
    final boolean IsUsableFontName(String fontName) {
        // A null or empty name returns false without a lookup or a cache entry.
        boolean result = false;
        if (!TextUtils.isEmpty(fontName)) {
            if (mUsableFontMap.containsKey(fontName) == false) {
                // The first query for a name asks SettingsManager for typefaces, and a non-null
                // result means usable. The Boolean is cached, so later calls for the same name
                // skip the lookup, including after a negative answer.
                boolean isExist = SettingsManager.getInstance().getTypefaces(
                        fontName) != null ? true : false;
                mUsableFontMap.put(fontName, isExist);
            }
            boolean isExist = (Boolean) mUsableFontMap.get(fontName);
            result = isExist;
        }
        return result;
    }

    /**
     * 渡された引数のサイズで、正しいインデックスか判定する.
     * フォントサイズの値からフォントテーブルのインデックスを取得する
     * @param size フォントサイズ
     * @return int フォントテーブルのインデックス
     */
    final int checkFontIdxBounds(final int size) {
        // Clamps a size to a table index. For example, 300 becomes 256, 5 becomes 8 and 20 stays
        // 20. Sizes below 8 all share slot 8, sizes above 256 share slot 256, and slots 0..7 are
        // never read or written.
        int index = size;
        if (size > MAX_FONT_SIZE) {
            index = MAX_FONT_SIZE;
        } else if (size < MIN_FONT_SIZE) {
            // NOTE: フォントの最小フォントサイズ：8
            index = MIN_FONT_SIZE;
            }
        return index;
    }

    /**
     * 最終的に使用するフォントをクリア.
     */
    private void clearTypeface() {
        mSettingTypeface = null;
        }

    /**
     * 新しい仕様向け 引数のサイズに一致するフォントの基準線位置をフォントテーブルから取得する.
     * @param size フォントサイズ
     * @return float フォントテーブルから抜き出した基準線位置の値
     *               取得出来なかった場合はFONT_SIZE_LIST_INITを返す。
     */
    private float getBaseLineFromList(final int size) {
        // Returns -1 if no measurement has been stored for this clamped size since the last reset.
        int cKeySize = this.checkFontIdxBounds(size);
        // 配列から正しい値を取得して返す
        return mBaseLineList[cKeySize];
    }

    /**
     * instanceメソッド.
     * ツール共有インスタンス
     * @return XmdfFontInfo instance
     */
    public static XmdfFontInfo getInstance() {
        return mInstance;
    }

    /**
     * 新しい仕様向け 引数のサイズに一致する補正サイズをフォントテーブルから取得する.
     * フォントサイズの値からテーブル内インデックスを算出し、そのインデックスの値（サイズ）を取得する
     * @param size フォントサイズ
     * @return int フォントテーブルから抜き出したフォントの値
     *         取得出来なかった場合はFONT_SIZE_LIST_INITを返す
     */
    private int getReviseFontSizeFromList(final int size) {
        // 算出したインデックスから値（サイズ）を取得
        int cKeySize = this.checkFontIdxBounds(size);
        // 配列から正しい値を取得して返す
        return mReviseFontSizeList[cKeySize];
    }

    /**
     * 共有インスタンスを初期化する.
     * 既にインスタンスがある場合はサイズテーブル、書体、フォント一覧、
     * 使用可能フォントのキャッシュをクリアし、端末設定フォント名を取得し直す。
     * @param context context
     */
    public static void init(Context context) {
        // The existing instance is reset in place rather than replaced, so references already held
        // elsewhere, such as XmdfLayout's static field, see the cleared state.
        if (mInstance == null) {
            mInstance = new XmdfFontInfo();
        } else {
            mInstance.initSizeArray();
            mInstance.clearTypeface();
            mInstance.mFontFileSetList.clearEntries();
            mInstance.mUsableFontMap.clear();
            mInstance.setToolSettingFontName();
        }
    }

    /**
     * サイズ格納配列の初期化.
     */
    private void initSizeArray() {
        // -1 marks a slot as not computed yet. upDate measures again whenever either table holds
        // it for the size.
        for (int i = 0; i < FONT_SIZE_LIST_NUM; i++) {
            mReviseFontSizeList[i] = FONT_SIZE_LIST_INIT;
            mBaseLineList[i] = FONT_SIZE_LIST_INIT;
        }
    }

    /**
     * 基準線位置をフォントテーブルに登録する.
     * @param size フォントサイズ
     * @param baseLine 基準線位置
     */
    private void setBaseLineToList(final int size, final float baseLine) {
        int cKeySize = this.checkFontIdxBounds(size);
        // 配列に正しい値を設定する
        mBaseLineList[cKeySize] = baseLine;
    }

    /**
     * 新しい仕様向け 引数のサイズに補正サイズをフォントテーブルに登録する.
     * フォントサイズの値からテーブル内インデックスを算出し、そのインデックスに値（サイズ）を設定する
     * @param size フォントサイズ
     * @param revisedFontSize 補正フォントサイズ
     */
    private void setReviseFontSizeToList(final int size,
            final int revisedFontSize) {
        int cKeySize = this.checkFontIdxBounds(size);
        // 配列に正しい値を設定する
        mReviseFontSizeList[cKeySize] = revisedFontSize;
    }

    /**
     * 端末設定フォント取得処理.
     */
    private void setToolSettingFontName() {
        // Records the device's configured font name from SettingsManager. Both the constructor and
        // init() call this.
        mToolSettingFontName = SettingsManager.getInstance().getSettingName();
    }

    /**
     * フォントサイズ設定.
     * 補正サイズ、基準線位置、最終フォント表現のデータを作成する
     * @param srcFontName :使用するフォント名
     * @param size: 設定するサイズ
     */
    private void upDate(final String srcFontName, final int size) {

        // While locked, nothing is measured, so callers read whatever the table already holds for
        // that size, possibly -1.
        if (mFontUpdateFlag == false) {
            // ロック中の場合
            return;
        }

        // The name is updated before the tables are checked, because a new name clears the tables
        // and forces a fresh measurement below.
        upDateSettingFontName(srcFontName);

        // フォントサイズ解析
        if (this.getReviseFontSizeFromList(size) == FONT_SIZE_LIST_INIT
                || this.getBaseLineFromList(size) == FONT_SIZE_LIST_INIT) {

            // Only the first typeface of the set is used for measuring. The reference comparison
            // avoids resetting the Paint when it is already set.
            if (mPaint.getTypeface() != mSettingTypeface[0]) {
                mPaint.setTypeface(mSettingTypeface[0]);
            }
            mFontReviseSize = size;
            mCounter = 0;
            // Starts at the requested size and shrinks the text size by 1 until descent - ascent -
            // leading is at most the requested size. Ascent is negative, so this is a positive
            // height. For example, for size 20, if a font measured 23.4 tall at 20, the loop would
            // try 19, then 18, and so on, until the height fits. The loop ends after 255 tries or
            // at a floor of 1.
            while (mCounter < FONT_REVISE_MAX_COUNT) {
                mPaint.setTextSize(mFontReviseSize);
                mMetrics = mPaint.getFontMetrics();

                if (mMetrics.descent - mMetrics.ascent - mMetrics.leading <= size) {
                    break;
                }
                mFontReviseSize--;
                // 補正サイズが0になった時、1ポイントのまま処理を継続させる
                if (mFontReviseSize <= 0) {
                    mFontReviseSize = 1;
                    break;
                }
                mCounter++;

            }
            // 基準線位置解析
            mBaseLine = (mMetrics.ascent < mMetrics.top) ? mMetrics.top
                    : mMetrics.ascent;

            // 補正サイズ・基準線位置登録
            setReviseFontSizeToList(size, mFontReviseSize);
            // Both values are stored under the clamped size, so the next call for that size skips
            // the loop until the tables are reset.
            setBaseLineToList(size, mBaseLine);
        }

    }

    /**
     * フォントテーブルに適した処理用にフォント名を設定.
     * @param srcFontName フォント名
     */
    private void upDateSettingFontName(final String srcFontName) {

        // 設定名分けと書体更新処理(ロック中でない時の処理)
        if (mFontUpdateFlag) {
            // 設定名が既存のものと異なる場合、もしくは設定書体格納配列がnullつまり初回登録の場合、
            // フォント設定処理を行う
            if (srcFontName == null
                    || srcFontName.equals(mSettingFontName) == false
                    || mSettingTypeface == null) {
                // 設定名が変わった場合はフォントサイズテーブルを初期化する
                if (srcFontName != null && !srcFontName.equals(mSettingFontName)) {
                    // Cached sizes and baselines were measured with the old font, so the tables
                    // are cleared when the name changes.
                    mSettingFontName = srcFontName;
                    this.initSizeArray();
                    }
                mSettingTypeface = mFontFileSetList.getTypefaces(mSettingFontName);
            }
        }
    }

    /**
     * フォントロックを終了する.
     */
    public void fontLockEnd() {
        // Re-enables updates. Until this is called, every upDate and upDateSettingFontName call
        // returns without effect.
        mFontUpdateFlag = true;
    }

    /**
     * フォントロックを開始.
     * @param srcFontName :使用するフォント名
     */
    public void fontLockStart(final String srcFontName) {
        // Selects the font, and possibly reloads typefaces, before locking, so later reads during
        // the lock use this font.
        upDateSettingFontName(srcFontName);
        mFontUpdateFlag = false;
    }

    /**
     * フォントロックを開始（引数のフォントサイズでの、描画用データを作成する）
     * @param srcFontName :使用するフォント名
     * @param size :使用する修正フォントサイズ
     */
    public void fontLockStart(final String srcFontName, final int size) {
        // Measures this size first, if not already cached, and then locks. XmdfLayout calls this
        // before getReviseSize and getTypeface and unlocks with fontLockEnd afterwards.
        upDate(srcFontName, size);
        mFontUpdateFlag = false;
    }

    /**
     * 新しい仕様向け フォントサイズに一致する、フォントの基準線位置を取得する.
     * @param fontName フォント名
     * @param size フォントサイズ
     * @return 基準線位置
     */
    public float getBaseLine(final String fontName, final int size) {
        // Ensures the table slot for this size is filled, unless locked, and then reads it, so the
        // result is -1 only if no measurement has been stored for this slot.
        this.upDate(fontName, size);
        return getBaseLineFromList(size);
    }

    /**
     * フォントピッチフラグを取得.
     * @param srcFontName :フォント名
     * @return true:等ピッチ false:プロポーショナルピッチ
     */
    public boolean getFontPitchFlag(final String srcFontName) {
        // 常に等ピッチとして扱う
        return true;
    }

    /**
     * 新しい仕様向け フォントサイズに一致する補正サイズを取得.
     * @param fontName フォント名
     * @param size フォントサイズ
     * @return フォントサイズに一致する補正サイズ
     */
    public int getReviseSize(final String fontName, final int size) {
        // Same flow as getBaseLine but reads the reduced-size table. The result can be as low as 1
        // when even small sizes did not fit.
        upDate(fontName, size);
        return this.getReviseFontSizeFromList(size);
    }

    /**
     * 二文字ASCIIコードに対してのシフトテーブルのデータ取得を行う.
     * @param fontName 対象となる文字列
     * @param insCount 協議文字隣接数
     * @param beforeChar 前の文字 ０の場合前の文字なし
     * @return 結果格納
     */
    public int[] getShiftValue(final String fontName, final int insCount,
            final char beforeChar) {
        // The name is resolved first, so the offset lookup uses the current setting name, which is
        // kept unchanged when fontName is null.
        upDateSettingFontName(fontName);
        return mFontFileSetList.getAdjustedOffset(mSettingFontName, insCount,
                beforeChar);
    }

    /**
     * settingTypefaceフィールド
     * @param fontName 対象となる文字列
     * @return settingTypefaceフィールド
     */
    public Typeface[] getTypeface(final String fontName) {
        // Returns the shared array held by this object, which upDate also reads. Slot 0 is the
        // typeface used for measurement.
        upDateSettingFontName(fontName);
        return mSettingTypeface;
    }

    /**
     * カンマ区切りのフォント名から最初に使用可能なフォント名を返す.
     * @param fontNames カンマ区切りのフォント名
     * @return 使用可能なフォント名 ない場合はnull
     */
    public String getUsableFontName(String fontNames) {
        // Splits on commas with no trimming and returns the first name whose cached or freshly
        // looked-up result is usable. Each name checked on the way is cached, and names after the
        // match are not checked. For example, with "A,B", if A is unusable and B is usable, the
        // result is "B". Null or empty input, or no usable name, gives null.
        String usableName = null;
        if (TextUtils.isEmpty(fontNames)) {
            return usableName;
        }

        String[] fonts = fontNames.split(",");
        boolean useable = false;
        for (int i = 0; i < fonts.length; i++) {
            if (mUsableFontMap.containsKey(fonts[i]) == false) {
                useable = SettingsManager.getInstance().getTypefaces(fonts[i]) != null ? true
                        : false;
                mUsableFontMap.put(fonts[i], useable);
                if (useable) {
                    usableName = fonts[i];
                    break;
                    }
            } else {
                if ((Boolean) mUsableFontMap.get(fonts[i])) {
                    usableName = fonts[i];
                    break;
                }
            }
        }

        return usableName;
    }

    /**
     * 該当フォントにシフトテーブルがあるかの情報を返す.
     * @param fontName 対象となる文字列
     * @return true:である false:でない
     */
    public boolean hasShiftTable(String fontName) {
        // Only these five exact names report a shift table, and any other string, including one
        // with extra spaces, returns false.
        if (fontName.equals("秀英横太明朝M0208J-MP")
                || fontName.equals("秀英角ゴAかなL0208J-MP")
                || fontName.equals("ＬＣ明朝ＭＰ") || fontName.equals("ＬＣゴシックＭＰ")
                || fontName.equals("見出しゴシック体 H")) {
            return true;
        }
        return false;
    }
}
