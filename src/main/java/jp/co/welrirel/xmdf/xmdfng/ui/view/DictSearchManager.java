/*
 * Builds the dictionary palette and the list behind it: installed dictionary contents are found
 * through ContentManager, filtered through a temporary SearchListView, and arranged as quick
 * search, all dictionaries, then each dictionary. Titles and entries are built once and cached in
 * fields. The user's choice is kept in SharedPreferences and turned back into selectedIndex when
 * the list is built. The constructors create helper listeners that receive this manager.
 * applyConfiguration restores the palette after a configuration change and discards any search
 * result view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfDictBase;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.DictionaryPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.ItemTextProvider;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/* Builds the dictionary palette, its list of dictionaries and keeps the
    selected dictionary in the preferences.*/

public class DictSearchManager extends LinearLayout 
implements SubFunctionView {
    
    /** Mode to search all dictionaries */
    public static final int MODE_ALL = 0;
    /** Mode to search a selected dictionary */
    public static final int MODE_SELECT = 1;

    /** Internal code for the quick search dictionary */
    private static final String QUICK_SEARCH_BOX = "QuickSearchBox"; //$NON-NLS-1$
    /** Internal code for all dictionaries */
    private static final String ALL_DICTIONARY = "AllDictionary"; //$NON-NLS-1$
    /** Preference key of the selected dictionary */
    private static final String SELECT_DICTIONARY = "SelectDictionary"; //$NON-NLS-1$
    /**
     * Private mode, so only this application can read the preferences file.
     */
    private static final int PREFS_MODE = Context.MODE_PRIVATE;

    DictionaryPalet palet;
    SearchResultView searchResultView;

    /**
     * External listener that receives wrapped exceptions; when it is null, handleException throws
     * instead.
     */
    PaletteListener paletEventListener = null;
    private CharSelectHost dictionaryModeListener = null;
    /**
     * One static params instance shared by every manager.
     */
    static LayoutParams matchParentParams
        = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    ContentEventListener contentEventListener = null;

    /**
     * A cache of the currently available dictionary list
     */
    DictionaryItem[] dictionaryEntries = null;
    /**
     * The index of the dictionary selected by the user within dictionaryEntries
     */
    int selectedIndex = 0;
     /**Cached dictionary titles*/
    private String[] cachedTitles = null;
    /**Shared Reference Resources*/
    RegistryHandle sharedResources;
    private ItemTextProvider listItemClickListener;

    private SearchResultListener dictionaryListener;

    private SharedPreferences preferences = null;
    OnXmdfExceptionListener exceptionListener;
    OnOutOfMemoryErrorListener outOfMemoryListener;
    OnClickListener clickListener;
    public PaletteListener paletEventHandler;

    public DictSearchManager(Context context) {
        super(context);
        
        // Each helper receives this manager; initState runs afterwards and must precede any use of
        // preferences or sharedResources.
        listItemClickListener = new DictSearchPageProvider(this);
        dictionaryListener = new DictSearchResultListener(this);
        exceptionListener = new XmdfExceptionForwarder(this);
        outOfMemoryListener = new OutOfMemoryForwarder(this);
        clickListener = new DictSearchClickListener(this);
        paletEventHandler = new DictSearchPaletDelegate(this);

        initState();
    }

    public DictSearchManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        listItemClickListener = new DictSearchPageProvider(this);
        dictionaryListener = new DictSearchResultListener(this);
        exceptionListener = new XmdfExceptionForwarder(this);
        outOfMemoryListener = new OutOfMemoryForwarder(this);
        clickListener = new DictSearchClickListener(this);
        paletEventHandler = new DictSearchPaletDelegate(this);
        
        initState();
    }

  
    /**
     * Keeps only the dictionaries whose search-all flag is set.
     */
    private ArrayList filterDictionaries(SearchListView searchListView, ContentInfo2[] xmdfDictionaryList) {
        // Returns an empty list when either argument is null; otherwise keeps, in original order,
        // the ContentInfo2 items whose decoded URI has the search-all flag set.
        ArrayList validDictionaries = new ArrayList();
        if (searchListView != null && xmdfDictionaryList != null) {
            for (int i = 0; i < xmdfDictionaryList.length; i++) {
                final String currentDictId = xmdfDictionaryList[i].getContentId();
                boolean isDictionarySearchable = XmdfDictBase.getSearchAllFlag(searchListView,
                    ContentManager.getContentByName(getContext(), currentDictId).getDecodedUri());
                if (isDictionarySearchable) {
                    validDictionaries.add(xmdfDictionaryList[i]);
                }
            }
        }
        return validDictionaries;
    }

    /**
     * Dispatches an exception. If a listener is attached, the exception is wrapped
     * and passed to it. In the absence of a listener,
     * a RuntimeException is thrown with the exception causing it as its base cause.
     *
     * @param ex the exception to wrap
     */
    void handleException(Exception ex) {
        if (paletEventListener == null) {
            // The cause and the original stack trace are copied so the thrown wrapper points at
            // where ex was raised.
            RuntimeException wrapper = new RuntimeException();
            wrapper.initCause(ex);
            wrapper.setStackTrace(ex.getStackTrace());

            throw wrapper;
        } else {
            // Wrapped with error code 0.
            paletEventListener.onPaletException(
                    new XmdfException2(0,
                    ex));
        }
    }

    /**
     * Saves the selected dictionary.
     *
     * @param dictionaryCode the selected dictionary's code
     *
     */
    void saveSelectedDictionary(String dictionaryCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECT_DICTIONARY, dictionaryCode);
        // commit writes synchronously, so the choice is on disk before this returns.
        editor.commit();
    }

    private void initState() {
        // The handle is released and set to null in release().
        sharedResources = ObjectRegistry.createHandle();
        preferences = getContext().getSharedPreferences(
            "PaletteCofig", PREFS_MODE);
    }

    /**
     * Creates and sets up the palet.
     */
    private void createPalet() {
        // Each call creates a new palette; buildDictionaryTitles runs before setListItem because
        // it sets selectedIndex.
        palet = new DictionaryPalet(getContext());
        palet.setOnListItemClickListener(listItemClickListener);
        palet.setListItem(buildDictionaryTitles(), selectedIndex);
        palet.setPaletEventListener(paletEventHandler);
        palet.setDictionaryModeViewListener(dictionaryModeListener);
    }

    /**
     * Retrieves the available dictionary list, generates their
     * titles and sets the initially selected one based on
     * preferences.
     */
    final String[] buildDictionaryTitles() {
        String quickSearchTitle;
        String allDictionaryTitle;

        String[] dictionaryTitles = null;
        String[] searchCodes;
        String[] searchTitles;

        ArrayList validDictionaries;
        SearchListView searchListView = null;
        if (cachedTitles == null) {
            // Assumes a non-null array, since its length is read directly.
            ContentInfo2[] xmdfDictionaryList = ContentManager.getContentsByTitle(
                getContext(), "application/x-sharp-xmdf-dict");
            final String selected = loadSelectedDictionary();
            if (xmdfDictionaryList.length > 0) {
                try {
                    // The engine is initialised only for the filtering step; the finally block
                    // closes the SearchListView and destroys the engine even if filtering throws.
                    XmdfAppManager.initializeAll(XMDFView.MEMORY_LIMIT,
                        DeviceCompat.getModelGroupIndex(getContext()));
                    searchListView = new SearchListView();
                    validDictionaries = filterDictionaries(searchListView, xmdfDictionaryList);
                    searchCodes = new String[validDictionaries.size()];
                    searchTitles = new String[validDictionaries.size()];
                    if (validDictionaries.size() <= 0) {
                        cachedTitles = new String[1];
                        dictionaryEntries = new DictionaryItem[1];
                    } else {
                        cachedTitles = new String[validDictionaries.size() + 2];
                        dictionaryEntries = new DictionaryItem[validDictionaries.size() + 2];
                        for (int i = 0; i < validDictionaries.size(); i++) {
                            final ContentInfo2 xmdfDictionary =
                                (ContentInfo2)validDictionaries.get(i);
                            final String currentDictId = xmdfDictionary.getContentId();
                            final String currentDictUri =
                                ContentManager.getContentByName(getContext(), currentDictId).getDecodedUri();
                            final String currentDictTitle = xmdfDictionary.getTitle();

                            // A dictionary with a null title leaves null slots at i + 2 and in
                            // searchCodes and searchTitles.
                            if (currentDictTitle != null) {
                                searchCodes[i] = currentDictUri;
                                searchTitles[i] = currentDictTitle;
                                dictionaryEntries[i + 2]
                                    = new DictionaryItem(currentDictId, new String[] {currentDictUri},
                                    new String[] {currentDictTitle}, currentDictTitle);
                                cachedTitles[i + 2] = currentDictTitle;
                                // previous selected dictionary
                                if (currentDictId != null && currentDictId.equals(selected)) {
                                    selectedIndex = i + 2;
                                }
                            }
                        }

                        // No saved id matched a dictionary: a null or other saved value selects
                        // all dictionaries (1), while the quick-search code leaves 0.
                        if (selectedIndex == 0) {
                            if (selected == null
                                || (selected != null && !selected.equals(QUICK_SEARCH_BOX))) {
                                selectedIndex = 1;
                            }
                        }
                        allDictionaryTitle = getResources().getString(
                            ResourceIds.ALL_DICTIONARY_LABEL);
                        dictionaryEntries[1] =
                            new DictionaryItem(ALL_DICTIONARY, searchCodes, searchTitles,
                                allDictionaryTitle);
                        cachedTitles[1] = allDictionaryTitle;
                    }
                } finally {
                    if (searchListView != null) {
                        searchListView.closeBooks();
                        searchListView.destroy();
                    }
                    XmdfAppManager.destroyAll();
                }
            } else {
                searchCodes = new String[0];
                searchTitles = new String[0];

                cachedTitles = new String[1];
                dictionaryEntries = new DictionaryItem[1];
            }

            quickSearchTitle =
                getResources().getString(ResourceIds.QUICK_SEARCH_LABEL);

            // The quick search entry shares the same code and title arrays as the all-dictionaries
            // entry.
            dictionaryEntries[0] = new DictionaryItem(QUICK_SEARCH_BOX,
                searchCodes, searchTitles, quickSearchTitle);

            cachedTitles[0] = quickSearchTitle;
        }
        dictionaryTitles = cachedTitles;
        return dictionaryTitles;
    }
    /**
     * Gets user preference about last selected dictionary
     * */
    private String loadSelectedDictionary() {
        // Returns null when nothing has been saved.
        return preferences.getString(SELECT_DICTIONARY, null);
    }


    public SearchResultListener getDictionaryListener() {
        return dictionaryListener;
    }

    /**
     * Restores the palette after a configuration change and removes the
     * search result view.
     */
    public void applyConfiguration(Configuration newConfig) {
        // With a palette, its search text, focus and selection are restored and it is shown again.
        if (palet != null) {
            palet.setTextSearchEditTextOnConfigurationChanged();
            palet.refocusAfterConfigChange();
            palet.setSelectionSearchEditTextOnConfigurationChanged();
            palet.applyConfiguration(newConfig);

            palet.showPalette();

            palet.setVisiblePalette(true);
        }
        if (palet == null && searchResultView != null) {
            // A search view without a palette ends character selection, which needs
            // paletEventListener to be set.
            paletEventListener.endAnyCharSelect();
        }
        if (searchResultView != null) {
            // A visible search view hands its query to the palette before being released, removed
            // and set to null.
            if (searchResultView.isShown()) {
                searchResultView.setSearchEditTextOnConfigurationChanged();
                if (palet != null) {
                    palet.setSelectText(searchResultView.getQuery());
                }
            }
            searchResultView.setVisibility(View.GONE);
            searchResultView.release();
            removeView(searchResultView);
            searchResultView = null;
        }
    }

    public DictionaryPalet getPalet() {
        // Builds a new palette on every call; only the titles come from the cache.
        createPalet();
        return palet;
    }

    /**
     * Test dict search title visible status.
     */
    public boolean isSearchShown() {
        return searchResultView != null && searchResultView.isShown();
    }

    public void release() {
        if (searchResultView != null) {
            searchResultView.release();
        }
        ObjectRegistry.releaseHandle(sharedResources);
        // The field is null afterwards.
        sharedResources = null;
    }

    @Override
    public void refresh() {
    }

    public void setContentEventListener(ContentEventListener xmdfEventListener) {
        contentEventListener = xmdfEventListener;
        // Stored for later use and forwarded at once to an existing search view.
        if (searchResultView != null) {
            searchResultView.setContentEventListener(contentEventListener);
        }
    }

    public void setDictionaryModeViewListener(CharSelectHost dictionaryModeSurface) {
        this.dictionaryModeListener = dictionaryModeSurface;
        // Forwarded only to a palette that already exists; createPalet uses the stored value for
        // later palettes.
        if (palet != null) {
            palet.setDictionaryModeViewListener(dictionaryModeListener);
        }
    }

    public void setPaletEventListener(PaletteListener paletEventListener) {
        this.paletEventListener = paletEventListener;
        if (palet != null) {
            // This replaces the palette's listener with the external one, whereas createPalet
            // gives the palette paletEventHandler.
            palet.setPaletEventListener(this.paletEventListener);
        }
    }
}
