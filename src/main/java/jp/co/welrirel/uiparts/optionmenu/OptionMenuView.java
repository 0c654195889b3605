package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

public class OptionMenuView extends LinearLayout	{

	final OptionMenu menu;

	/**
	 * Keep the OptionMenuView's main scroll view itself always accessible from
	 * outside.
	 */
	OptionMenuScrollView scrollView = null;

	/**
	 * container of the page indicator dots.
	 */
	private LinearLayout sheetContainer = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;

	/**
	 * constructor
	 * @param menu : the option menu that owns this view.
	 * @param context : context of application.
	 */
	public OptionMenuView(OptionMenu menu, Context context) {
		super(context);
		this.menu = menu;

		menu.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * inflate layout file.
		 */
		ViewGroup rootContainer = (ViewGroup) menu.inflater.inflate(menu.menuLayoutId, this);
		// Children are found by position, so the menu layout must keep the indicator, the scroll
		// view holder and the two arrow rows in that order.
		ViewGroup container = (ViewGroup) rootContainer.getChildAt(0);
		scrollView = (OptionMenuScrollView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
		sheetContainer = (LinearLayout) container.getChildAt(0);
		leftArrow = (ImageView) ((ViewGroup) container.getChildAt(2)).getChildAt(1);
		rightArrow = (ImageView) ((ViewGroup) container.getChildAt(3)).getChildAt(1);

		TextView titleBar = (TextView) ((ViewGroup) container.getChildAt(2))
				.getChildAt(0);
		titleBar.setOnTouchListener(new MenuTouchBlocker(this, menu));

		titleBar = (TextView) ((ViewGroup) container.getChildAt(3)).getChildAt(0);
		titleBar.setOnTouchListener(new SubMenuTouchBlocker(this, menu));

		scrollView.setOnScrollFinishListener(new PageChangeRelay(this, menu));

		leftArrow.setOnClickListener(new PrevPageClickListener(this, menu));

		rightArrow.setOnClickListener(new NextPageClickListener(this, menu));

	}

	/**
	 * show/hide the arrow image to left and right side of indicator. 
	 * @param iSheet : the page number of option menu to show.
	 */
	final void updateArrows(int iSheet) {
		// With one sheet or none, both arrows are hidden.
		if (menu.sheetCount <= 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
		else {
			if (iSheet > 0) {
				leftArrow.setVisibility(View.VISIBLE);
			}
			else {
				leftArrow.setVisibility(View.INVISIBLE);
			}

			if (iSheet < menu.sheetCount - 1) {
				rightArrow.setVisibility(View.VISIBLE);
			}
			else {
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * update the indicator and the arrows for the specified sheet.
	 * @param iSheet : the page number of option menu.
	 */
	public void setCurrentSheet(int iSheet) {
		updateIndicator(iSheet, true);
	}

	/**
	 * initialize the item of specified sheet and order.
	 * @param iSheet : sheet number that it want to initialize.
	 * @param iOrder : order number that it want to initialize.
	 */
	public void clearItem(int iSheet, int iOrder) {
		if (scrollView == null) {
			/**
			 * inflate layout file.
			 */
			ViewGroup rootContainer = (ViewGroup) menu.inflater.inflate(menu.menuLayoutId, null);
			ViewGroup container = (ViewGroup) rootContainer.getChildAt(1);
			scrollView = (OptionMenuScrollView) container.getChildAt(0);
		}

		// An order above 4 matches ITEMS_PER_SHEET of 5; out-of-range requests are ignored.
		if (iSheet < 0 || iSheet > scrollView.getChildCount() - 1 || iOrder < 0 || iOrder > 4) {
			return;
		}
		MenuSheet sheet = (MenuSheet) scrollView.getChildAt(iSheet);
		if (sheet == null || iOrder > sheet.getChildCount() - 1) {
			return;
		}

		sheet.removeViewAt(iOrder);
		/**
		 * put a disabled blank item in the slot.
		 */
		OptionMenuItem item = new OptionMenuItem(menu.context, menu.itemLayoutId);
		// Id -1 keeps the blank item from matching a real item id.
		item.setId(-1);
		item.setClickListener(null);
		item.setLabel("");
		item.setEnabled(false);
		View itemView = item.view;

		LinearLayout.LayoutParams layoutParams =
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		itemView.setLayoutParams(layoutParams);

		sheet.addView(itemView, iOrder);
	}

	/**
	 * update the page indicator dots and the background for the specified sheet.
	 * @param iSheet : the page number of option menu.
	 * @param refreshArrows : "true" to update the page arrows too.
	 */
	protected void updateIndicator(int iSheet, boolean refreshArrows) {
		if (sheetContainer == null) {
			/**
			 * inflate layout file.
			 */
			ViewGroup rootContainer = (ViewGroup) menu.inflater.inflate(menu.menuLayoutId, null);
			sheetContainer = (LinearLayout) rootContainer.getChildAt(0);
		}
		// The dots are added or removed to match sheetCount before any of them is coloured.
		int indicatorSheets = sheetContainer.getChildCount();

		/**
		 * add or remove dots to match the sheet count.
		 */
		if (indicatorSheets < menu.sheetCount) {
			for (int k = 0; k < menu.sheetCount - indicatorSheets; ++k) {
				/**
				 * inflate layout file.
				 */
				ImageView imageView = (ImageView) menu.inflater.inflate(menu.dotLayoutId, null);

				sheetContainer.addView(imageView);
			}
		}
		else if (indicatorSheets > menu.sheetCount) {
			for (int k = indicatorSheets - 1; k > menu.sheetCount - 1; --k) {
				sheetContainer.removeViewAt(k);
			}
		}

		boolean bHasFoundPosMatch = false;

		indicatorSheets = sheetContainer.getChildCount();
		for (int k = 0; k < indicatorSheets; ++k) {
			if (iSheet == k) {
				ImageView imageView = (ImageView) sheetContainer.getChildAt(k);
				imageView.setImageResource(menu.dotSelectedRes);
				bHasFoundPosMatch = true;
			}
			else {
				ImageView imageView = (ImageView) sheetContainer.getChildAt(k);
				imageView.setImageResource(menu.dotNormalRes);
			}
		}

		/**
		 * select the first dot if no dot matches the sheet.
		 */
		if (!bHasFoundPosMatch && indicatorSheets > 0) {
			ImageView imageView = (ImageView) sheetContainer.getChildAt(0);
			imageView.setImageResource(menu.dotSelectedRes);
		}

		if (refreshArrows) {
			updateArrows(iSheet);
		}

		if (menu.sheetCount <= 1) {
			sheetContainer.setVisibility(View.INVISIBLE);
			// singleSheet, set here, controls the touch strip in DecorView and the choice of
			// background.
			menu.singleSheet = true;
			menu.menuView.getChildAt(0).setBackgroundResource(menu.singleBackgroundRes);
		}
		else {
			sheetContainer.setVisibility(View.VISIBLE);
			menu.singleSheet = false;
			menu.menuView.getChildAt(0).setBackgroundResource(menu.backgroundRes);
		}

		DeviceCompat.setSoftwareLayerIfNeeded(menu.menuView.getChildAt(0));
	}

	/**
	 * update the layout after add the item.
	 * @param listener : the click listener given to new sheets.
	 * @param itemSource : the item that has been added.
	 */
	public void addItemView(ItemSelectListener listener, OptionMenuItem itemSource) {

		menu.sheetCount = menu.countSheets();
		if (menu.sheetCount < 1) {
			return;
		}

		if (scrollView == null) {
			/**
			 * inflate layout file.
			 */
			ViewGroup rootContainer = (ViewGroup) menu.inflater.inflate(menu.menuLayoutId, null);
			ViewGroup container = (ViewGroup) rootContainer.getChildAt(1);
			scrollView = (OptionMenuScrollView) container.getChildAt(0);
		}
		int iSheet = itemSource.getSheet();
		int iOrder = itemSource.getOrder();
		int nSheets = scrollView.getChildCount();
		/**
		 * add sheets up to the item's sheet, or put the item in its sheet.
		 */
		if (itemSource.getSheet() > nSheets - 1) {
			for (int k = 0; k < itemSource.getSheet() - nSheets + 1; ++k) {
				MenuSheet sheet = (MenuSheet) menu.inflater.inflate(menu.sheetLayoutId, null);
				sheet.initialize(scrollView.getChildCount(), listener, menu.slotOccupied,
						menu.items, menu.itemLayoutId);
				scrollView.addView(sheet);
			}
			if (menu.selectedSheet == -1) {
				menu.menuView.setCurrentSheet(0);
			}
			else if (menu.selectedSheet > -1) {
				menu.menuView.setCurrentSheet(menu.selectedSheet);
			}

		}
		else {
			MenuSheet sheet = (MenuSheet) scrollView.getChildAt(iSheet);

			// The slot's view is swapped for the new item's view at the same index.
			sheet.removeViewAt(iOrder);

			OptionMenuItem itemTarget = (OptionMenuItem) menu.items
					.get(iSheet * OptionMenu.ITEMS_PER_SHEET + iOrder);
			if (menu.itemClickListener != null) {
				itemTarget.setClickListener(menu.itemClickListener);
			}

			View view = itemTarget.view;

			LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

			view.setLayoutParams(layoutParams);

			/**
			 * put new view to current sheet.
			 */
			sheet.addView(view, iOrder);
		}
	}

	/**
	 * remove the specified number of sheet.
	 * @param number : number of sheet that is to be removed.
	 */
	public void removeSheets(int number) {
		if (scrollView == null) {
			/**
			 * inflate layout file.
			 */
			ViewGroup rootContainer = (ViewGroup) menu.inflater.inflate(menu.menuLayoutId, null);
			ViewGroup container = (ViewGroup) rootContainer.getChildAt(1);
			scrollView = (OptionMenuScrollView) container.getChildAt(0);
		}

		/**
		 * remove the last sheets.
		 */
		for (int k = 0; k < number; ++k) {
			int nChildren = scrollView.getChildCount();
			MenuSheet topSheet = (MenuSheet) scrollView.getChildAt(nChildren - 1);
			if (topSheet != null) {
				topSheet.removeAllViews();
			}

			// Sheets are removed from the end, so only trailing sheets can be dropped.
			scrollView.removeViewAt(nChildren - 1);
		}
	}
}
