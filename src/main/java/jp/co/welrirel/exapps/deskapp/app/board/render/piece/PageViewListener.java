/*
 * Callback interface for the page view, with twenty-two methods and no defaults, so an implementer
 * must supply every one. It covers lifecycle events (start, stop, pause, resume, show, hide,
 * destroy, finish), page changes given by index, and item events that carry a PageInfo,
 * SelectionState or StateHolder.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;

/**
 * Events that ControlActions handles.
 */
public interface PageViewListener {

    void onReset();

    void onPageChanged(int position);

    void onItemAdded(SelectionState holder);

    void onItemMoved(StateHolder state);

    void onItemDisplayed(PageInfo info);

    void onClear();

    void onPageRemoved(int index);

    void onItemHidden(PageInfo info);

    void onRefresh();

    void onItemUpdated(PageInfo info);

    void onPageFocused(int index);

    void onStart();

    void onItemRemoved(PageInfo info);

    void onStop();

    void onItemSwapped(PageInfo info);

    void onPause();

    void onItemCleared(PageInfo info);

    void onResume();

    void onDestroy();

    void onShow();

    void onHide();

    void onFinish();
}
