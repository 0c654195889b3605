package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Boundsの変化を受け取るリスナ.<br>
 */
public interface BoundsChangeListener {

    /**
     * Boundsが変化した場合に呼び出される.<br>
     *
     */
    public void onBoundsChanged(int width, int height, int screenWidth, int screenHeight);

}
