/*
 * Static helpers that compare DataItem lists by timestamp, by item code or by equality.
 * collectCachedItems uses the caller's dst array as a scratch hash table: it fills the table from
 * the cache, probes it with each item, and then empties it so the array can be reused.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;

public final class ItemListUtils {

    public static final void collectCachedItems(final ArrayList items, final ArrayList itemCache, int restrict, final ArrayList ret, final DataItem[] dst) {
        if (dst != null) {

            // Used as a bit mask, so slots spread over the whole array only when its length is a
            // power of two; a length of 16 masks hashes with 15.
            final int bouquet = dst.length - 1;

            // At most twice the table length of cache entries are loaded; an entry that collides
            // overwrites the earlier one in the same slot.
            final int itemCacheSize = Math.min(itemCache.size(), dst.length * 2);
            for (int i = 0; i < itemCacheSize; i++) {
                final DataItem cached = (DataItem) itemCache.get(i);
                if (cached != null) {
                    dst[cached.hashCode() & bouquet] = cached;
                }
            }

            final int size = items.size();
            for (int i = 0; i < size; i++) {
                final DataItem item = (DataItem) items.get(i);
                if (item != null) {
                    final DataItem cachedItem = dst[item.hashCode() & bouquet];
                    // && binds before ||, so an item is kept when its slot is occupied and either
                    // the slot's timestamp equals the item's (and is not -1) or some cache entry
                    // shares its timestamp.
                    if (cachedItem != null && (cachedItem.timestamp != -1
                            && cachedItem.timestamp == item.timestamp || ItemListUtils.containsSameId(itemCache, item))) {
                        ret.add(item);
                        restrict--;
                        // A restrict of 0 or less never reaches 0 here, so it then caps nothing.
                        if (restrict == 0) {
                            break;
                        }
                    }
                }
            }

            Arrays.fill(dst, null);
        }
    }

    public static void clearArray(final Object[] arr) {
        for (int i = 0, l = arr.length; i < l; i++) {
            arr[i] = null;
        }
    }

    public static final boolean containsSameId(final ArrayList list, final DataItem item) {
        final int listSize = list.size();

        // A -1 timestamp never matches, not even against other -1 entries.
        if (item.timestamp == -1) {
            return false;
        }
        for (int i = 0; i < listSize; i++) {
            final DataItem other = (DataItem) list.get(i);
            if (other != null && item.timestamp == other.timestamp) {
                return true;
            }
        }
        return false;
    }

    public static final boolean containsObject(final Object[] list, final Object obj) {
        boolean result = false;
        if (obj != null) {
            for (final Object element : list) {
                if (obj.equals(element)) {
                    return true;
                }
            }
        }
        return result;
    }

    public static boolean containsSamePath(final ArrayList list, final DataItem item) {
        final int listSize = list.size();

        if (item.timestamp == -1) {
            return false;
        }
        for (int i = 0; i < listSize; i++) {
            final DataItem other = (DataItem) list.get(i);
            if (item.itemCode != null && item.itemCode.equals(other.itemCode)) {
                return true;
            }
        }
        return false;
    }
}
