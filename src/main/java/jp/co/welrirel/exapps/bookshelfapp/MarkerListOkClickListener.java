package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * 何もしないOKボタンのリスナー.
 * <p>
 */
class MarkerListOkClickListener
        implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListOkClickListener(final MarkerListApp activity) {

        // Keeps the activity only for a uniform constructor; the click handler uses nothing.
        this.activity = activity;
    }

    /**
     * ダイアログのOKボタンを押した時.
     *
     * @param dialog ダイアログ
     * @param which 動作
     */
    @Override
    public void onClick(final android.content.DialogInterface dialog,
            final int which) {

        //-- なにもしない
    }
}
