/*
 * Compares two DisplayItems by position z in ascending order. It returns -1, 0 or 1 from the sign
 * of the difference, and 0 whenever either item is null. TitleGridDrawer uses it to sort its items
 * buffer.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import java.util.Comparator;

import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;

final class ZOrderComparator
    implements Comparator {
    public int compareDepth(DisplayItem a, DisplayItem b) {
        if ((a != null) && (b != null)) {
            float diff = a.getPosition().z - b.getPosition().z;

            if (diff > 0) {
                return 1;
            }

            if (diff < 0) {
                return -1;
            }

            return 0;
        }

        return 0;
    }

    @Override
    public int compare(Object e1, Object e2) {
        return compareDepth( (DisplayItem) e1, (DisplayItem) e2);
    }
}
