/*
 * Receives selection events from TouchSelectController: the start of a handle drag, selection
 * start, end and cancel, changes in selection and handle visibility, and marks removed at a touch
 * point.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

public interface SelectionListener {
    void onHandleDragStart();
    void onSelectStart();
    void onSelectEnd();
    void onSelectCancel();
    void onSelectVisibleChanged(final boolean visible);
    void onMarkRemoved(final XmdfMarkInfo mark);
    void onHandleVisibleChanged(boolean visible);
}
