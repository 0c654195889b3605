package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * アラートダイアログのリスナー.
 * <p>
 */
class MarkerListDismissClickListener
        implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListDismissClickListener(final MarkerListApp activity) {

        // Keeps the activity only for a uniform constructor; the click handler uses nothing.
        this.activity = activity;
    }
    /**
     * アラートダイアログのボタンクリック時.
     *
     * @param dialog ダイアログ
     * @param which 動作
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //-- 何もしない
    }
}
