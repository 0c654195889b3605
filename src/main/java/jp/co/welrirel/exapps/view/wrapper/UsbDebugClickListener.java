/*
 * Handles the USB-debugging dialog. The positive button opens the developer settings screen and
 * leaves this activity running. Any other button clears the displayed state and finishes the
 * activity.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

/**
 * USBデバッグを許可する設定にするようダイアログが選択されたときのリスナ
 */
class UsbDebugClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    UsbDebugClickListener(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                // On Honeycomb or later, the settings activity is first addressed by explicit
                // class name, with the settings action as a fallback; earlier versions use the
                // action directly.
                if (DeviceCompat.isHoneycombOrLater()) {
                    LogUtil.trace(ViewWrapperActivity.TAG, "USBDebug dialog push OK");
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.setClassName("com.android.settings",
                    "com.android.settings.DevelopmentSettings");
                    try {
                        activity.startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        it = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(it);
                    }

                } else {
                    // USBデバッグの有効/無効を選択するAndroid標準の設定画面を起動。
                    Intent it = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    activity.startActivity(it);
                }
                break;

            default:
                LogUtil.trace(ViewWrapperActivity.TAG, "USBDebug dialog push Cancel");
                activity.clearDisplayed();
                activity.finish();
                break;
        }
    }
}
