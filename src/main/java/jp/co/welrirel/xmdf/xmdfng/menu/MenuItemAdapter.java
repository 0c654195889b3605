/*
 * Binds an array of MenuItemData to list rows inflated from one layout, drawing each row's icon
 * and label from the item's current selected state. Rows passed back for reuse are rebound rather
 * than inflated again.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.ViewResourceIds;

/**
 * メニュー項目を表示するアダプタ
 */
class MenuItemAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	/**
	 * These two fields hold the views of the most recently bound row only; getView reassigns them
	 * on every call.
	 */
	private ImageView iconView;
	private TextView labelView;
	
	public MenuItemAdapter(Context context, MenuItemData[] objects) {
		super(context, LayoutIds.menuListItem, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null)
		{
			view = inflater.inflate(LayoutIds.menuListItem, null);
		}
		
		// A null item leaves the row as inflated, or as it was last bound when recycled.
		MenuItemData data = (MenuItemData)getItem(position);
		if(data != null)
		{
			iconView = (ImageView)view.findViewById(ViewIds.menuItemIcon);
			iconView.setBackgroundResource(data.getIconResource());
			
			labelView = (TextView)view.findViewById(ViewIds.menuItemText);
			labelView.setText(data.getTextResource());
			
			// Selected items use the selected colour state list and others the normal one, so a
			// recycled row never keeps its previous colour.
			if(data.isSelected())
			{
				labelView.setTextColor(view.getContext().getResources().getColorStateList(ViewResourceIds.menuItemTextSelected));
			}
			else
			{
				labelView.setTextColor(view.getContext().getResources().getColorStateList(ViewResourceIds.menuItemTextNormal));
			}
		}
		
		return view;
	}
}
