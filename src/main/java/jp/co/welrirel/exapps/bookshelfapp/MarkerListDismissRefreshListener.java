/*
 * Dismiss listener that, however its dialog is closed, clears the activity's dialog-shown flag and
 * turns off the selected-row highlight, with no check of dialogPending.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログのDismiss用のリスナー.
 * <p>
 */
class MarkerListDismissRefreshListener implements DialogInterface.OnDismissListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListDismissRefreshListener(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * ダイアログクローズ処理.
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {

        activity.isDialogShown = false;
        activity.setSelectedHighlight(false);
    }
}
