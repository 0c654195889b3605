package jp.co.welrirel.exapps.bookshelfapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * マーカー一覧の更新のBroadcastを受け取るReceiver.
 * <p>
 */
class MarkerListReceiver extends BroadcastReceiver {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListReceiver(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * 実装対象のメソッド.
     *
     * @param context コンテキスト
     * @param intent インテント
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any received broadcast refreshes the list whatever its action.
        activity.showScrollbar();
    }
}
