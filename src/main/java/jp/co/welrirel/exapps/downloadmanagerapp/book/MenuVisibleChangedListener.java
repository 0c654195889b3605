/*
 * Switches the selected row's background as the option menu changes visibility, using
 * app.mSelectedItem, which the menu and delete dialog listeners also use.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * オプションメニューの表示／非表示の切り替えを受信するリスナークラスです。
 */
class MenuVisibleChangedListener implements MenuVisibilityListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    MenuVisibleChangedListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}
	    /**
     * メニューが非表示の場合に呼び出されます。
     */
    @Override
    public void onMenuOpened() {
         LogUtil.trace("DownloadManagerBookApp", "OnMenuVisiableChangedListener -----> onMenuHide");
         // Unless MenuItemSelectedListener has set mContinueHighlightItem for a pending delete,
         // the row gets drawable330, the selection is dropped and the adapter is refreshed; with
         // no selected row nothing happens.
         if (app.mSelectedItem != null) {
             if (!app.mContinueHighlightItem) {
                 app.mSelectedItem.setBackgroundResource(DrawableIds.drawable330);
                 app.mSelectedItem = null;
                 if (app.listAdapter != null) {
                     app.listAdapter.refreshList();
                     LogUtil.trace("DownloadManagerBookApp",
                             "*****EfficientAdapter.refresh()*****");
                 }
             }
         }
     }

    /**
     * メニューが表示された場合に呼び出されます。
     */
    @Override
    public void onMenuClosed() {
        LogUtil.trace("DownloadManagerBookApp", "OnMenuVisiableChangedListener -----> onMenuShow");
        // Only the background changes here; mSelectedItem stays set, so a later onMenuOpened can
        // still reset it.
        if (app.mSelectedItem != null) {
            app.mSelectedItem.setBackgroundResource(DrawableIds.drawable204);
        }
    }
}
