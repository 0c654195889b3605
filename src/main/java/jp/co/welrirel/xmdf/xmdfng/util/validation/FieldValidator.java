package jp.co.welrirel.xmdf.xmdfng.util.validation;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;

/**
 * 各テーブル内や複数テーブル間のフィールドの値をチェックするクラス
 *
 */
public abstract class FieldValidator {

	/**
	 * value が n 以下なら true を返す
	 * @param n
	 * @param value
	 * @return
	 */
	protected boolean isNotGreaterThan(int n, int value) {
		// Inclusive bound: value equal to n returns true, e.g. n=5, value=5 gives true.
		return value <= n;
	}

	/**
	 * i が n1 以上 n2 以下なら true を返す (null の場合は false)
	 * 下限: n1, 上限: n2
	 * @param n1
	 * @param n2
	 * @param i
	 * @return boolean
	 */
	protected boolean isInRange(int n1, int n2, Integer i) {
		// A missing value is never in range, so callers that allow null must check for it first.
		if (i == null) return false;
		// 下限未満 もしくは 上限超過なら false
		if (i.intValue() < n1 || i.intValue() > n2) return false;
		return true;
	}

	/**
	 * integer が n 以上なら true を返す。
	 * integer が null の場合は、priority が false なら true、true なら false を返す
	 * 下限: n
	 * @param n
	 * @param integer
	 * @param priority
	 * @return
	 */
	protected boolean isAtLeast(int n, Integer integer, boolean priority) {
		// priority false makes the field optional, so null passes. Priority true makes null fail
		// at the next check.
		if (integer == null && !priority) return true;
		// null もしくは 下限未満
		if (integer == null || integer.intValue() < n) return false;
		return true;
	}

	/**
	 * values内に、n 未満の integer が存在すれば false を返す
	 * priority が true の場合、values の中に null が存在すれば即座に false を返す
	 * @param n
	 * @param values
	 * @param priority
	 * @return
	 */
	protected boolean allAtLeast(int n, ArrayList values, boolean priority) {
		boolean result = true;
		for (Object o : values) {
			// With priority true, any null element fails the whole list at once.
			if (priority && ((Integer) o) == null) {
				result = false;
				break;
			}
			// Only non-null elements get the lower-bound check, so with priority false nulls are
			// skipped.
			if ((Integer) o != null && !isAtLeast(n, (Integer) o, priority)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * values内に、valueが含まれる個数をカウントする (2 個に達した時点で打ち切る)<br>
	 * Integer と String を判定し、どちらからも一致を検索する
	 * @param values
	 * @param value
	 * @return
	 */
	protected int countOccurrences(ArrayList values, Object value) {
		// Elements that are neither Integer nor String never add to the count.
		int count = 0;
		for(Object o: values){
			if (o instanceof Integer) {
				if(value != null && ((Integer)o).intValue() == ((Integer)value).intValue()){
					++count;
				}
			} else if (o instanceof String) {
				if(o.equals(value)){
					++count;
				}
			}
			// Callers only need to tell 0, 1 and "more than one" apart, so counting stops at 2. A
			// duplicate always returns 2.
			if (count >= 2) {
				break;
			}
		}
		return count;
	}

	/**
	 * 注目要素 (DaoBase) をバリデートするメソッド。<br>
	 * daobase は比較に使う要素のリスト<br>
	 * @param daobase
	 * @param dao
	 * @return boolean true: OK, false: NG
	 */
	public abstract boolean accepts(ArrayList daobase, DaoBase dao);

	/**
	 * loop 終了後にバリデート (一貫性チェック) したいメソッド
	 * @param daobase
	 * @throws XmdfException2
	 */
	public abstract void validate(ArrayList daobase)  throws XmdfException2;

}
