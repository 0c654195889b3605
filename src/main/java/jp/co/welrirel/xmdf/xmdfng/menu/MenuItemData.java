/*
 * Holds two icon and two text resource IDs for one item and serves the pair matching the selected
 * flag, which starts false.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * メニュー項目を表すデータクラス
 */
class MenuItemData { 
    private int selectedIconRes;
    private int iconRes;
    private int selectedTextRes;
    private int textRes;
    private int id;
    
    private boolean selected = false;
    
    public MenuItemData(int id, int selectedIconRes, int iconRes, int selectedTextRes, int textRes)
    {
    	this.id = id;
    	
    	this.selectedIconRes = selectedIconRes;
        this.iconRes = iconRes;
        
        this.selectedTextRes = selectedTextRes;
        this.textRes = textRes;        
    }
    
    public int getId()
    {
    	return id;
    }
    
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public int getIconResource() {
		// For example, after setSelected(true) this returns selectedIconRes, and after
		// setSelected(false) it returns iconRes again.
		return selected ? selectedIconRes : iconRes;
	}
	
	public int getTextResource() {
		return selected ? selectedTextRes : textRes;
	}
}
