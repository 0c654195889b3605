package jp.co.welrirel.uiparts.optionmenu;

/**
 * Option item selection callback.
 */
public interface ItemSelectListener {
    /**
     * Called when an option item is selected.
     * @param itemId ID of the selected item
     */
    void onItemSelected(int itemId);
}
