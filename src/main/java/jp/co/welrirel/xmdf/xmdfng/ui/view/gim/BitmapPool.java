/*
 * Keeps a static registry of bitmaps made through its factory methods, with a running byte
 * estimate, and asks registered LowMemoryListener objects to free memory when allocation runs
 * short. Each factory method tries up to five times. On OutOfMemoryError it resets the threshold
 * when usage is above maxBytes, notifies listeners with the attempt index, runs finalization and
 * ViewerUtil.collectGarbage, and retries; after the fifth failure it rethrows the last error.
 * Every success passes through registerBitmap, which adds the bitmap's size and notifies listeners
 * again once the total passes the threshold, and recycleBitmap reverses a registration. Both
 * limits stay zero until initialize runs, so before that every registration notifies listeners.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class BitmapPool {
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Estimated bytes of registered bitmaps: width times height times 2 for RGB_565 and ARGB_4444,
     * times 4 for ARGB_8888 and times 1 for any other config. A 100 by 50 ARGB_8888 bitmap adds
     * 20000.
     */
    private static long usedBytes = 0L;
    /**
     * Usage above which registerBitmap notifies listeners; initialize sets it to 80% of the heap
     * limit.
     */
    private static long thresholdBytes;
    /**
     * Half the heap limit after initialize; it is only consulted after a failed allocation.
     */
    private static long maxBytes;
    /**
     * Set while notifyLowMemory walks the listeners. A listener that calls addListener or
     * removeListener from onLowMemory re-enters the same monitor on the same thread, so its change
     * is queued and the set is not modified during iteration.
     */
    private static volatile boolean notifying;
    private static int bitmapCount = 0;
    private static HashSet liveBitmaps = new HashSet();
    private static HashSet listeners = new HashSet();
    /**
     * Listener changes requested during a notification; they are applied after it, adds before
     * removals.
     */
    private static ArrayList pendingRemovals = new ArrayList();
    private static ArrayList pendingAdds = new ArrayList();
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public static Bitmap createBitmap(int width, int height, Config config) {
        OutOfMemoryError lastError = null;


        for(int attempt = 0; attempt < MAX_ATTEMPTS; ++attempt) {
            try {
                return registerBitmap(Bitmap.createBitmap(width, height, config));
            } catch (OutOfMemoryError error) {
                lastError = error;
                // Once usage is above maxBytes, a failed allocation makes the current usage the
                // new threshold, so registerBitmap's check uses the level at which memory ran out.
                if (usedBytes > maxBytes) {
                    thresholdBytes = usedBytes;
                }

                releaseMemory(attempt);
            }
        }

        Logger.info(lastError + ": w=" + width + ", h=" + height + ", c=" + config);
        throw lastError;
    }

    public static Bitmap decodeBitmap(byte[] data, int offset, int length) {
        OutOfMemoryError lastError = null;

        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
            try {
                Bitmap decoded = BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
                // A null result means the bytes could not be decoded; it is returned at once,
                // unregistered and without a retry.
                if (decoded == null) {
                    return null;
                }
                return registerBitmap(decoded);
            } catch (OutOfMemoryError error) {
                lastError = error;
                if (usedBytes > maxBytes) {
                    thresholdBytes = usedBytes;
                }

                releaseMemory(i);
            }
        }

        Logger.info(lastError + ": length=" + length);
        throw lastError;
    }

    public static Bitmap createBitmapFromPixels(int[] pixels, int width, int height, Config config) {
        OutOfMemoryError lastError = null;


        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
            try {
                return registerBitmap(Bitmap.createBitmap(pixels, width, height, config));
            } catch (OutOfMemoryError error) {
                lastError = error;
                if (usedBytes > maxBytes) {
                    thresholdBytes = usedBytes;
                }

                releaseMemory(i);
            }
        }

        Logger.info(lastError + ": w=" + width + ", h=" + height + ", c=" + config);
        throw lastError;
    }

    public static void initialize() {
        // Example: a 256 MB heap limit gives a threshold of about 204.8 MB and maxBytes of 128 MB.
        thresholdBytes = maxBytes = Runtime.getRuntime().maxMemory();
        thresholdBytes = thresholdBytes * 8L / 10L;
        maxBytes /= 2L;
        if (liveBitmaps.size() != 0) {
            Iterator bitmapIterator = liveBitmaps.iterator();

            while (bitmapIterator.hasNext()) {
                Bitmap ans = (Bitmap) bitmapIterator.next();
                Logger.warn("is not free bitmap: " + ans + ", w=" + ans.getWidth() + ", h=" + ans.getHeight());
                ans.recycle();
            }
        }

        liveBitmaps.clear();
        listeners.clear();
        pendingAdds.clear();
        pendingRemovals.clear();
        notifying = false;
        usedBytes = 0L;
        bitmapCount = 0;
        decodeOptions.inPreferredConfig = Config.RGB_565;
    }

    /**
     * Calls every listener under the listeners monitor, then applies queued adds before queued
     * removals, so a listener both added and removed during the pass ends up removed.
     */
    private static void notifyLowMemory(int level) {
        logStatus();
        Iterator bitmapItr;
        synchronized (listeners) {
            notifying = true;


            bitmapItr = listeners.iterator();
            while (bitmapItr.hasNext()) {
                LowMemoryListener listener = (LowMemoryListener) bitmapItr.next();
                listener.onLowMemory(level);
            }
            notifying = false;


            // Apply the registrations made while listeners were being notified.
            bitmapItr = pendingAdds.iterator();
            while (bitmapItr.hasNext()) {
                LowMemoryListener added = (LowMemoryListener) bitmapItr.next();
                listeners.add(added);
            }
            pendingAdds.clear();


            bitmapItr = pendingRemovals.iterator();
            while (bitmapItr.hasNext()) {
                LowMemoryListener listener = (LowMemoryListener) bitmapItr.next();
                listeners.remove(listener);
            }
            pendingRemovals.clear();

        }
        logStatus();


    }

    /**
     * Only bitmaps present in liveBitmaps are handled; null or unregistered bitmaps are neither
     * recycled nor subtracted. The size rule matches registerBitmap's, so registering and then
     * releasing one bitmap returns usedBytes to its prior value.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (liveBitmaps) {
                if (liveBitmaps.remove(bitmap)) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Config config = bitmap.getConfig();
                    int bytesPerPixel = config != Config.RGB_565 && config != Config.ARGB_4444 ?
                            (config == Config.ARGB_8888 ? 4 : 1) : 2;
                    usedBytes -= (long) (bytesPerPixel * (width * height));
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        --bitmapCount;
                    }
                }
            }
        }

    }

    /**
     * Logs each live bitmap that knownBitmaps lacks and removes each matched one from that set. It
     * then logs whatever the set still holds, which are bitmaps the caller knows and the pool does
     * not. The caller's set is empty afterwards.
     */
    public static void reportLeaks(HashSet knownBitmaps) {
        logStatus();
        synchronized (liveBitmaps) {
            Iterator liveIterator = liveBitmaps.iterator();

            while (liveIterator.hasNext()) {
                Bitmap live = (Bitmap) liveIterator.next();
                if (!knownBitmaps.remove(live)) {
                    Logger.warn("  w=" + live.getWidth() + ", h=" + live.getHeight() + ", conf=" + live.getConfig().name() + ",id=" + live);
                }
            }
        }

        if (knownBitmaps.size() != 0) {
            Logger.info("  -----------------");
            Iterator knownIterator = knownBitmaps.iterator();

            while (knownIterator.hasNext()) {
                Bitmap known = (Bitmap) knownIterator.next();
                Logger.warn("  w=" + known.getWidth() + ", h=" + known.getHeight() + ", conf=" + known.getConfig().name() + ",id=" + known);
            }

            knownBitmaps.clear();
        }

    }

    /**
     * During a notification the addition is queued and takes effect when the pass ends.
     */
    public static void addListener(LowMemoryListener listener) {
        synchronized (listeners) {
            if (!notifying) {
                listeners.add(listener);
            } else {
                pendingAdds.add(listener);
            }

        }
    }

    /**
     * A null source fails with NullPointerException on the first try, since only OutOfMemoryError
     * is caught.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        OutOfMemoryError ex = null;
        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
            try {
                // createBitmap returns an immutable source itself, so that one is copied instead.
                return registerBitmap(bitmap.isMutable() ? Bitmap.createBitmap(bitmap) : bitmap.copy(bitmap.getConfig(), false));
            } catch (OutOfMemoryError err) {
                ex = err;
                if (usedBytes > maxBytes) {
                    thresholdBytes = usedBytes;
                }
                releaseMemory(i);
            }
        }
        Logger.info(ex + ": w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + ", c=" + bitmap.getConfig());
        throw ex;
    }

    public static void logStatus() {
        Logger.info("GimBitmapMng: num=" + bitmapCount + ", size=" + usedBytes + ", max=" + thresholdBytes + ", func=" + listeners.size());
    }

    /**
     * Gives listeners the first chance to drop bitmaps, then runs finalization and
     * ViewerUtil.collectGarbage before the caller retries.
     */
    private static void releaseMemory(int level) {
        notifyLowMemory(level);
        System.runFinalization();
        ViewerUtil.collectGarbage();
    }

    public static void removeListener(LowMemoryListener listener) {
        synchronized (listeners) {
            if (!notifying) {
                listeners.remove(listener);
            } else {
                pendingRemovals.add(listener);
            }

        }
    }

    /**
     * Adds the bitmap's estimated size under the liveBitmaps monitor before the threshold check,
     * so the new bitmap counts toward it.
     */
    private static Bitmap registerBitmap(Bitmap bitmap) {
        synchronized (liveBitmaps) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Config config = bitmap.getConfig();
            int bytesPerPixel = config == Config.RGB_565 ? 2 : (config == Config.ARGB_4444 ? 2 : (config == Config.ARGB_8888 ? 4 : 1));
            usedBytes += (long) (bytesPerPixel * (width * height));
            liveBitmaps.add(bitmap);
            ++bitmapCount;
        }

        // Over the threshold: ask listeners to free memory until something is released.
        if (usedBytes > thresholdBytes) {
            // Example: with the threshold at 1000 and usage at 1200, a level-0 listener that
            // recycles a 400-byte bitmap brings usage to 800 and ends the loop. If nothing
            // changes, level 1 is tried, and the bitmap is returned either way.
            long previousBytes = usedBytes;

            for(int level = 0; level < 2; ++level) {
                notifyLowMemory(level);
                if (previousBytes != usedBytes) {
                    break;
                }
            }
        }

        return bitmap;
    }
}
