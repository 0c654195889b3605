/*
 * Public view of the menu's state for outside callers: whether it is enabled, can step back a
 * level or is showing, plus a dismiss request.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニューの状態を公開するインターフェース
 */
public interface MenuStateListener {
    /**
     * メニューが有効かどうかを返す
     */
    public boolean isEnabled();
    /** 
     * ひとつ前の階層に戻ることができるかどうかを返す
     * 
     * @return true:戻ることが出来る、false:戻ることが出来ない
     */
    public boolean canGoBack();
    
    public void dismiss();

    
    /** 
     * メニューが表示されているかどうかを返す
     * 
     * @return true:表示されている、false:表示されていない
     */
    public boolean isActive();
}
