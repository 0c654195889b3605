/*
 * A callback for a view's position changes, its state changes, which may throw IOException, and
 * its visibility changes.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import java.io.IOException;

public interface ViewStateCallback {
    void onPositionChanged(final int p0);

    void onStateChanged() throws IOException;

    void onVisibleChanged(final boolean p0);
}
