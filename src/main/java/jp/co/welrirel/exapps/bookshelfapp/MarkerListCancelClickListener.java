package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * ダイアログのボタンリスナー.
 * <p>
 */
class MarkerListCancelClickListener
        implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListCancelClickListener(final MarkerListApp activity) {

        // Constructed like the other listeners; the click itself does nothing.
        this.activity = activity;
    }

    /**
     * ダイアログのボタンクリック時.
     *
     * @param dialog ダイアログ
     * @param which 動作
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
     //-- なにもしない
    }
}
