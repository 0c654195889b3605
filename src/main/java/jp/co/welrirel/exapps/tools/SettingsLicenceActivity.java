/*
 * Shows the license text in a dialog as soon as the activity is created. The dialog cannot be
 * closed with the back key, only with its single button, which is handled by
 * SettingsLicenceCloseListener.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.os.Bundle;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.ResourceIds;

/**
 * Activity to display the license information.
 *
 */
public class SettingsLicenceActivity extends BookSettingActivity {
    /**
     * Keeps the dialog created in onCreate.
     */
    private AlertDialog dialog;
    /** TAG */
    private static final String TAG = "SettingsLicenceActivity";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // ライセンスダイアログ生成準備
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds.licence_title);	// ライセンス

        // メッセージ
        builder.setMessage(ResourceIds.licence_message);	// 利用するライブラリ使用許諾事項

        // ボタン
        builder.setNeutralButton(ResourceIds.licence_close_button, new SettingsLicenceCloseListener(this)); // 閉じる

        builder.setCancelable(false);	// 戻るボタンで閉じれなくする

        // ダイアログ生成
        dialog = builder.create();
        // ダイアログ表示
        dialog.show();
    }
}
