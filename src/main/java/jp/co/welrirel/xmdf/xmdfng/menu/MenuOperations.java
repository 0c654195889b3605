/*
 * Host-side contract for menu events: building and preparing items through MenuItemBuilder,
 * reacting to selections, and stepping back, forward, reset or close.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニューのイベントを受け取るインターフェース
 */
public interface MenuOperations {
    public void onMenuCreated(MenuItemBuilder builder);

    public boolean canGoBack();

    public boolean onItemSelected(int itemId);

    public boolean isShown();

    public boolean onPrepareMenu(MenuItemBuilder builder);

    public void resetMenu();

    public boolean tryGoBack();

    public boolean tryGoForward();

    public void closeMenu();
}
