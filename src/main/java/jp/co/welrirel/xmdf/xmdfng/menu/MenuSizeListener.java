/*
 * Receives MenuPanelView's width and height whenever its size changes.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

interface MenuSizeListener
{
    public abstract void onLayoutSizeChanged(int width, int height);
}
