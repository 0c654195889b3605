/*
 * Handles the date-setting dialog. The positive button opens the system date and time settings
 * screen, and every button clears the activity's displayed state and finishes the activity.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 日付変更が選択されたときの処理
 */
class DateSettingsClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    DateSettingsClickListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearDisplayed();
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Intent it = new Intent(Settings.ACTION_DATE_SETTINGS);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(it);
            activity.finish();

        } else {
            activity.finish();
        }
    }
}
