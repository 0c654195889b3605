package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * 何もしないダイアログボタンリスナー.
 * <p>
 */
class BookShelfNoopClickListener
        implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final BookShelfApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity BookShelfApp
     */
    BookShelfNoopClickListener(final BookShelfApp activity) {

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
        //-- なにもしない.
    }
}
