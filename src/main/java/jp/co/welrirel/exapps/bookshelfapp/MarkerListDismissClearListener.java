package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログのDismiss用イベントリスナ－.
 * <p>
 */
class MarkerListDismissClearListener implements DialogInterface.OnDismissListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListDismissClearListener(final MarkerListApp activity) {

        // Only the dialog flag is cleared on dismiss; the call state is left as it is.
        this.activity = activity;
    }

    /**
     * ダイアログのdismiss.
     * isDialogShownを変更します。
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        //--　ダイアログのクリア処理.
        activity.isDialogShown = false;
    }
}
