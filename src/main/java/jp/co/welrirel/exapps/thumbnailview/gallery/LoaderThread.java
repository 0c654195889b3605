/*
 * The loop run by ImageLoader's thread. Each pass takes the requests lock. It returns if quit is
 * set, otherwise it takes the oldest request. If there is no request but the cache has pending
 * work, it waits until a second has passed since the last load and then runs that work outside the
 * lock. With nothing to do it waits for a notify. A request is served by getMiniThumb, and the
 * bitmap goes to the callback on this thread.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;

import jp.co.welrirel.util.log.LogUtil;

class LoaderThread implements Runnable {
        private static final long NANOS_PER_SECOND = 1000000000L;
        private static final int NANOS_PER_MILLI = 1000000;
        final ImageLoader loader;
        private long lastLoadTime;

        LoaderThread(final ImageLoader loader) {
                this.loader = loader;
                // Starting the clock at construction holds idle cache work back for at least a
                // second after the thread is created.
                lastLoadTime = System.nanoTime();
        }

        @Override
        public void run() {
                while (true) {
                        LoadRequest req = null;
                        synchronized (loader.requests) {
                                if (loader.quit) {
                                        return;
                                }
                                if (!loader.requests.isEmpty()) {
                                        req = (LoadRequest) loader.requests.remove(0);
                                } else if (loader.cache.hasPendingWork()) {
                                        // Time left of the one-second quiet period. If the last
                                        // load was 300 ms ago, delta is 700,000,000 ns, giving a
                                        // wait of 700 ms, after which the loop checks again so
                                        // that a new request is served first.
                                        long delta = NANOS_PER_SECOND - (System.nanoTime() - lastLoadTime);
                                        long delay = delta / NANOS_PER_MILLI;
                                        // A delay of zero or less falls out of the lock with req
                                        // still null, which leads to doPendingWork.
                                        if (delay > 0) {
                                                try {
                                                        loader.requests.wait(delay);
                                                } catch (InterruptedException e) {
                                                        LogUtil.error("ImageLoader", "ignore the exception", e);
                                                }
                                                continue;
                                        }
                                } else {
                                        try {
                                                loader.requests.wait();
                                        } catch (InterruptedException e) {
                                                LogUtil.error("ImageLoader", e, new Object[] { "ignore the exception" });
                                        }
                                        continue;
                                }
                        }
                        // req is null only when the cache-work branch found the quiet period over.
                        if (req == null) {
                                // no request left: let the cache do its idle work
                                loader.cache.doPendingWork();
                                continue;
                        }

                        // Runs outside the lock, so enqueue and cancel are not blocked while a
                        // thumbnail loads.
                        Bitmap bitmap = req.target.getMiniThumb();

                        // The callback runs on the loader thread and may receive a null bitmap.
                        if (req.callback != null)
                                req.callback.onBitmapLoaded(bitmap);

                        // Updated only after a request is served, not after cache work, so idle
                        // work keeps getting a slot once a second while no requests arrive.
                        lastLoadTime = System.nanoTime();
                }
        }
}
