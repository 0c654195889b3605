/*
 * Orders TagRecord entries by sortOrder from highest to lowest, breaking ties by ascending key.
 */
package jp.co.welrirel.bsfw.cmc.content;

import java.io.Serializable;
import java.util.Comparator;

class ReverseCountComparator implements Serializable, Comparator {

    private static final long serialVersionUID = -7909033336176527911L;

    public int compareEntries(final TagRecord entry1, final TagRecord entry2) {
        int result = 0;
        if ((entry1 != null) && (entry2 != null)) {
            final int count1 = entry1.sortOrder;
            final int count2 = entry2.sortOrder;
            // A null entry, or a sortOrder of -1 on either side, makes the pair compare as equal
            // (0).
            if ((count1 != -1) && (count2 != -1)) {
                // Example: sortOrders 3 for entry1 and 7 for entry2 give 7 - 3 = 4, which is
                // positive, so the entry with 7 comes first.
                result = count2 - count1;
                if (result == 0) {
                    final String key1 = entry1.key;
                    final String key2 = entry2.key;
                    // A null key on either side leaves the tie at 0.
                    if ((key1 != null) && (key2 != null)) {
                        result = key1.compareTo(key2);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int compare(final Object object1, final Object object2) {
        int result = 0;
        result = compareEntries((TagRecord) object1, (TagRecord) object2);
        return result;
    }

}
