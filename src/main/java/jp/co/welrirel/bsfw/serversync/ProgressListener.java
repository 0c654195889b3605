/*
 * Callback that receives done, remaining and total counts in one call.
 */
package jp.co.welrirel.bsfw.serversync;

public interface ProgressListener {
    public void onProgress(int done, int remaining, int total);
}
