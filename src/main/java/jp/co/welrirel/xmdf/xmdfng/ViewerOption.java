package jp.co.welrirel.xmdf.xmdfng;

/**
 * Options of the HTML viewer settings.
 */
public enum ViewerOption {
    /**
     * The settings check in createPageView reads only viewport.
     */
    viewport,
    rotation,
    zoom,
    touch_event,
    gesture_event,
    turn_page,
    reload_on_rotate,
    omf
}
