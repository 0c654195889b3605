/*
 * Receives HDMI state broadcasts for the wrapper activity. A state extra of 1 opens the HDMI
 * dialog and sets appType to -1; any other value, including a missing extra (read as 0), is
 * ignored.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.util.log.LogUtil;

/**
 * HDMI変更通知受信クラス
 */
class StateChangeReceiver extends BroadcastReceiver {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    StateChangeReceiver(ViewWrapperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int state = intent.getIntExtra("state", 0);
            
            // stateが1のときHDMIダイアログを表示する
            if (state == 1) {
                activity.launchHdmiDialog();
                activity.appType = -1;
            }
            
        } catch (Exception e) {
            LogUtil.error(ViewWrapperActivity.TAG + e.toString(), "その他エラー");
            activity.onViewerException(e);
        }
    }
}
