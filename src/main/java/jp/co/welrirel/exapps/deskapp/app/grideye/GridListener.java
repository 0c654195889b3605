/*
 * Callback contract for grid events. It covers enabled and index changes, resume, pause, destroy,
 * reset and clear, item and category selection, and per-page notifications that carry a PageInfo
 * for change, reorder, insert, delete, move-out and activation. The shown code holds no
 * implementation and defines no call order.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;

public interface GridListener {
    void onEnabledChanged(boolean enabled);

    void onIndexChanged(int newIndex);
    
    void onResume();
    
    void onReset();
    
    void onItemSelected(SelectionState selectionState);
    
    void onCategorySelected(StateHolder curStateHolder);
    
    void notifyItemChanged(PageInfo pageInfo);
    
    void notifyItemReordered(PageInfo pageInfo);
    
    void notifyItemInserted(PageInfo pageInfo);
    
    void notifyItemDeleted(PageInfo pageInfo);
    
    void notifyItemMovedOut(PageInfo pageInfo);
    
    void onItemActivated(PageInfo pageInfo);
    
    void onPause();
    
    void onDestroy();
    
    void onClear();
}
