package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Callback interface that can be assigned when operating buttons.
 * 
 * @hide
 */
public interface ActionCallback {

    /**
     * Common callback that is invoked.
     */
    void onAction();

}
