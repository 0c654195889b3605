/*
 * Handles the common return button for DownloadManagerBookApp. When the app accepts listener
 * input, no version-up is running and no response is pending, it passes status "Desk" with one
 * ("Initial", "") pair to saveStatusToExStatusManagerModule; otherwise the click is ignored.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Bundle;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.util.log.LogUtil;

class ReturnButtonClickListener implements OnReturnClickListener
{
    final DownloadManagerBookApp app;
    ReturnButtonClickListener(DownloadManagerBookApp app)
    {
        this.app = app;
    }

    @Override
    public void onReturnClick(Bundle bundle)
    {
        LogUtil.trace("DownloadManagerBookApp", "CommonButton.OnReturnClickListener -----> onReturnClick");
        if (!app.mListenerResponsible || app.isVersionUpRunning || app.mIsWaitingResponse)
        {
            return;
        } else
        {
            //Statuse文字列配列
            String status[][] = new String[1][2];
            status[0][0] = "Initial";
            status[0][1] = "";
            //外部起動アプリへの遷移
            app.saveStatusToExStatusManagerModule("Desk", status);
            return;
        }
    }
}
