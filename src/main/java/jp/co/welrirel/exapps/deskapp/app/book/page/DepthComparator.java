package jp.co.welrirel.exapps.deskapp.app.book.page;

import java.util.Comparator;

import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;

/**
 * Sorts items from lowest to highest Z order.
 */
final class DepthComparator implements Comparator {
    /**
     * Compare the Z order values for two drawables.
     */
    public int compareDepth(DisplayItem current, DisplayItem next) {
        int order = 0;
        // A null on either side compares as equal, so nulls stay wherever the sort leaves them.
        if (current != null && next != null) {
            // Order is the difference in Z values.
            float currentZ = current.getPosition3().z;
            float nextZ = next.getPosition3().z;
            // Only the sign is used, so the result is -1, 0 or 1; for example, z values 3.5 and
            // 1.0 give 1.
            float z = currentZ - nextZ;
            if (z > 0) {
                order = 1;
            } else if (z < 0) {
                order = -1;
            }
        }
        return order;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Throws ClassCastException if either argument is not a DisplayItem.
        DisplayItem current = (DisplayItem)lhs;
        DisplayItem next = (DisplayItem)rhs;
        return compareDepth(current, next);
    }
};
