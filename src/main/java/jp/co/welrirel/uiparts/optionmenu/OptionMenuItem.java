package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds an item's id, its sheet and order, and its view; sheet and order are -1 until the item is
 * added.
 */
public class OptionMenuItem	{
	private static final String TAG = "OptionMenuItem";
	int id = -1;
	protected MenuItemView view = null;

	/**
	 * the resource id of layout file of the item.
	 */
	int layoutId = 0;
	
	OptionMenu menu;

	private int iconRes;
	boolean enabled = true;
	
	private int sheet = -1;
	private int order = -1;


	public OptionMenuItem(Context context, int layoutId) {
		this.layoutId = layoutId;
		this.view = new MenuItemView(this, context);
	}

	public int getId() {
		return id;
	}

	/**
	 * @param imageRes : the resource id of the image.
	 */
	public void setImage(int imageRes) {
		view.setImage(imageRes);
	}

	/**
	 * @param label : the label of the item.
	 */
	public void setText(String label) {
		view.setText(label);
	}

	/**
	 * @param menu : the option menu that holds this item.
	 */
	protected void attachMenu(OptionMenu menu) {
		this.menu = menu;
	}

	/**
	 * @param listener : the listener called when the item is clicked.
	 */
	protected void setClickListener(ItemSelectListener listener) {
		// A null listener is still wrapped, so the icon stays clickable.
		view.setOnMenuItemClickListener(new ItemClickListener(this, listener));
	}

	/**
	 * @param enabled : "true" to enable the item.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		view.setEnabled(enabled);
	}

	public int getOrder() {
		return order;
	}

	/**
	 * @param labelRes : the resource id of the label.
	 */
	public void setTextRes(int labelRes) {
		view.setText(labelRes);
	}

	/**
	 * @param label : the label of the item.
	 */
	public void setLabel(String label) {
		view.labelView.setText(label);
	}

	public int getSheet() {
		return sheet;
	}

	/**
	 * @param id : the id of the item.
	 */
	protected void setId(int id) {
		this.id = id;
	}

	/**
	 * @param iconRes : the resource id of the icon.
	 */
	public void setIcon(int iconRes) {
		this.iconRes = iconRes;

		// The icon resource is read straight away, so iconRes must be a valid drawable id.
		Drawable d = view.getResources().getDrawable(iconRes);

		if (d != null) {
			view.iconView.setImageDrawable(d);
		}
	}

	public String getText() {
		// getText returns the label shown on screen, which is what rebuild copies across.
		return view.labelView.getText().toString();
	}

	/**
	 * @param labelRes : the resource id of the label.
	 */
	public void setLabelRes(int labelRes) {

		String label = view.getResources().getString(labelRes);

		view.labelView.setText(label);
	}

	public boolean isEnabled() {
		return enabled;
	}

	protected int getIcon() {
		return iconRes;
	}

	/**
	 * @param sheet : the page number of the item.
	 */
	protected void setSheet(int sheet) {
		this.sheet = sheet;
	}

	/**
	 * @param order : the order of the item in its sheet.
	 */
	protected void setOrder(int order) {
		this.order = order;
	}

}
