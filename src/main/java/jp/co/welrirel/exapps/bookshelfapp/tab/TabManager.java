package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * タブの状態を保持するためのクラスです。
 *
 */

public class TabManager {

    /**
     * 各タブの情報、およびコンテントの表示に関する状態を保持します。
     */
    private HashMap tabStates;

    /**
     * タブID設定値保持キー
     */
    private static final String TAB_ID_KEY = "tabId";

    /**
     * タブID
     */
    private int currentTabId;

    /**
     * 初期表示されるタブ
     */
    public int initialTabId;

    /**
     * デフォルトコンストラクタです。
     */
    public TabManager() {
        currentTabId = 0;
        tabStates = new HashMap();
    }

    /**
     * タブIDを取得します。
     *
     * @return タブID
     */
    public int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * タブIDを設定します。
     *
     * @param tabId タブID
     */
    public void setCurrentTabId(final int tabId) {
        currentTabId = tabId;
    }

    /**
     * タブIDを保存します。
     *
     * @param tabId タブID
     * @param pref SharedPreferences
     */
    public void saveTabId(final int tabId, final SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TAB_ID_KEY, tabId);
        editor.commit();
    }

    /**
     * タブ情報を登録します。
     *
     * @param tabPosition タブ位置
     * @param tabState タブ情報
     */
    public void registerTabState(final int tabPosition, final AbsTabState tabState) {
        tabStates.put(tabPosition, tabState);
    }

    /**
     * タブIDを読み込みます。
     *
     * @param pref SharedPreferences
     */
    public void loadTabId(final SharedPreferences pref) {
        currentTabId = pref.getInt(TAB_ID_KEY, 0);
    }


    /**
     * タブ情報を取得します。
     *
     * @param tabPosition タブ位置
     * @return タブ情報
     */
    public AbsTabState getTabState(final int tabPosition) {
        return (AbsTabState) tabStates.get(tabPosition);
    }

}
