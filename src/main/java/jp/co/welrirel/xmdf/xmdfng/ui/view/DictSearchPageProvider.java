/*
 * Supplies dictionary titles by index to the palette and records the requested index as the
 * selected dictionary.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ui.palet.ItemTextProvider;

/**
 * ItemTextProviderの実装.
 *
 *
 */
class DictSearchPageProvider implements ItemTextProvider {

    /**
     * DictSearchManager
     */
    final DictSearchManager searchManager;

    /**
     * ctor
     *
     * @param searchManager DictSearchManager
     */
    DictSearchPageProvider(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.xmdf.xmdfng.ui.palet.ItemTextProvider#getItemText(int)
     */
    public String getItemText(int id) {
        // Each lookup also sets selectedIndex and saves the title, so asking for an item selects
        // it; an id outside the entries array throws.
        searchManager.selectedIndex = id;
        String title = searchManager.dictionaryEntries[searchManager.selectedIndex].getTitle();
        searchManager.saveSelectedDictionary(title);
        return title;
    }

}
