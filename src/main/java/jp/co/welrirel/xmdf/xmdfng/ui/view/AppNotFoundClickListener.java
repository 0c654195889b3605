/*
 * Listener for the OK button of the dialog raised when `launchApp` finds no app; clicking it does
 * nothing beyond the dialog's default handling.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

/**
 * OK ボタン押下時処理
 */
class AppNotFoundClickListener implements DialogInterface.OnClickListener {
    final PublicJsInterface controller;

    AppNotFoundClickListener(PublicJsInterface publicJsInterface) {
      controller = publicJsInterface;
    }

    @Override
    public void onClick(DialogInterface dialog,
            int which) {
        // 処理無し
    }
}
