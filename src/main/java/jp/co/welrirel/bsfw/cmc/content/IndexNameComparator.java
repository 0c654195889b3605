/*
 * Orders ContentEntry records by sortIndex ascending and breaks ties by key ascending. compare
 * casts both arguments and delegates to compareRecords. compareRecords calls
 * compareRecordsByContentKey only when the indexes are equal. The comparator keeps no state.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class IndexNameComparator implements Serializable, Comparator {

    private static final long serialVersionUID = -4015169757232137635L;

    /**
     * ContentEntryの比較処理
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果
     */
    public int compareRecords(final ContentEntry obj1, final ContentEntry obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 判断値
        final int FLG_WRONG = -1;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // 比較用数値設定
            final int cmpValue1 = obj1.sortIndex;
            final int cmpValue2 = obj2.sortIndex;
            // -1 is the unset default of ContentEntry.sortIndex, so a pair where either side holds
            // it compares as 0 with no key check. Otherwise indexes 2 and 7 give 2 - 7 = -5, so
            // the record at 2 sorts first.
            if (cmpValue1 != FLG_WRONG && cmpValue2 != FLG_WRONG) {
                // 数値：数値
                ret = cmpValue1 - cmpValue2;
                // 一致した時
                if (RET_EQUAL == ret) {
                    // コンテントキーによる比較
                    ret = compareRecordsByContentKey(obj1, obj2);
                }
            }
        }
        return ret;
    }

    /**
     * コンテントキーによる比較
     * 
     * <p>
     * 比較対象のContentEntryクラスのコンテントキーを比較を行う。<br>
     * </p>
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果<br>
     *         String#compareToの結果を返却<br>
     *         いずれかがnullの場合 0を返却
     */
    private int compareRecordsByContentKey(final ContentEntry obj1,
            final ContentEntry obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // 比較用キー名文字列設定
            String cmpValue1 = obj1.key;
            String cmpValue2 = obj2.key;

            // 両方がNULLでない場合
            if (null != cmpValue1 && null != cmpValue2) {
                // 文字列：文字列
                ret = cmpValue1.compareTo(cmpValue2);
            }
        }
        return ret;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // An argument that is neither ContentEntry nor null raises ClassCastException here.
        return compareRecords((ContentEntry) obj1, (ContentEntry) obj2);
    }
}
