package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニュー項目の選択状態の変化時にコールバックするリスナ
 */
public interface MenuItemCheckListener {
    /**
     * メニュー項目の選択状態が変化したときに呼び出される
     * 
     * @param itemId コマンドID
     * @param selected true:選択された。false:選択解除された
     */
    public boolean onItemCheckChanged(int itemId, boolean selected);
}
