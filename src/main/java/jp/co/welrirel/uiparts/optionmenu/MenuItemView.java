package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item view; the item layout must have the icon at child 1 and the label at child 2.
 */
public class MenuItemView extends FrameLayout {
	final OptionMenuItem item;

	/**
	 * inflater of the item layout.
	 */
	private LayoutInflater inflater = null;

	ImageView iconView;
	TextView labelView;

	/**
	 * Constructor.
	 * 
	 * @param item : the item shown by this view.
	 * @param context : context of application.
	 */
	public MenuItemView(OptionMenuItem item, Context context) {
		super(context);
		this.item = item;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * inflate layout file.
		 */
		ViewGroup container = (ViewGroup) inflater.inflate(item.layoutId, null);
		this.iconView = (ImageView) container.getChildAt(1);
		this.labelView = (TextView) container.getChildAt(2);
		
		this.addView(container);
	}

	/**
	 * Consumes every touch on the item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps on an item from reaching the DecorView's dismiss
		// gestures.
		return true;
	}

	/**
	 * Enables or disables the icon and greys out the label when disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		iconView.setEnabled(enabled);

		if (enabled) {
			labelView.setTextColor(Color.WHITE);
		}
		else {
			// A disabled label is drawn in opaque grey 0xff646464.
			labelView.setTextColor(0xff646464);
		}
	}
	
	/**
	 * @param imageRes : the resource id of the image.
	 */
	public void setImage(int imageRes) {
		iconView.setImageResource(imageRes);
	}

	/**
	 * @param listener : the listener called when the icon is clicked.
	 */
	public void setOnMenuItemClickListener(View.OnClickListener listener) {
		// Only the icon reacts to clicks; the label does not.
		iconView.setOnClickListener(listener);
	}
	
	/**
	 * @param labelRes : the resource id of the label.
	 */
	public void setText(int labelRes) {
		labelView.setText(labelRes);
	}

	/**
	 * @param label : the label of the item.
	 */
	public void setText(String label) {
		labelView.setText(label);
	}

}
