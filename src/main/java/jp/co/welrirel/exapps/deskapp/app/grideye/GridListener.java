package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;

/**
 * Callbacks for grid state, selection and page changes. Implementers must handle every method, as
 * none has a default.
 */
public interface GridListener {
    void onEnabledChanged(boolean enabled);

    void onIndexChanged(int newIndex);
    
    void onResume();
    
    void onReset();
    
    void onSelectionStateChanged(SelectionState selectionState);
    
    void onStateHolderChanged(StateHolder curStateHolder);
    
    void onPageAdded(PageInfo pageInfo);
    
    void onPageRemoved(PageInfo pageInfo);
    
    void onPageUpdated(PageInfo pageInfo);
    
    void onPageSelected(PageInfo pageInfo);
    
    void onPageOpened(PageInfo pageInfo);
    
    void onPageClosed(PageInfo pageInfo);
    
    void onPause();
    
    void onDestroy();
    
    void onClear();
}
