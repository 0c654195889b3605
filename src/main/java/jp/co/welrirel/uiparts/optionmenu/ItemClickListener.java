/*
 * Passes a click on an option menu item to the selection callback with the item's id. Clicks are
 * skipped when there is no callback, when the item is disabled, or while the owning menu holds its
 * touch lock.
 */
package jp.co.welrirel.uiparts.optionmenu;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final OptionMenuItem item;
    final ItemSelectListener callback;

    ItemClickListener(OptionMenuItem item, ItemSelectListener callback){
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Do not process clicks while another item is being processed
        if (callback != null && item.enabled && (item.menu == null || !item.menu.isTouchLocked())) {
            // The lock is set before the callback and cleared after it returns, so any click
            // delivered while the callback runs fails the check above.
            if (item.menu != null) {
                item.menu.setTouchLocked(true);
            }
            callback.onItemSelected(item.id);
            if (item.menu != null) {
                item.menu.setTouchLocked(false);
            }
        }
    }
}
