package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Defines the list of view modes.
 */
public enum HtmlViewMode {
    /**
     * View mode is the normal mode.
     */
    HTML_VIEW_NOMAL,
    /**
     * View mode is the expand mode.
     */
    HTML_VIEW_EXPAND
}
