/*
 * Orders Content objects by authorName, then by contentTitle, using String.compareTo. compare
 * casts both arguments and hands them to compareKeys.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class BookmarkKeyComparator implements Serializable, Comparator {

    private static final long serialVersionUID = -1958048534679813327L;

    // authorName、contentTitle の順で比較する。どちらかが null の場合は等しいとみなす
    public int compareKeys(Content c1, Content c2) {
        int c = 0;
        if (c1 != null && c2 != null) {
            String x1 = c1.authorName;
            String x2 = c2.authorName;
            if (x1 != null && x2 != null) {
                c = x1.compareTo(x2);
                // Titles decide only when author names tie; for example, authors "Abe" and "Abe"
                // give 0, so the titles are compared.
                if (c == 0) {
                    x1 = c1.contentTitle;
                    x2 = c2.contentTitle;
                    if (x1 != null && x2 != null) {
                        c = x1.compareTo(x2);
                    }
                }
            }
        }
        return c;
    }

    @Override
    public int compare(Object a, Object b) {
        // Any argument that is not a Content throws ClassCastException.
        return compareKeys((Content) a, (Content) b);
    }
}
