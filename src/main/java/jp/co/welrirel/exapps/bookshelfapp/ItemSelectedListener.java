/*
 * While isBusyFlag is false, a non-null selected view has its position written into the current
 * tab's state, and the view is kept in app.selectedView.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.util.log.LogUtil;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final MarkerListApp app;

    ItemSelectedListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (!app.isBusyFlag && view != null) {
            LogUtil.trace("MarkerListApp", "onItemSelected");
            app.tabManager.getTabState(app.tabManager.getCurrentTabId()).position = position;
            ShelfItemHolder holder = (ShelfItemHolder) view.getTag();
            // The position is already stored when the holder or its tag turns out to be null; only
            // selectedView is left unchanged in that case.
            if (holder == null || holder.tag == null) {
                return;
            }
            app.selectedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
