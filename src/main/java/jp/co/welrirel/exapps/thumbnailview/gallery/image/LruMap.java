/*
 * Access-ordered LinkedHashMap that drops its least recently used entry once it holds more than
 * maxSize entries. With maxSize 3, for example, a fourth distinct put removes the entry touched
 * longest ago. The owner field is stored but not read here.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap {

    final ImageLruCache owner;

    final int maxSize;

    LruMap(ImageLruCache owner, int initialSize, float loadFactor,
            boolean sortByRecency, int size) {
        super(initialSize, loadFactor, sortByRecency);
        this.owner = owner;
        this.maxSize = size;
    }

    /**
     * LinkedHashMap calls this after every insertion, and returning true removes the eldest entry.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > this.maxSize;
    }

}
