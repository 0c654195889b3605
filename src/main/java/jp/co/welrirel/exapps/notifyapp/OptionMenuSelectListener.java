/*
 * Handles a choice from a row's option menu and is bound to the adapter position the menu was
 * opened for. Only index 0 acts. It clears the dialog-button flag, then sets the keep-highlight
 * flag so MenuVisibilityChangeListener leaves the row highlighted. It then shows the delete dialog
 * for that position and dismisses the menu. Any other index does nothing.
 */
package jp.co.welrirel.exapps.notifyapp;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * オプションメニュー選択イベント時に呼び出されるリスナ.
 * 
 * 
 */
class OptionMenuSelectListener implements ItemSelectListener {
    /**
     * APリストのクラス.
     */
    private final NotifyApp app;
    /**
     * 選択されているアイテムの位置.
     */
    private final int position;

    /**
     * インスタンス生成.
     * @param app  APリストのクラス.
     * @param position 選択されているアイテムの位置
     */
    OptionMenuSelectListener(final NotifyApp app, final int position) {
        this.app = app;
        this.position = position;
    }

    @Override
    public void onItemSelected(final int index) {
        LogUtil.trace("NotifyApp", "OnMenuItemSelectedListener ---"
                + "--> onSelected");
        // 選択位置に対応した処理を実行する.
        switch (index) {
            case 0: // 登録APリストアイテム削除.
                // ダイアログのボタン押下フラグを解除
                app.mDialogButtonClickFlag = false;
                // ダイアログ表示時にハイライト処理を継続するためのフラグ
                app.mContinueHighlightItem = true;
                app.showDeleteDialog(position);
                app.mOptionMenu.dismiss();
                break;
            default:
                break;
        }
    }
}
