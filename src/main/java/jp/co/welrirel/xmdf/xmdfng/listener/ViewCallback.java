package jp.co.welrirel.xmdf.xmdfng.listener;

import android.view.View;

public interface ViewCallback {
    /**
     * Viewのクリックを通知する
     * @param obj クリックされたView
     */
    public void onViewClick(View obj);
}
