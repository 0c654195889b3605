package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログのボタンクリックリスナー.
 * <p>
 */
class MarkerListNeutralClickListener implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListNeutralClickListener(final MarkerListApp activity) {

        // Keeps the activity only for a uniform constructor; the click handler uses nothing.
        this.activity = activity;
    }

    /**
     * ダイアログのボタンをクリックした時.
     *
     * @param dialog ダイアログ
     * @param which 動作
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //-- なにもしない
    }
}
