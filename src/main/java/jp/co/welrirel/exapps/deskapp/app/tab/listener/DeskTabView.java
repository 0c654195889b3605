/*
 * Sets out what a tab page provides beyond PageListener: a title and current item, refresh,
 * selection, an active state and cleanup. The message handler casts the selected page to this type
 * to read its current item.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageListener;

public interface DeskTabView extends PageListener {    
    
    public static final int MODE_ONE = 0x01;
    public static final int MODE_TWO = 0x02;
    
    public String getCurrentTitle();
    
    public void refresh2();
    
    public void recycle();
    
    public void close();
    
    public Object getCurrentItem();
    
    public void release();

    public void setCallback(BasicSprite sprite);

    public boolean isActive();

    public void select();

    public void deselect();

}
