/*
 * Turns gestures on the search results into actions. A confirmed single tap, a double tap or a
 * long press made with at most one finger selects the list's focused position. A scroll moves
 * focus to the owner view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SearchResultGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SearchResultView owner;

    SearchResultGestureListener(SearchResultView view) {
        super();
        this.owner = view;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        owner.selectItem(owner.resultList.getFocusSelectedPosition());
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // counter is the pointer count that SearchResultTouchListener stored for the latest touch
        // event. A long press fires after a delay, so if a second finger has landed by then,
        // nothing is selected.
        if (owner.counter <= 1) {
            owner.selectItem(owner.resultList.getFocusSelectedPosition());
        }
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        owner.requestFocus();
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Using the confirmed single tap keeps the first tap of a double tap from also selecting.
        owner.selectItem(owner.resultList.getFocusSelectedPosition());
        return true;
    }

}
