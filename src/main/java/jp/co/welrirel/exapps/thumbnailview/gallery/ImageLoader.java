/*
 * Feeds thumbnail load requests to one background LoaderThread. The requests list is both the FIFO
 * queue and the monitor. enqueue, cancel and drainRequestIds change it under its lock, and
 * enqueue, updateCache and shutdown notify it so that the waiting thread checks its work again.
 * The constructor starts the thread. shutdown sets quit, wakes the thread, asks BitmapManager to
 * cancel that thread's decoding, joins it and then clears the ImageCache. A later enqueue starts a
 * new thread once loaderThread has been cleared.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.os.Handler;

import java.util.ArrayList;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Asynchronously loads images.
 */
public class ImageLoader {
        private static final String TAG = "ImageLoader";

        private Thread loaderThread;
        /**
         * Read by LoaderThread inside the requests lock at the start of each pass; when true, the
         * loop exits.
         */
        boolean quit;
        final ArrayList requests = new ArrayList();

        /**
         * Receives new image lists through updateCache; LoaderThread asks it whether idle work is
         * pending and runs that work.
         */
        ImageCache cache = new ImageCache();

        /**
         * Constructs a new ImageLoader.
         * 
         * @param loaderHandler loader handler
         */
        public ImageLoader(final Handler loaderHandler) {
                startThread();
        }

        /**
         * Matches by identity rather than equals and returns the first match; callers hold the
         * requests lock.
         */
        private int indexOfRequest(final ImageInfo image) {
                for (int i = 0; i < requests.size(); i++) {
                        if (((LoadRequest) requests.get(i)).target == image) {
                                return i;
                        }
                }
                return -1;
        }

        private void startThread() {
                if (loaderThread == null) {
                        // quit is reset before the new thread starts, or a thread started after
                        // shutdown would exit on its first pass.
                        quit = false;
                        Thread thread = new Thread(new LoaderThread(this));
                        thread.setName("image-loader");
                        loaderThread = thread;
                        thread.start();
                }
        }

        /**
         * Enqueues a request.
         * 
         * @param target ImageInfo
         * @param callback Callback to bitmap loaded.
         * @param requestId request id.
         */
        public void enqueue(final ImageInfo target, final BitmapCallback callback, final int requestId) {
                if (loaderThread == null) {
                        startThread();
                }
                synchronized (requests) {
                        // Duplicates are allowed, so one target can be queued twice, and cancel
                        // removes only the first of them.
                        LoadRequest req = new LoadRequest(target, callback, requestId);
                        requests.add(req);
                        requests.notifyAll();
                }
        }

        /**
         * Updates the internal cache.
         * 
         * @param images image list
         * @param listener gallery listener
         */
        public void updateCache(final ImageList images, final GalleryListener listener) {
                // The cache is updated outside the lock, and the notify then wakes a waiting
                // thread so it checks hasPendingWork again.
                cache.update(images, listener);
                synchronized (requests) {
                        requests.notifyAll();
                }
        }

        /**
         * Cancels a pending request.
         * 
         * @param target ImageInfo
         * @return true if the request is cancelled, false otherwise.
         */
        public boolean cancel(final ImageInfo target) {
                synchronized (requests) {
                        int index = indexOfRequest(target);
                        boolean canceled = false;
                        if (index >= 0) {
                                requests.remove(index);
                                canceled = true;
                        }
                        return canceled;
                }
        }

        /**
         * Drains remaining requests.
         * 
         * @return remaining requests.
         */
        public int[] drainRequestIds() {
                synchronized (requests) {
                        int size = requests.size();
                        int[] ids = new int[size];
                        for (int i = 0; i < size; i++) {
                                // Ids come out in queue order; clearing the queue means the
                                // callbacks for these requests never run.
                                ids[i] = ((LoadRequest) requests.get(i)).requestId;
                        }
                        requests.clear();
                        return ids;
                }
        }

        /**
         * Shuts down the loader thread.
         */
        public void shutdown() {
                // Set before the notify so that the woken thread sees it and returns.
                quit = true;
                synchronized (requests) {
                        requests.notifyAll();
                }
                if (loaderThread != null) {
                        try {
                                final Thread t = loaderThread;
                                // Decoding is cancelled before the join so that a decode running
                                // on the loader thread does not hold up the shutdown.
                                BitmapManager.instance().cancelThreadDecoding(t);
                                t.join();
                                // Cleared only after a successful join; if the join is
                                // interrupted, the field stays set.
                                loaderThread = null;
                        } catch (InterruptedException e) {
                                LogUtil.error(TAG, "ignore the exception", e);
                        }
                }
                // Runs after the thread has stopped, so no idle cache work is racing with the
                // clear.
                clearCache();
        }

        /**
         * Clears the internal cache.
         */
        public void clearCache() {
                cache.clear();
        }
}
