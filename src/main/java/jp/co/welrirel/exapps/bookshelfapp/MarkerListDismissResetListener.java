/*
 * On every dismiss of its dialog, clears the activity's dialog-shown flag and removes the
 * selection highlight, without looking at dialogPending or at how the dialog was closed.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログのDismiss用のリスナー.
 * <p>
 */
class MarkerListDismissResetListener implements DialogInterface.OnDismissListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListDismissResetListener(final MarkerListApp activity) {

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
