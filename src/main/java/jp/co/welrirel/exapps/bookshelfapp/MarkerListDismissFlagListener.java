package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログ表示中フラグを解除するダイアログ用のリスナー.
 * <p>
 */
class MarkerListDismissFlagListener implements DialogInterface.OnDismissListener {
    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListDismissFlagListener(final MarkerListApp activity) {

        // Unlike the reset listeners, this one leaves the call state as it is.
        this.activity = activity;
    }

    /**
     * ダイアログクローズ処理 isDialogShownのフラグ解除のみ.
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {

        // 表示中フラグのみ解除
        activity.isDialogShown = false;
    }
}
