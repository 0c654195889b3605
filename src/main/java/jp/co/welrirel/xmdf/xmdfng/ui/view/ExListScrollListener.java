/*
 * Records the list's scroll state and, when focus management is on, keeps focus and selection in
 * line with scrolling. It then passes each callback on to the user's scroll listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.AbsListView;

class ExListScrollListener implements AbsListView.OnScrollListener {

    /**
     * A reference to the enclosing <code>ExListView</code>.
     */
    final ExListView listView;

    /**
     * ctor
     *
     * @param listView the enclodsing <code>ExListView</code> instance
     */
    ExListScrollListener(ExListView listView) {
        this.listView = listView;
    }

    /**
     * {@inheritDoc}
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (listView.userScrollListener != null) {
            listView.userScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before any handling, so the state is current even when focus management is off.
        listView.scrollState = scrollState;
        if (listView.focusManageEnabled) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // A touch scroll pulls focus into the list so that the idle step below can
                    // restore its selection.
                    if (listView.hasFocus() == false) {
                        listView.requestFocus();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (listView.noFocusItemSelectEnabled || listView.hasFocus())  {
                        // Nothing is done while a focus restore is already under way.
                        if (listView.focusRestoring == false) {
                            if (listView.hasFocus()) {
                                // Restore focus position asynchronously.
                                listView.handler.removeMessages(1);
                                // Pending restores are removed first, so several idle events in a
                                // row lead to one restore, run by ExListHandler.
                                listView.handler.sendEmptyMessage(1);
                            } else {
                                // Adjusts invalid seleted item position after scrolling.
                                listView.selectedPosition = listView.getFirstVisiblePosition();
                                // A null view is passed because no row view is looked up; the id
                                // comes from the adapter at the new position.
                                listView.dispatchItemSelected(
                                        listView,
                                        null,
                                        listView.getItemIdAtPosition(listView.selectedPosition));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        // The user listener runs after the internal handling and receives the state unchanged.
        if (listView.userScrollListener != null) {
            listView.userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
