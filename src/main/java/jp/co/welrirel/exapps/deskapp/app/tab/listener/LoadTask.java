/*
 * Loads the owner's settings for currentTabIndex off the UI thread. If settingHolder is null the
 * task does nothing, and it never returns a result.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import android.os.AsyncTask;

class LoadTask extends AsyncTask{
    
    final TabSprite owner;
    
    LoadTask(TabSprite owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        if (null != owner.settingHolder) {
            owner.settingHolder.load(owner.currentTabIndex);
        }
        return null;
    }
}
