/*
 * Routes text-selection and mark events to the owning XMDFView: selection start shows the select
 * palette, cancel reopens the view, handle drags and selection end hide the menu or clear the
 * handles, and visibility changes toggle the palette and loupe. Removed marks are converted to
 * bookmark records and passed to the marker listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeListener;

class MarkCallbackImpl implements SelectionListener {

    final XMDFView view;

    MarkCallbackImpl(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public void onSelectStart() {
        if (view.selectPaletteListener != null) {
            view.selectPaletteListener.show2();
        }
    }

    @Override
    public void onMarkRemoved(XmdfMarkInfo xmdfMarkInfo) {
        if (view.markerEventListener == null) {
            return;
        }
        try {
            view.markerEventListener.removeMark(view.toBookmarkRecord(xmdfMarkInfo));
        } catch (SQLiteFullException e) {
            view.contentEventListener.onViewerException(new XmdfException2(79006, e));
        } catch (Exception e) {
            view.contentEventListener.onViewerException(e);
        }
    }

    @Override
    public void onSelectCancel() {
        view.onOpen();
    }

    @Override
    public void onHandleDragStart() {
        view.charSelectView.hideMenu();
    }

    @Override
    public void onHandleVisibleChanged(boolean visible) {
        LoupeListener loupeListener;
        // The loupe is toggled only when both listeners exist and connectLoupeManager returns a
        // loupe; otherwise the visibility change is dropped.
        if (view.contentEventListener != null && view.loupeListener != null && (loupeListener = view.contentEventListener.connectLoupeManager(view.loupeListener)) != null) {
            loupeListener.setEnabled(visible);
        }
    }

    @Override
    public void onSelectVisibleChanged(boolean visible) {
        view.setVisiblePalette(visible);
    }

    @Override
    public void onSelectEnd() {
        view.charSelectView.clearHandles();
    }
}
