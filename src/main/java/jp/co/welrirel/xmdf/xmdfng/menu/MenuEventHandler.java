/*
 * Carries out the menu view's callbacks for MenuPresenter, which installs it on its
 * MenuManageView. Each method reads the presenter's current fields, so later changes to the host
 * callback, state listener or enable flags apply on the next call. Calls go to the host's
 * MenuCallback when one is set, with fixed defaults otherwise. Opening a menu closes the
 * presenter's orientation watcher and closing it resumes it.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class MenuEventHandler implements MenuOperations {
    final MenuPresenter presenter;

    MenuEventHandler(MenuPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Registers five items for each of three modes; the last argument runs 0 to 4 inside each
     * mode. Groups do not follow the constant ranges: MODE_SUB holds MENU_BACK to MENU_OPTION plus
     * ITEM_EIGHT, and MODE_OPTION holds MENU_EXCHANGE among the 20s.
     */
    public void onMenuCreated(MenuItemBuilder menu) {
            // メインモードの項目
            menu.addItemByResource(ResourceIds.menuItem10Title, DrawableIds.menuItem10Icon, MenuPresenter.MODE_MAIN, MenuConstants.ITEM_ONE, 0);
            menu.addItemByResource(ResourceIds.menuItem11Title, DrawableIds.menuItem11Icon, MenuPresenter.MODE_MAIN, MenuConstants.ITEM_TWO, 1);
            menu.addItemByResource(ResourceIds.menuItem12Title, DrawableIds.menuItem12Icon, MenuPresenter.MODE_MAIN, MenuConstants.ITEM_THREE, 2);
            menu.addItemByResource(ResourceIds.menuItem13Title, DrawableIds.menuItem13Icon, MenuPresenter.MODE_MAIN, MenuConstants.ITEM_FOUR, 3);
            menu.addItemByResource(ResourceIds.menuItem14Title, DrawableIds.menuItem14Icon, MenuPresenter.MODE_MAIN, MenuConstants.ITEM_FIVE, 4);

            // サブモードの項目
            menu.addItemByResource(ResourceIds.menuItem0Title, DrawableIds.menuItem0Icon, MenuPresenter.MODE_SUB, MenuConstants.MENU_BACK, 0);
            menu.addItemByResource(ResourceIds.menuItem1Title, DrawableIds.menuItem1Icon, MenuPresenter.MODE_SUB, MenuConstants.MENU_SEARCH, 1);
            menu.addItemByResource(ResourceIds.menuItem2Title, DrawableIds.menuItem2Icon, MenuPresenter.MODE_SUB, MenuConstants.MENU_EXTRA, 2);
            menu.addItemByResource(ResourceIds.menuItem3Title, DrawableIds.menuItem3Icon, MenuPresenter.MODE_SUB, MenuConstants.MENU_OPTION, 3);
            menu.addItemByResource(ResourceIds.menuItem22Title, DrawableIds.menuItem22Icon, MenuPresenter.MODE_SUB, MenuConstants.ITEM_EIGHT, 4);

            // オプションモードの項目
            menu.addItemByResource(ResourceIds.menuItem20Title, DrawableIds.menuItem20Icon, MenuPresenter.MODE_OPTION, MenuConstants.ITEM_SIX, 0);
            menu.addItemByResource(ResourceIds.menuItem24Title, DrawableIds.menuItem24Icon, MenuPresenter.MODE_OPTION, MenuConstants.ITEM_TEN, 1);
            menu.addItemByResource(ResourceIds.menuItem4Title, DrawableIds.menuItem4Icon, MenuPresenter.MODE_OPTION, MenuConstants.MENU_EXCHANGE, 2);
            menu.addItemByResource(ResourceIds.menuItem23Title, DrawableIds.menuItem23Icon, MenuPresenter.MODE_OPTION, MenuConstants.ITEM_NINE, 3);
            menu.addItemByResource(ResourceIds.menuItem21Title, DrawableIds.menuItem21Icon, MenuPresenter.MODE_OPTION, MenuConstants.ITEM_SEVEN, 4);
    }

    /**
     * With no state listener going back is allowed; otherwise the listener's isEnabled answer
     * decides.
     */
    public boolean canGoBack() {
        return (presenter.menuListener != null) ? presenter.menuListener.isEnabled()
                : true;
    }

    /**
     * Without a host callback no selection is handled, so false is returned.
     */
    public boolean onItemSelected(int id) {
        return (presenter.menuCallback != null) ? presenter.menuCallback.onMenuItemSelected(id)
                : false;
    }

    /**
     * The host may refuse the menu through onMenuOpened; with no callback it opens. Only an
     * opening menu hides the keyboard and closes the orientation watcher, which closeMenu resumes.
     */
    public boolean isShown() {
        boolean result = (presenter.menuCallback != null)
                ? presenter.menuCallback.onMenuOpened()
                : true;
        if (result) {
            DialogUtils.hideKeyboard(presenter.menuView);
            if (presenter.orientationWatcher != null) {
                presenter.orientationWatcher.close();
            }
        }
        return result;
    }

    /**
     * Sets default item states in a fixed order and lets the host change them last through
     * onBuildMenu. With no callback prepareMenu is true but onBuildMenu is skipped.
     */
    public boolean onPrepareMenu(MenuItemBuilder menu) {
        boolean prepareMenu = (presenter.menuCallback != null)
                ? presenter.menuCallback.onPrepareMenu(menu)
                : true;
        if (!presenter.backEnabled) {
            menu.setItemEnabled(MenuConstants.ITEM_THREE, false);
            menu.setItemEnabled(MenuConstants.MENU_OPTION, false);

        }
        if (!presenter.searchEnabled) {
            menu.setItemEnabled(MenuConstants.ITEM_FIVE, false);
        } else {
            menu.setItemEnabled(MenuConstants.ITEM_FIVE, true);
        }

        // This decides MENU_OPTION whatever the backEnabled step set: enabled only when the query
        // for the current file path returns at least one entry, disabled on null or empty.
        ContentEntry[] entries = BookmarkStore.queryBookmarks(presenter.context,ContentType.getInstance().getFilePath(), 1);
        if (entries != null && entries.length != 0) {
            menu.setItemEnabled(MenuConstants.MENU_OPTION, true);
        } else {
            menu.setItemEnabled(MenuConstants.MENU_OPTION, false);
        }

        menu.setItemEnabled(MenuConstants.MENU_EXCHANGE, true);
        if (!presenter.extraEnabled) {
            menu.setItemEnabled(MenuConstants.ITEM_FOUR, false);
        } else {
            menu.setItemEnabled(MenuConstants.ITEM_FOUR, true);
        }

        // 設定値に応じて項目のタイトルを切り替える
        if (SettingsManager.getInstance().getSettingC() == 0) {
            menu.setItemTitleResource(MenuConstants.ITEM_TEN, ResourceIds.menuItem24TitleSettingZero);
        } else {
            menu.setItemTitleResource(MenuConstants.ITEM_TEN, ResourceIds.menuItem24TitleSettingOther);
        }

        // Second backEnabled check; with going back off, ITEM_THREE and ITEM_ONE both end
        // disabled.
        if (!presenter.backEnabled) {
            menu.setItemEnabled(MenuConstants.ITEM_ONE, false);
        }

        if (prepareMenu && presenter.menuCallback != null) {
            presenter.menuCallback.onBuildMenu(menu);
        }
        return prepareMenu;
    }

    /**
     * Counterpart of isShown; after releaseMenu the watcher is null and only the host is told.
     */
    public void closeMenu() {
        if (presenter.orientationWatcher != null) {
            presenter.orientationWatcher.resume();
        }
        if (presenter.menuCallback != null) {
            presenter.menuCallback.onMenuClosed();
        }
    }

    /**
     * getMenuHeight returns the current mode, so only modes other than MODE_MAIN reach the state
     * listener; in MODE_MAIN or with no listener the answer is false.
     */
    public boolean tryGoBack() {
        return (presenter.getMenuHeight() != 0 && presenter.menuListener != null) ? presenter.menuListener
                .isActive()
                : false;
    }

    /**
     * Same guard as tryGoBack, answered by the listener's canGoBack.
     */
    public boolean tryGoForward() {
        return (presenter.getMenuHeight() != 0 && presenter.menuListener != null) ? presenter.menuListener
                .canGoBack()
                : false;
    }

    /**
     * Only tells the host; presenter state is unchanged.
     */
    public void resetMenu() {
        if (presenter.menuCallback != null) {
            presenter.menuCallback.onMenuHidden();
        }
    }
}
