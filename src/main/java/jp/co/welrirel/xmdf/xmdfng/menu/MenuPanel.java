/*
 * Models one node of a nested icon menu. Each panel owns a horizontal container holding the item
 * views of its child panels, kept sorted by order. Adding a child also registers it in this
 * panel's and every ancestor's alias and group maps, so lookups and group-wide changes made on the
 * root reach items at any depth; removeChild undoes those entries for the child and its
 * descendants. The select listener held when a child is created is copied into that child.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class MenuPanel {
    private static final int NO_GROUP = 0;
    /**
     * These LayoutParams instances are static, so every item view and image in every panel is laid
     * out with the same two objects.
     */
    static final LinearLayout.LayoutParams WRAP_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    static final LinearLayout.LayoutParams WRAP_ITEM_PARAMS = new CenteredLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
    public static final int ROOT_ID = 0;
    
    private Context appContext;
    private MenuItemView menuView;
    private MenuPanel parentMenu;
    /**
     * Direct children keyed by boxed itemId.
     */
    private HashMap childMenus = new HashMap();
    /**
     * Descendants at any depth keyed by itemId, filled by toggleAlias from each ancestor of a new
     * child.
     */
    private HashMap aliasMenus = new HashMap();
    /**
     * Lists of descendants keyed by groupId, also kept by this panel and every ancestor.
     */
    private HashMap groupedMenus = new HashMap();
    private LinearLayout container;
    private int id;
    private int itemId;
    private int order;
    private int depth = 0;
    int iconResId;
    MenuSelectListener selectListener;
    
    MenuPanel(Context context, MenuPanel parent, int groupId, int itemId, int order, int iconResId)
    {
        appContext = context.getApplicationContext();
        
        this.parentMenu = parent;
        
        this.id = groupId;
        this.itemId = itemId;
        this.order = order;
        this.iconResId = iconResId;
        
        if(parent != null)
        {
            this.depth = parent.getDepth() + 1; 
        }
        
        // Both owner and menu of the item view are this panel, so a click on its image reports
        // this panel to selectListener.
        menuView = new MenuItemView(this, appContext, this);
        
        container = new LinearLayout(appContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
    }
    
    /**
     * Adds the itemId-to-menu entry in this panel and each ancestor, or removes it where the key
     * is already present. A second child with an equal itemId therefore drops the entry instead of
     * replacing it.
     */
    private void toggleAlias(int itemId, MenuPanel menu)
    {
        if(aliasMenus.containsKey(itemId))
        {
            aliasMenus.remove(itemId);
        }
        else
        {
            aliasMenus.put(itemId, menu);
        }

        if(parentMenu != null)
        {
            parentMenu.toggleAlias(itemId, menu);
        }
    }
    
    private MenuPanel createChild(int groupId, int itemId, int order, int iconResId)
    {
        MenuPanel child = new MenuPanel(appContext, this, groupId, itemId, order, iconResId);
        
        childMenus.put(child.itemId, child);
        toggleAlias(child.itemId, child);
        addToGroup(groupId, child);
        
        container.addView(child.getMenuView(), findInsertIndex(order));
        
        // The child takes the listener current at creation; changing this panel's listener later
        // does not reach existing children.
        child.setSelectListener(selectListener);
        
        return child;
    }
    
    /**
     * Appends the child to the group list in this panel and then in each ancestor, creating a list
     * on the first use of a groupId.
     */
    private void addToGroup(int groupId, MenuPanel child)
    {
        ArrayList groupList = (ArrayList)groupedMenus.get(groupId);
        if(groupList == null)
        {
            groupList = new ArrayList();
            groupedMenus.put(groupId, groupList);
        }
        
        groupList.add(child);
        
        if(parentMenu != null)
        {
            parentMenu.addToGroup(groupId, child);
        }
    }
    
    /**
     * Returns the index just after the last item whose order is not greater than the given order,
     * so equal orders stay in insertion sequence. For example, with child orders 1, 3, 3, 5 and
     * order 3, the scan passes the 5 at index 3, stops at the 3 at index 2 and returns 3; order 0
     * returns 0.
     */
    private int findInsertIndex(int order)
    {
        if(container.getChildCount() == 0) return 0;
        
        int count = container.getChildCount();
        while(count > 0)
        {
            MenuItemView view = (MenuItemView)container.getChildAt(count - 1);
            if(view.getMenu().getOrder() <= order)
            {
                return count;
            }
            count--;
        }
        
        return 0;
    }
    
    public int getId() {
        return id;
    }
    
    /**
     * Looks in the direct children, then in the alias map of descendants, then recursively through
     * each child. A panel with no children returns null without consulting its maps.
     */
    public MenuPanel findMenu(int itemId)
    {
        MenuPanel findedMenu = null;
        
        if(getChildCount() != 0)
        {
            findedMenu = (MenuPanel)childMenus.get(itemId);
            if(findedMenu != null)
            {
                return findedMenu;
            }
            
            findedMenu = (MenuPanel)aliasMenus.get(itemId);
            if(findedMenu != null)
            {
                return findedMenu;
            }
            
            Iterator iterator = childMenus.keySet().iterator();
            while(iterator.hasNext())
            {
                MenuPanel menu = (MenuPanel)childMenus.get(iterator.next());
                findedMenu = menu.findMenu(itemId);
                if(findedMenu != null)
                {
                    return findedMenu;
                }
            }
        }
        
        return findedMenu;
    }
    
    public MenuPanel addChild(int groupId, int itemId, int order, int iconResId)
    {
        return createChild(groupId, itemId, order, iconResId);
    }
    
    public void setGroupVisible(int groupId, boolean visible)
    {
        // An unknown groupId leaves groupList null, so callers must pass a group that has had a
        // child added through this panel or one of its descendants; setGroupEnabled has the same
        // precondition.
        ArrayList groupList = (ArrayList)groupedMenus.get(groupId);
        for(int i = 0; i < groupList.size(); i++)
        {
            MenuPanel item = (MenuPanel)groupList.get(i);
            item.setVisible(visible);
        }
    }
    
    void setSelectListener(MenuSelectListener listener) {
        this.selectListener = listener;
    }
    
    public void setVisible(boolean visible) {
        if(visible)
        {
            this.menuView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.menuView.setVisibility(View.GONE);
        }
    }
    
    public int getItemId() {
        return itemId;
    }
    
    /**
     * Removes the direct child and its view, along with the aliases and group entries held for it
     * and its descendants in this panel and in its ancestors.
     */
    public void removeChild(int itemId)
    {
        if(childMenus.containsKey(itemId))
        {
            MenuPanel menu = (MenuPanel)childMenus.get(itemId);
            MenuItemView menuView = menu.getMenuView();
            
            container.removeView(menuView);            
            childMenus.remove(itemId);
            detach(menu);
        }
    }
    
    /**
     * Walks from this panel up to the root, removing the alias only where it still maps to this
     * exact menu and dropping the menu from its group list, then repeats the walk for each
     * descendant of the removed menu.
     */
    private void detach(MenuPanel menu)
    {
        for(MenuPanel panel = this; panel != null; panel = panel.parentMenu)
        {
            if(panel.aliasMenus.get(menu.itemId) == menu)
            {
                panel.aliasMenus.remove(menu.itemId);
            }
            ArrayList groupList = (ArrayList)panel.groupedMenus.get(menu.id);
            if(groupList != null)
            {
                groupList.remove(menu);
            }
        }
        
        Iterator iterator = menu.childMenus.values().iterator();
        while(iterator.hasNext())
        {
            detach((MenuPanel)iterator.next());
        }
    }
    
    public void setGroupEnabled(int group, boolean enabled)
    {
        ArrayList groupList = (ArrayList)groupedMenus.get(group);
        for(int i = 0; i < groupList.size(); i++)
        {
            MenuPanel item = (MenuPanel)groupList.get(i);
            item.setEnabled(enabled);
        }
    }
    
    public void setEnabled(boolean enabled)
    {
        menuView.setItemEnabled(enabled);
    }
    
    public int getOrder() {
        return order;
    }
    
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        menuView.refreshImage();
    }
    
    public int getChildCount() {
        return childMenus.size();
    }
    
    int getDepth() {
        return depth;
    }
    
    int getIconResId() {
        return iconResId;
    }
    
    LinearLayout getContainer() {
        // Returns null for a panel without children, which MenuSelectHandler treats as a leaf
        // item.
        return container.getChildCount() != 0 ? container : null;
    }
    
    MenuItemView getMenuView() {
        return menuView;
    }
    
    MenuPanel getParent() {
        return parentMenu != null ? parentMenu : null;
    }
}
