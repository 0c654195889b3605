/*
 * Keeps the selected row's background in step with the option menu. When the menu reports opened,
 * the selected item's highlight is released and the selection cleared, unless the app asked to
 * keep the highlight. When it reports closed, any item still selected gets the normal item
 * background again. The keep-highlight flag is set by OptionMenuSelectListener just before the
 * delete dialog is shown.
 */
package jp.co.welrirel.exapps.notifyapp;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * オプションメニューの表示属性の変化にあわせて呼び出されるリスナ.
 * 
 * 
 */
class MenuVisibilityChangeListener implements MenuVisibilityListener {
    /**
     * APリストのクラス.
     */
    private final NotifyApp app;

    /**
     * インスタンス生成.
     * @param app  APリストのクラス.
     */
    MenuVisibilityChangeListener(final NotifyApp app) {
        this.app = app;
    }

    @Override
    public void onMenuOpened() {
        LogUtil.trace("NotifyApp", "OnMenuVisiableChangedListener ---"
                + "--> onMenuHide");
        // Skipped when mContinueHighlightItem is set, so the row chosen for deletion keeps its
        // highlight and stays selected.
        if (app.mSelectedItem != null && !app.mContinueHighlightItem) {
            // 選択中アイテムの背景を戻す
            app.mSelectedItem.setBackgroundResource(
                    DrawableIds.lst_notify_btn_item_release);
            // 選択状態は解除し、再描画を行う
            app.mSelectedItem = null;

            // The adapter may not exist yet; refresh makes the list rebind its rows so the cleared
            // selection shows.
            if (app.mListAdapter != null) {
                app.mListAdapter.refresh();
                String tag = "NotifyApp";
                LogUtil.trace(tag, "*****EfficientAdapter.refreshD"
                        + "ata()*****");
            }
        }
    }

    @Override
    public void onMenuClosed() {
        LogUtil.trace("NotifyApp", "OnMenuVisiableChangedListener ---"
                + "--> onMenuShow");
        // Does nothing when onMenuOpened has already cleared the selection, so only a kept
        // selection gets its background back.
        if (app.mSelectedItem != null) {
            // 選択中アイテムの背景を設定する
            app.mSelectedItem.setBackgroundResource(DrawableIds.lst_notify_btn_item);
        }
    }
}
