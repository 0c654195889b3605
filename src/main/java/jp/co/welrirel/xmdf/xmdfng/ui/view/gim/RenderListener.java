/*
 * Callback for a render reset and for a new rendered width and height.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

public interface RenderListener {
    void onReset();

    void onSizeChanged(int width, int height);
}
