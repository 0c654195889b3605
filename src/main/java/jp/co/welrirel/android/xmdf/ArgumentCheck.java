package jp.co.welrirel.android.xmdf;

/**
 * BookLoadManagerに渡される引数のチェック
 * 
 * <pre>
 * <b>クラス名</b> : ArgumentCheck
 * <b>機能概要</b> : BookLoadManagerに渡される引数のチェック
 * <b>備考</b> : このクラスはシングルトンパターンで記述されています。
 * </pre>
 */
public class ArgumentCheck {
    /// 符号なし文字型の最小値
    public static final int UNSIGNED_CHAR_MIN = 0;

    /// 符号なし文字型の最大値
    public static final int UNSIGNED_CHAR_MAX = 0xFF;

    /// 符号なしshort型の最小値
    public static final int UNSIGNED_SHORT_MIN = 0;

    /// 符号なしshort型の最大値
    public static final int UNSIGNED_SHORT_MAX = 0xFFFF;

    /// 符号なしlong型の最小値
    public static final long UNSIGNED_LONG_MIN = 0;

    /// 符号なしlong型の最大値
    public static final long UNSIGNED_LONG_MAX = 0xFFFFFFFFL;

    /**
     * Every failing check throws with this same message, so callers cannot tell which check
     * failed.
     */
    private static final String ERR_MESSAGE = "Out of Bound !";

    /**
     * 自分自身のクラス。シングルトンパターン
     */
    private static ArgumentCheck mInstance = null;

    /**
     * コンストラクタ
     */
    public ArgumentCheck() {
    }

    /**
     * インスタンスの取得
     * 
     * @return インスタンス
     */
    public static ArgumentCheck getInstance() {
        // Not synchronized; two threads may each build an instance, which is harmless because the
        // class holds no state.
        if (mInstance == null) {
            mInstance = new ArgumentCheck();
        }

        return mInstance;
    }

    /**
     * 範囲チェック(int)
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        識別ビット値
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(int min, int max, int value) {
        // Both bounds are inclusive.
        if (value < min || value > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 範囲チェック(String)
     * 
     * @param min
     *        最小文字数チェック
     * @param max
     *        最大文字数チェック
     * @param str
     *        識別文字列
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(int min, int max, String str) {
        int strSize;
        
        // A null string is rejected even when min is 0.
        if (str == null) { 
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
        strSize = str.length();       
        // Length counts UTF-16 units, not bytes.
        if (strSize < min || strSize > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }
    /**
     * 範囲チェック(short)
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        識別ビット値
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(int min, int max, short value) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 配列に対する範囲チェック(int[])
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        チェック対象の配列
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(int min, int max, int value[]) {
        // An empty array passes; a null array throws NullPointerException rather than
        // IllegalArgumentException.
        int size = value.length;
        int index;

        for (index = 0; index != size; ++index) {
            if (value[index] < min || value[index] > max) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }
    }
    /**
     * 配列に対する範囲チェック(short[])
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        チェック対象の配列
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(int min, int max, short value[]) {
        // An empty array passes; a null array throws NullPointerException.
        int size = value.length;
        int index;
        for (index = 0; index != size; ++index) {
            if (value[index] < min || value[index] > max) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }
    }

    /**
     * 範囲チェック(long)
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        識別ビット値
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(long min, long max, long value) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 配列に対する範囲チェック(long[])
     * 
     * @param min
     *        最小値チェック
     * @param max
     *        最大値チェック
     * @param value
     *        チェック対象の配列
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void check(long min, long max, long value[]) {

        // An empty array passes; a null array throws NullPointerException.
        int size = value.length;
        int index;

        for (index = 0; index != size; ++index) {
            if (value[index] < min || value[index] > max) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }
    }

    /**
     * 配列のサイズチェック
     * 
     * @param len
     *        配列の長さ
     * @param size
     *        チェックするサイズ
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public boolean checkCount(int len, int size) {
        // Never returns false; a mismatch always throws.
        if (len != size) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
        return true;
    }

    /**
     * ファンクションメンバのチェック
     * 
     * @param len
     *        ファンクション配列の最大値
     * @param size
     *        チェックするファンクション
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public boolean checkCountFn(int len, int size) {
        if (size < 0) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
        // Valid size is 0 to len-1, so with len 5 the values 0 to 4 pass.
        if (len - 1 < size) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
        return true;
    }
    
    /**
     * 定義フラグチェック
     * 
     * @param value
     *        チェック対象のパラメータ
     * @param check
     *        定義されている定数値の集まり
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void checkdefineFlag(int value, int[] check) {
        int size = check.length;
        int index;
        boolean flag = true;

        // The loop does not stop at a match; duplicates in the check array make no difference. An
        // empty check array always throws.
        for (index = 0; index != size; ++index) {
            if (check[index] == value) {
                flag = false;
            }
        }

        if (flag) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 識別ビットフラグチェック(int)
     * 
     * @param flags
     *        フラグ値
     * @param check
     *        定義されている定数値の集まり
     * @exception IllegalArgumentException
     *            返り値チェックエラー
     */
    public void checkflag(int flags, int[] check) {
        int size = check.length;
        int index;
        boolean flag = true;

        for (index = 0; index != size; ++index) {
            // A check value of 0 always matches, so any flags pass when the set holds 0.
            if ((flags & check[index]) == check[index]) {
                flag = false; // 定義定数が含まれている...
            }
        }

        if (flag) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 識別ビットフラグチェック(long)
     * 
     * @param flags
     *        フラグ値
     * @param check
     *        定義されている定数値の集まり
     * @exception IllegalArgumentException
     *            返り値チェックエラー
     */
    public void checkflag(long flags, long[] check) {
        int size = check.length;
        int index;
        boolean flag = true;

        for (index = 0; index != size; ++index) {
            // A check value of 0 always matches, so any flags pass when the set holds 0.
            if ((flags & check[index]) == check[index]) {
                flag = false; // 定義定数が含まれている...
            }
        }

        if (flag) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * 識別ビットフラグチェック(short)
     * 
     * @param value
     *        チェック対象のパラメータ
     * @param src
     *        定義されている定数値の集まり
     * @exception IllegalArgumentException
     *            範囲外の値を引数にした
     */
    public void checkflag(short[] value, int[] src) {
        int size = value.length;
        int srcNum = src.length;
        int index, index2;
        int size2;

        // Every element must contain at least one defined value in full; an empty value array
        // passes and an empty source array throws for any element.
        for (index = 0; index != size; ++index) {
            // 1個でも成功フラグがあれば無視する(複数の値を持つ)
            size2 = 0;
            for (index2 = 0; index2 != srcNum; ++index2) {
                if ((value[index] & src[index2]) == src[index2]) {
                    ++size2;
                }
            }
            if (size2 == 0) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }
    }
}
