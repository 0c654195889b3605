/*
 * Static placeholders with empty bodies: the lifecycle calls do nothing, and the checks return
 * fixed values, true for isEnabledStub and isVisibleStub and false for isDisabledStub.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;

public class ViewStubs {

    public static void init() {}

    public static void init(Context ctx) {}

    public static void release() {}

    public static void release(Context ctx) {}

    public static void reset() {}

    public static boolean isEnabledStub() {
        return true;
    }

    public static boolean isVisibleStub() {
        return true;
    }

    public static void pause() {}

    public static void resume() {}

    public static void stop() {}

    public static void clear() {}

    public static boolean isDisabledStub() {
        return false;
    }

    /**
     * The aliases forward to empty methods: register to init, unregister to release, hideStub to
     * pause, acquire to resume, and releaseAll to clear.
     */
    public static void register(Context ctx) {
        init(ctx);
    }

    public static void unregister() {
        release();
    }

    public static void hideStub() {
        pause();
    }

    public static void acquire() {
        resume();
    }

    public static void releaseAll() {
        clear();
    }
}
