/*
 * Forwards the button bar's return click to the activity's back(), which starts the desk activity;
 * the bundle argument is ignored.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.os.Bundle;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

/**
 * 戻るボタン押下時処理
 */
class ReturnButtonListener implements OnReturnClickListener {
    final BookSettingActivity activity;
    ReturnButtonListener(BookSettingActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onReturnClick(Bundle bundle) {
        activity.back();
    }
}
