/*
 * Acts on the option menu choice for the selected row: item 0 opens the delete dialog, and any
 * other item drops the selection by setting selectedID to -1.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * オプションメニューのアイテムを選択したイベントを受信するリスナークラスです。
 */
class MenuItemSelectedListener implements ItemSelectListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    MenuItemSelectedListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

	/**
     * アイテムが選択された場合に呼び出されます。
     * 
     * @param item 選択されたアイテムID
     */
    @Override
    public void onItemSelected(final int item) {
        LogUtil.trace("DownloadManagerBookApp", "OnMenuItemSelectedListener -----> onSelected");
        // Clearing mIsShortcutMenuShow first keeps BookAppMessageHandler from dismissing this menu
        // again.
        app.mIsShortcutMenuShow = false;
        switch (item) {
        case 0:
            // mContinueHighlightItem makes MenuVisibleChangedListener.onMenuOpened leave the row's
            // background alone, and the two delete flags are cleared so the dialog's listeners
            // start fresh; the dialog is shown before the menu is dismissed.
            app.mContinueHighlightItem = true;
            app.mDialogButtonClickFlag = false;
            app.mIsDoingDelete = false;
            app.showDialog(DownloadManagerBookApp.DELETE_DIALOG_ID);
            app.mOptionMenu.dismiss();
            break;
        default:
            app.selectedID = -1;
            break;
        }
    }
}
