/*
 * Receives the panel whose enabled item image was clicked.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

interface MenuSelectListener
{
    public abstract void onMenuSelected(MenuPanel menuitem);
}
