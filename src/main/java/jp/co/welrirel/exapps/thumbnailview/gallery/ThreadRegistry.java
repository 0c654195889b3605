/*
 * Keeps a set of threads as the keys of a WeakHashMap, so an entry disappears once its thread is
 * no longer strongly referenced elsewhere. Iteration walks the live key set. The class adds no
 * locking of its own.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import java.util.Iterator;
import java.util.WeakHashMap;

/*
 * スレッド管理クラス
 */
public class ThreadRegistry implements Iterable {
    
    private final WeakHashMap threads = new WeakHashMap<Thread, Void>();

    /**
     * スレッドを登録
     * 
     * @param thread 登録対照スレッド
     */
    public void register(final Thread thread) {
        threads.put(thread, null);
    }

    /**
     * スレッドの登録を抹消
     * 
     * @param thread 登録抹消のスレッド
     */
    public void unregister(final Thread thread) {
        threads.remove(thread);
    }

    /**
     * 管理しているスレッドをイテレーションする
     */
    @Override
    public Iterator iterator() {
        return threads.keySet().iterator();
    }
    
}
