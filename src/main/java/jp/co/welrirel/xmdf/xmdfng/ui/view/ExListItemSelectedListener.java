package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Filters selection events and can step over disabled items.
 */
class ExListItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * A reference to the enclosing <code>ExListView</code>.
     */
    final ExListView listView;

    /**
     * Constructs an <code>OnItemSelectedListener</code> that delegates
     * to a user-specified <code>OnItemSelectedListener</code>.
     *
     * @param listView the enclodsing <code>ExListView</code> instance
     */
    ExListItemSelectedListener(ExListView listView) {
        this.listView = listView;
    }

    /**
     * {@inheritDoc}
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Only a null view with a non-negative position is ignored.
        if (view != null || position < 0) {
            // Disabled items are skipped by simulating a DPAD_DOWN press and release. A run of
            // consecutive disabled items is skipped one per event.
            if (listView.skipDisabledItems && view != null && (view.isEnabled() == false)) {
                // Skips a disabled item by sending a DPAD_DOWN key press.
                KeyEvent downEvent = new KeyEvent(
                        KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DPAD_DOWN);
                listView.onKeyDown(downEvent.getKeyCode(), downEvent);
                KeyEvent upEvent = new KeyEvent(
                        KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DPAD_DOWN);
                listView.onKeyUp(upEvent.getKeyCode(), upEvent);
            } else {
                // A negative position with a null view still reaches this point and is recorded as
                // the selection.
                listView.selectedPosition = position;
                listView.dispatchItemSelected(parent, view, id);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onNothingSelected(AdapterView parent) {
        if (listView.userItemSelectedListener != null) {
            listView.userItemSelectedListener.onNothingSelected(parent);
        }
    }
}
