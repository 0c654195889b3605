package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Handler;
import android.os.Message;

/**
 * マーカー一覧のHandler.
 * <p>
 */
class MarkerListRefreshHandler extends Handler {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListRefreshHandler(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * HandlerMessage.
     *
     * @param msg メッセージ
     */
    @Override
    public void handleMessage(final Message msg) {

        // Every message refreshes the list; message contents are ignored.
        activity.showScrollbar();
    }
}
