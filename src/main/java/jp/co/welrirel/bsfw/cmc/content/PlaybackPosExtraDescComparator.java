/*
 * Orders ContentInfo2 items by playbackPos ascending, then by extra descending, then by contentId
 * ascending. compare casts both arguments and delegates to compareItems. compareItems lets
 * playbackPos decide unless the positions tie, and only then compares extra and calls
 * compareItemsByContentKey. The comparator is stateless.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class PlaybackPosExtraDescComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 826959815985038657L;

    /**
     * playbackPos（昇順）、extra（降順）の比較処理
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果
     */
    public int compareItems(final ContentInfo2 obj1,
            final ContentInfo2 obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // playbackPos判定
            int ret0 = obj1.playbackPos - obj2.playbackPos;
            // playbackPos同一時
            if (RET_EQUAL == ret0) {
                // 比較用文字列設定
                final String cmpValue1 = obj1.extra;
                final String cmpValue2 = obj2.extra;
                // This step is reached only on equal playbackPos. The extra order is reversed
                // here, so "a" against "b" puts "b" first. A null extra on either side leaves the
                // result at 0.
                if (null != cmpValue1 && null != cmpValue2) {
                    // 文字列：文字列
                    ret = cmpValue2.compareTo(cmpValue1);
                    // 文字列一致した時
                    if (RET_EQUAL == ret) {
                        // コンテントキーによる比較
                        ret = compareItemsByContentKey(obj1, obj2);
                    }
                }
            } else {
                // Different positions decide alone: 9 against 4 gives 9 - 4 = 5, so the item at 4
                // sorts first whatever its extra.
                ret = ret0;
            }
        }
        return ret;
    }

    /**
     * コンテントキーによる比較
     * 
     * <p>
     * 比較対象のContentInfo2クラスのコンテントキーを比較を行う。<br>
     * </p>
     * 
     * @param obj1 比較元データ
     * @param obj2 比較先データ
     * @return 比較結果<br>
     *         String#compareToの結果を返却<br>
     *         いずれかがnullの場合 0を返却
     */
    private int compareItemsByContentKey(final ContentInfo2 obj1,
            final ContentInfo2 obj2) {
        final int RET_EQUAL = 0;
        int ret = RET_EQUAL;

        // 両方NULLでないとき
        if (null != obj1 && null != obj2) {
            // 比較用キー名文字列設定
            String cmpValue1 = obj1.contentId;
            String cmpValue2 = obj2.contentId;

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
        // An argument that is neither ContentInfo2 nor null raises ClassCastException here.
        return compareItems((ContentInfo2) obj1, (ContentInfo2) obj2);
    }
}
