/*
 * Dismiss listener for the marker list confirmation dialog: unless the OK path has already set
 * dialogPending, closing the dialog clears the activity's dialog-shown flag and turns off the
 * selection highlight. When dialogPending is set, both stay as the confirm click handler left
 * them.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * 確認ダイアログのDismiss用のリスナー.
 * <p>
 */
class MarkerListConditionalDismissListener implements DialogInterface.OnDismissListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListConditionalDismissListener(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * ダイアログクローズ処理.
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {

        //-- OKボタンでフラグを解除している場合はフラグを変更しない
        if (!activity.dialogPending) {

            activity.isDialogShown = false;
            activity.setSelectedHighlight(false);
        }
    }
}
