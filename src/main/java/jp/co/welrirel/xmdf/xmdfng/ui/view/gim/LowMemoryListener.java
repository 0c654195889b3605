package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * Listener notified when bitmap allocation runs short of memory.
 */
public interface LowMemoryListener {
    /**
     * Called when bitmap memory needs to be released.
     * @param severity number of the release attempt
     */
    void onLowMemory(int severity);
}
