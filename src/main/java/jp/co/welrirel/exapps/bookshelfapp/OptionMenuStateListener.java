/*
 * Keeps row selection and the activity's menu flag in step with the option menu: opening clears
 * mIsMenuShow and deselects rows, while closing sets it, hides the soft keyboard when
 * mSoftKeyBoardState is 1, and selects rows again.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;

/**
 * オプションメニュー状態遷移リスナー.
 */
class OptionMenuStateListener implements MenuVisibilityListener {
   final BookShelfApp activity;

   OptionMenuStateListener(BookShelfApp activity) {
       this.activity = activity;
   }

   /* オプションメニューが開いた際のイベント.
    * リスト項目の活性化解除
    * @see jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener#onMenuOpened()
    */
   @Override
   public void onMenuOpened() {
       activity.mIsMenuShow = false;
       activity.setListItemSelected(false);
   }

   /* オプションメニューが閉じた際のイベント.
    * ソフトキーボード表示中なら非表示
    * リスト項目の活性化
    * @see jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener#onMenuClosed()
    */
   @Override
   public void onMenuClosed() {
    activity.mIsMenuShow = true;
    // The keyboard is hidden through the search field's window token, and the flag value 0 passes
    // no hide options.
    if (activity.mSoftKeyBoardState == 1) {
        activity.mImm.hideSoftInputFromWindow(
        		activity.mSearchText.getWindowToken(), 0);
    }
    activity.setListItemSelected(true);
   }
}
