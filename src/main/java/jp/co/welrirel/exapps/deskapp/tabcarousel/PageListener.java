/*
 * Callbacks a carousel page answers; TabCarousel calls the focus, activation and refresh ones on
 * each page.
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

public interface PageListener {
    public void     setFocused( boolean isFocused );
    public void     onTabActivate();
    public void     onTabDeactivate();
    public void     refresh();
    public String   getTitle();              
    public void setTitle(String new_title);  
}
