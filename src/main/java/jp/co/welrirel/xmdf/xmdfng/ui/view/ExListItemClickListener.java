/*
 * Routes item clicks on ExListView and ignores them while key events are disabled. In two-touch
 * mode, the first tap only selects an item, and a second tap on the same item while the list has
 * focus reaches the user's click listener. Otherwise clicks go straight to that listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.widget.AdapterView;

class ExListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * A reference to the enclosing <code>ExListView</code>.
     */
    final ExListView listView;

    /**
     * Constructs an <code>OnItemClickListener</code> that delegates
     * to a user-specified <code>OnItemClickListener</code>.
     *
     * @param listView the enclodsing <code>ExListView</code> instance
     */
    ExListItemClickListener(ExListView listView) {
        this.listView = listView;
    }

    /**
     * {@inheritDoc}
     */
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        if (listView.keyEventsEnabled) {
            // The previous selection is saved before it is overwritten so a repeat tap can be
            // detected; e.g. tapping 3 and then 3 again calls the user listener, but 3 and then 5
            // only selects 5.
            listView.lastSelectedFromFocus = listView.selectedPosition;
            listView.selectedPosition = position;
            if (listView.twoTouchMode) {
                if (listView.hasFocus() && listView.lastSelectedFromFocus == position
                        && listView.userItemClickListener != null) {
                    listView.userItemClickListener.onItemClick(parent, view, position, id);
                } else {
                    listView.dispatchItemSelected(parent, view, id);
                }
                if (listView.focusManageEnabled) {
                    listView.initListeners();
                    listView.loadPendingCheckField();
                    if (listView.focusSelectEnabled == false) {
                        listView.restoreFocusSelection();
                    }
                }
            } else if (listView.userItemClickListener != null) {
                listView.userItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }
}
