/*
 * Weak reference to a cached value that remembers its key, so ImageLruCache can remove the map
 * entry once the value is collected and the reference is enqueued.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakValue extends WeakReference {
    Object key;

    public WeakValue(Object key, Object value, ReferenceQueue queue) {
        super(value, queue);
        this.key = key;
    }
}
