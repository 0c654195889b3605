/*
 * Orders LibraryEntry items by path in descending String order and breaks ties by id ascending.
 * compare casts both arguments and delegates to compareEntries, which calls
 * compareEntriesSecondary only when the paths are equal. The comparator holds no state.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class LibraryPathDescComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 2074045096316781645L;

    /**
     * path（降順）の比較処理
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果
     */
    public int compareEntries(final LibraryEntry obj1,
            final LibraryEntry obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // 比較用文字列設定
            final String cmpValue1 = obj1.path;
            final String cmpValue2 = obj2.path;
            // If either path is null, the result stays 0 and ids are not compared. Otherwise "a"
            // against "b" gives "b".compareTo("a") > 0, so "b" sorts first.
            if (null != cmpValue1 && null != cmpValue2) {
                // 文字列：文字列
                ret = cmpValue2.compareTo(cmpValue1);
                // 文字列一致した時
                if (RET_EQUAL == ret) {
                    // IDによる比較
                    ret = compareEntriesSecondary(obj1, obj2);
                }
            }
        }
        // On a path tie the id order is ascending, so ids "i1" and "i2" put "i1" first.
        return ret;
    }

    /**
     * IDによる比較
     * 
     * <p>
     * 比較対象のLibraryEntryクラスのIDを比較を行う。<br>
     * </p>
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果<br>
     *         String#compareToの結果を返却<br>
     *         いずれかがnullの場合 0を返却
     */
    private int compareEntriesSecondary(final LibraryEntry obj1,
            final LibraryEntry obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // 比較用キー名文字列設定
            String cmpValue1 = obj1.id;
            String cmpValue2 = obj2.id;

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
        // An argument that is neither LibraryEntry nor null raises ClassCastException here.
        return compareEntries((LibraryEntry) obj1, (LibraryEntry) obj2);
    }
}
