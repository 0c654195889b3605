/*
 * Frame that shows one MenuPanel level at a time by swapping in that panel's container. The root
 * panel is built on the first show through listener.onMenuCreated and kept until reset, so later
 * shows reuse it. Item clicks arrive through MenuSelectHandler, which opens sub-panels or reports
 * leaf items.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class MenuPanelView extends FrameLayout {
    private MenuPanel rootMenu;
    private MenuPanel shownMenu;
    private MenuSizeListener sizeListener;
    private MenuSelectListener selectListener = new MenuSelectHandler(this);
    public static final int NO_ID = 0;

    MenuListener listener;
    boolean closeOnSelect = false;

    public MenuPanelView(Context context)
    {
        super(context);

        // Starts INVISIBLE, so the frame keeps its place in layout without drawing before the
        // first show.
        setVisibility(INVISIBLE);
    }

    void showMenu(MenuPanel menuitem)
    {
        if(menuitem != null)
        {
            LinearLayout subLayout = menuitem.getContainer();
            // Panels without children are ignored, leaving the current level on screen.
            if(subLayout != null && subLayout.getChildCount() != 0)
            {
                shownMenu = menuitem;

                // The frame always holds a single child: the container of shownMenu.
                this.removeAllViews();
                this.addView(subLayout);
                requestLayout();
            }
        }
    }

    public void setListener(MenuListener menuListener)
    {
        listener = menuListener;
    }

    public void setSizeListener(MenuSizeListener menuSizeListener)
    {
        sizeListener = menuSizeListener;
    }

    public void setCloseOnSelect(boolean close)
    {
        closeOnSelect = close;
    }

    public boolean show()
    {
        boolean result = false;

        if(rootMenu == null && listener != null)
        {
            rootMenu = new MenuPanel(getContext(), null, MenuPanel.ROOT_ID, NO_ID, 0, 0);
            rootMenu.setSelectListener(selectListener);

            listener.onMenuCreated(rootMenu);
        }

        // With no listener, or a root without children, nothing is shown and false is returned.
        if(rootMenu != null && rootMenu.getChildCount() != 0) {
            if(listener != null)
            {
                listener.onBeforeMenuShow(rootMenu);
            }

            setVisibility(VISIBLE);
            showMenu(rootMenu);

            result = true;
        }

        return result;
    }

    public void hide()
    {
        if(this.getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    public void reset()
    {
        hide();

        this.removeAllViews();
        rootMenu = null;
        shownMenu = null;

        // Collapses the frame to zero size; onSizeChanged then reports the new size to the size
        // listener whenever it differs from the old one.
        this.layout(0, 0, 0, 0);
    }

    public boolean goBack()
    {
        boolean result = false;

        // Steps up one level; at the root, or before any show, returns false.
        if((shownMenu != null) && (shownMenu.getParent() != null)) {
            showMenu(shownMenu.getParent());
            result = true;
        }

        return result;
    }

    public int getMenuItemCount()
    {
        return rootMenu != null ? rootMenu.getChildCount() : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if(sizeListener != null) {
            sizeListener.onLayoutSizeChanged(w, h);
        }
    }

}
