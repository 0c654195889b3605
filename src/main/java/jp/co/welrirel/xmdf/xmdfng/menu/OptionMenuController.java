/*
 * Owns an OptionMenu built from fixed layout and drawable resources and drives it through a
 * MenuCallbacks object. Items are created once, on the first show, by passing a MenuItemBuilder to
 * onMenuCreated. When callbacks are set, every builder-added item is disabled before each show or
 * refresh, and onPrepareMenu decides which items to enable and whether to go on. Item clicks and
 * visibility changes come back through two handler objects that read callbacks and optionMenu
 * directly.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds2;

public class OptionMenuController {

    private MenuItemBuilder menuBuilder;
    private ItemSelectListener itemClickListener = new OptionMenuItemClickHandler(this);
    private MenuVisibilityListener stateListener = new OptionMenuStateHandler(this);

    MenuCallbacks callbacks;
    /**
     * Boxed itemId of each item added through the builder, disabled again before each prepare.
     */
    ArrayList addedItemIds = new ArrayList();
    OptionMenu optionMenu;
    Resources resources;

    public OptionMenuController(Context context) {

        optionMenu = new OptionMenu(context,
                                        LayoutIds.optionMenu,
                                        LayoutIds.optionMenuSheet,
                                        LayoutIds.optionMenuItem,
                                        LayoutIds.optionMenuPage,
                                        DrawableIds.optionMenuBackground,
                                        DrawableIds.optionMenuItemBackground,
                                        ResourceIds2.optionMenu);

        optionMenu.setItemClickListener(itemClickListener);
        optionMenu.setVisibilityListener(stateListener);

        resources = context.getResources();
    }

    private void disableAddedItems() {
        for(int index = 0; index < addedItemIds.size(); index++) {
            OptionMenuItem item = optionMenu.getItem(((Integer)addedItemIds.get(index)).intValue());
            item.setEnabled(false);
        }
    }

    public void show() {
        showAt(null);
    }

    public void showAt(Rect touch) {
        // setCallbacks must come before the first show: the builder is created once, and
        // onMenuCreated runs only if callbacks exist at that moment.
        if(menuBuilder == null) {
            menuBuilder = new MenuItemBuilder(this);
            if(callbacks != null) {
                callbacks.onMenuCreated(menuBuilder);
            }
        }

        if(callbacks != null) {
            // Every builder-added item starts disabled, so onPrepareMenu must enable each item it
            // wants usable; returning false cancels the show without rebuilding.
            disableAddedItems();
            if(!callbacks.onPrepareMenu(menuBuilder)) {
                return;
            }
        }

        // A null touch rectangle clears any earlier touch rectangles; otherwise the single
        // rectangle is passed as a one-element array.
        if(touch == null) {
            optionMenu.setTouchRects(null);
        } else {
            optionMenu.setTouchRects(new Rect[] { touch });
        }

        optionMenu.rebuild();

        optionMenu.showDefault();
    }

    public void setCallbacks(MenuCallbacks menuCallbacks)
    {
        callbacks = menuCallbacks;
    }

    public void hide()
    {
        optionMenu.dismiss();
    }

    /**
     * Only rebuilds the menu; unlike hide, it does not dismiss it.
     */
    public void close()
    {
        optionMenu.rebuild();
    }

    public void refresh()
    {
        // Without callbacks nothing happens; the menu is rebuilt only when onPrepareMenu returns
        // true.
        if(callbacks != null) {
            disableAddedItems();
            if(callbacks.onPrepareMenu(menuBuilder)) {
                optionMenu.rebuild();
            }
        }
    }

    public boolean isMenuCreated()
    {
        return menuBuilder != null;
    }
}
