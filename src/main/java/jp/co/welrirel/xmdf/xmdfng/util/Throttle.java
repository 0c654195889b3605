/*
 * A rate limiter whose tryAcquire answers true at most once per interval of milliseconds.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class Throttle {

    private int intervalMillis = 0;
    private long lastTriggerTime = 0L;

    public Throttle(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // The gap must exceed intervalMillis: with 500, a success at 1000 refuses 1500 and accepts
        // 1501, and refused calls do not move the window.
        if (now - lastTriggerTime <= intervalMillis) {
            return false;
        }
        lastTriggerTime = now;
        return true;
    }
}
