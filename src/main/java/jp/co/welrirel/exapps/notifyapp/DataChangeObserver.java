/*
 * Reacts to a change in the observed content by raising NotifyApp's data-changed flag and doing
 * nothing else, so any reload is left to code that reads the flag.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 登録データ変更イベント監視クラス.
 * 
 * 
 */
class DataChangeObserver extends ContentObserver {
    /**
     * Notify APクラス.
     */
    private final NotifyApp app;

    /**
     * インスタンス生成.
     * @param app Notify APクラス.
     */
    DataChangeObserver(final NotifyApp app) {
        // Handler() binds to the constructing thread's looper, so onChange, and with it the flag
        // write, runs on that thread.
        super(new Handler());
        this.app = app;
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // データ変更フラグをONにするだけで、ここでは読み込みを行わない。
        this.app.mNotifyDataChangedFlag = true;
    }
}
