package jp.co.welrirel.uiparts.optionmenu;

/**
 * Callback for page change events in the option menu.
 */
public interface PageChangeListener {
    /**
     * Called when a page is selected.
     * Used to update the page arrows.
     * @param page index of the selected page
     */
    void onPageSelected(int page);

    /**
     * Called when the page index changes.
     * Used to update the page indicator.
     * @param newIndex page index after the change
     */
    void onPageIndexChanged(int newIndex);

}
