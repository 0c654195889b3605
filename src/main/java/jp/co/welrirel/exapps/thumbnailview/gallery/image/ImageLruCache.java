/*
 * Caches up to size values strongly in an access-ordered LruMap, and also holds every stored value
 * weakly. A value evicted from the strong map can therefore still be returned until the garbage
 * collector clears it. Cleared weak references are enqueued on refQueue, and get and put drain
 * that queue first to drop their map entries. All public methods are synchronized on the cache.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 *  LRU cache that keeps recent values strongly and older values weakly.
 */
public class ImageLruCache {

    // Strong references
    private final HashMap strongCache;

    // Weak references
    private final HashMap weakRefs = new HashMap();

    private ReferenceQueue refQueue = new ReferenceQueue();

    public ImageLruCache(int size) {
        this.strongCache = new LruMap(this, 16, (float) 0.75, true, size);
    }

    /**
     * Each cleared WeakValue carries its own key, which is how the matching weak-map entry is
     * found and removed.
     */
    private void expungeStaleEntries() {
        for (Object x = refQueue.poll(); x != null; x = refQueue.poll()) {
            weakRefs.remove(((WeakValue) x).key);
        }
    }

    public synchronized Object get(Object key) {
        expungeStaleEntries();
        // Try strong reference map first
        Object value = strongCache.get(key);
        if (value == null) {
            // Try weak (and potentially already gc-ed) reference map
            WeakValue ref = (WeakValue) weakRefs.get(key);
            // A strong-map miss falls back to the weak map; the result is null when the key was
            // never stored or its value was already collected.
            value = ref == null ? null : ref.get();
        }
        return value;
    }

    public synchronized Object put(Object key, Object value) {
        expungeStaleEntries();
        strongCache.put(key, value);
        WeakValue oldRef = (WeakValue) weakRefs.put(key, new WeakValue(key,
                value, refQueue));
        // Returns the previous value only if it is still reachable through its weak reference.
        return oldRef == null ? null : oldRef.get();
    }

    public synchronized void clear() {
        strongCache.clear();
        weakRefs.clear();
        // A new queue is made so that references from before the clear are never polled against
        // entries added afterwards.
        refQueue = new ReferenceQueue();
    }

}
