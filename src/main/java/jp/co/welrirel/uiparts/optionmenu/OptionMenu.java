package jp.co.welrirel.uiparts.optionmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.welrirel.util.DrawableIds;

/**
 * Paged popup menu of up to MAX_SHEET_ID sheets of ITEMS_PER_SHEET items each; an item's slot
 * index is sheet * ITEMS_PER_SHEET + order, e.g. sheet 2, order 3 gives slot 13.
 */
public class OptionMenu	{
	private static final String TAG = "OptionMenu";
	/**
	 * register the instances of option menu item.
	 */
	HashMap items;
	/**
	 * control option menu view
	 */
	OptionMenuView menuView = null;
	/**
	 * the resource id of layout file of an item.
	 */
	int itemLayoutId = 0;
	/**
	 * the resource id of layout file of a page indicator dot.
	 */
	int dotLayoutId = 0;
	/**
	 * the resource id of background image.
	 */
	int backgroundRes = 0;
	/**
	 * the resource id of background image in which only one sheet.
	 */
	int singleBackgroundRes = 0;
	/**
	 * the resource id of layout file of main view.
	 */
	int menuLayoutId = 0;
	/**
	 * the resource id of layout file of option menu sheet.
	 */
	int sheetLayoutId = 0;
	/**
	 * the resource id of fullcolor image in which the sheet has been selected.
	 */
	int dotSelectedRes = 0;
	/**
	 * the resource id of fullcolor image in which the sheet has not been selected.
	 */
	int dotNormalRes = 0;
	/**
	 * the resource id of animation style.
	 */
	int animStyle = 0;
	/**
	 * rectangles in which touches are passed through to the activity.
	 */
	Rect[] touchRects;

	/**
	 * set if it has only one option menu sheet to display.
	 */
	boolean singleSheet = false;
	/**
	 * offset of the items from the top of the menu when only one sheet is shown.
	 */
	int bottomOffset = DEFAULT_ITEM_OFFSET;
	/**
	 * the state that shows option menu sheet has been opened state.
	 */
	private static final int STATE_OPENED = 1;
	/**
	 * the state that shows option menu sheet has been closed state.
	 */
	static final int STATE_CLOSED = 2;
	/**
	 * menu height for which TALL_ITEM_OFFSET is used.
	 */
	static final int TALL_DECOR_HEIGHT = 203;
	/**
	 * the distance to the uppermost item location.
	 */
	static final int DEFAULT_ITEM_OFFSET = 28;
	/**
	 * the distance to the uppermost item location in a menu of TALL_DECOR_HEIGHT.
	 */
	static final int TALL_ITEM_OFFSET = 38;

	/**
	 * maximum page number which option menu uses.
	 */
	private static final int MAX_SHEET_ID = 10;
	/**
	 * number of item that the option menu sheet can display.
	 */
	static final int ITEMS_PER_SHEET = 5;
	/**
	 * maximum number of item that can be register to one page.
	 */
	private static final int MAX_ORDER_ID = 5;

	/**
	 * the state of option menu sheet.
	 */
	int state = STATE_CLOSED;
	/**
	 * the page number of option menu.
	 */
	int selectedSheet = -1;
	/**
	 * the sheet saved when the menu was last dismissed.
	 */
	int savedSheet = -1;
	/**
	 * set when the next dismissal must not save the current sheet.
	 */
	boolean pendingRestore = false;
	/**
	 * the sheet opened by default, -1 for the middle sheet.
	 */
	private int pendingSheet = -1;
	/**
	 * the total number of page of option menu sheet.
	 */
	int sheetCount = -1;
	private boolean enabled = true;
	/**
	 * set while touches are locked.
	 */
	boolean touchLocked = false;

	ItemSelectListener itemClickListener = null;
	MenuVisibilityListener visibilityListener = null;

	/** Bottom of the visible display frame, or the display height for a non-activity context. */
	int screenHeight;

	private int orientation;

	private DecorView decorView = null;
	
	Context context = null;
	LayoutInflater inflater = null;

	/**
	 * 1 for each slot that holds an item.
	 */
	int[] slotOccupied = new int[MAX_SHEET_ID * ITEMS_PER_SHEET];

	/**
	 * Uses DrawableIds.drawable446 and DrawableIds.drawable474 as the multi-sheet and single-sheet
	 * backgrounds.
	 */
	public OptionMenu(Context context, int itemLayoutId, int dotLayoutId, int menuLayoutId,
			int sheetLayoutId, int dotSelectedRes, int dotNormalRes, int animStyle) {
		this(context, itemLayoutId, dotLayoutId, menuLayoutId, sheetLayoutId,
				dotSelectedRes, dotNormalRes, animStyle,
				DrawableIds.drawable446, DrawableIds.drawable474);
	}

	/**
	 * constructor
	 * @param context : context of application.
	 * @param itemLayoutId : the resource id of layout file of an item.
	 * @param dotLayoutId : the resource id of layout file of a page indicator dot.
	 * @param menuLayoutId : the resource id of layout file of main view.
	 * @param sheetLayoutId : the resource id of layout file of option menu sheet.
	 * @param dotSelectedRes : the resource id of fullcolor image in which the sheet has been selected.
	 * @param dotNormalRes : the resource id of fullcolor image in which the sheet has not been selected.
	 * @param animStyle : the resource id of animation style.
	 * @param backgroundRes : the resource id of background image.
	 * @param singleBackgroundRes : the resource id of background image in which only one sheet.
	 */
	public OptionMenu(Context context, int itemLayoutId, int dotLayoutId, int menuLayoutId,
			int sheetLayoutId, int dotSelectedRes, int dotNormalRes, int animStyle, int backgroundRes, int singleBackgroundRes) {
		
		this.itemLayoutId = itemLayoutId;
		this.dotLayoutId = dotLayoutId;
		this.menuLayoutId = menuLayoutId;
		this.sheetLayoutId = sheetLayoutId;
		this.dotSelectedRes = dotSelectedRes;
		this.dotNormalRes = dotNormalRes;
		this.animStyle = animStyle;

		this.backgroundRes = backgroundRes;
		this.singleBackgroundRes = singleBackgroundRes;

		items = new HashMap();

		this.context = context;

		menuView = new OptionMenuView(this, context);

		// The orientation is recorded so that showSheet can rebuild the views when it changes
		// before the next show.
		orientation = context.getResources().getConfiguration().orientation;
		if (context instanceof Activity) {
			Rect visibleBounds = new Rect();
			((Activity) context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(visibleBounds);
			// Only the bottom of the visible frame is kept; DecorView subtracts its own height
			// from it to map touches into activity coordinates.
			screenHeight = visibleBounds.bottom;
		}
		else {
			screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}
	}

	/**
	 * Showing the option menu of appointed page number.
	 * @param sheet : the page number of option menu to show.
	 * @param refreshArrows : "true" to update the page arrows.
	 */
	private void showSheet(int sheet, boolean refreshArrows) {
		/**
		 * Rebuild the menu if the orientation has changed.
		 */
		if (context.getResources().getConfiguration()
				.orientation != orientation) {
			// rebuild reads the orientation itself; the assignment after it keeps the two in step.
			rebuild();
			orientation = context.getResources().getConfiguration().orientation;
		}

		sheetCount = countSheets();
		// A request for a sheet outside 0..sheetCount-1, or on an empty menu, leaves state and
		// selection unchanged.
		if (sheetCount < 1 || sheet < 0 || sheet > sheetCount - 1)
			return;
		selectedSheet = sheet;

		if (state == STATE_CLOSED) {
			state = STATE_OPENED;

			// The first opening jumps to the sheet without animation; while open, a smooth scroll
			// is used instead.
			menuView.scrollView.scrollToSheet(sheet);

			// The decor view is created lazily by whichever of showSheet, setVolumeStream, dismiss
			// or rebuild runs first.
			if (decorView == null) {
				decorView = new DecorView(this, context);
				decorView.addView(menuView);
			}
			decorView.show();

		}
		else if (state == STATE_OPENED) {
			menuView.scrollView.smoothScrollToSheet(sheet);
		}
		menuView.updateIndicator(sheet, refreshArrows);
	}

	/**
	 * Count and return the page number of option menu.
	 * @return : the total page number of option menu sheet.
	 */
	final int countSheets() {
		// Counts sheets up to the last occupied slot, so empty sheets before it still count; with
		// slots 0 and 12 occupied the result is 3, and with no slots occupied it is 0.
		int iSlot = 0;

		int iCountSheet = 0;

		// Determine the last occupied slot.
		for (iSlot = slotOccupied.length - 1; iSlot >= 0; iSlot--) {
			/**
			 * Total page number is the quoetient of the index of the found slot
			 * divided by ITEMS_PER_SHEET.
			 */
			if (slotOccupied[iSlot] == 1) {
				iCountSheet = iSlot / ITEMS_PER_SHEET + 1;
				break;
			}
		}

		return iCountSheet;
	}

	/**
	 * get the page number of mid page of option menu.
	 * @return : the middle page number of option menu, or the preferred sheet if one is set.
	 */
	private int middleSheet() {
		int iIndex = -1;

		if (pendingSheet == -1) {
			/**
			 * get the total page number of option menu.
			 */
			sheetCount = countSheets();
			
			// With an even count the lower of the two middle sheets is taken, e.g. 4 sheets give 1
			// and 5 sheets give 2; an empty menu gives 0.
			if (sheetCount % 2 == 0) {
				iIndex = (sheetCount - 1) / 2;
			}
			else {
				iIndex = sheetCount / 2;
			}

		}
		else {
			iIndex = pendingSheet;
		}
		return iIndex;
	}

	/**
	 * Creates an item with the given label and icon.
	 * @param label : the label of the item.
	 * @param icon : the resource id of the icon.
	 * @return : the created item.
	 */
	public OptionMenuItem createItem(String label, int icon) {
		// The item is not placed yet; addItem assigns its id, sheet and order.
		OptionMenuItem newItem = new OptionMenuItem(context, itemLayoutId);
		newItem.setIcon(icon);
		newItem.setLabel(label);
		
		newItem.attachMenu(this);

		return newItem;
	}

	/**
	 * add the item to option menu sheet.
	 * @param item : the added item.
	 * @param sheet : the page number of added option menu.
	 * @param itemId : the id of option item.
	 * @param order : the order of option item.
	 * @return "item" : the added item.
	 */
	public OptionMenuItem addItem(OptionMenuItem item, int sheet, int itemId,
			int order) {
		item.setId(itemId);
		// The index is computed before the range checks but is used only after both have passed.
		int iIndex = sheet * ITEMS_PER_SHEET + order;

		if (sheet < 0 || sheet > MAX_SHEET_ID - 1) {
			throw new IllegalArgumentException("sheet id is less than 0 or more than max value.");
		}

		if (order < 0 || order > MAX_ORDER_ID - 1) {
			throw new IllegalArgumentException("order id is less than 0 or more than max value.");
		}

		// A slot can hold only one item; remove it first to replace it.
		if (slotOccupied[iIndex] == 1) {
			throw new IllegalArgumentException(
					"item is already exist at sheet " + sheet + ", order " + order);
		}

		/**
		 * Reject an id that is already in use.
		 */
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					throw new IllegalArgumentException("the same item id has exist.");
				}
			}
		}

		slotOccupied[iIndex] = 1;

		items.put(iIndex, item);

		item.setSheet(sheet);
		item.setOrder(order);

		// The view update comes last because addItemView reads the item back from items by its
		// slot index.
		menuView.addItemView(itemClickListener, item);

		return item;
	}

	/**
	 * Sets the audio stream controlled by the volume keys while the menu has focus.
	 * @param streamType : the audio stream type.
	 */
	public final void setVolumeStream(int streamType) {
		if (decorView == null) {
			decorView = new DecorView(this, context);
			decorView.addView(menuView);
		}
		decorView.setVolumeControlStream(streamType);
	}

	/**
	 * set the item image to option menu item.
	 * @param itemId : added item id.
	 * @param imageRes : the resource id of image which it sets.
	 */
	public void setItemImage(int itemId, int imageRes) {
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					ommItem.setImage(imageRes);
					break;
				}
			}
		}

	}

	/**
	 * set the label of item to option menu.
	 * @param itemId : the item id to seted label name.
	 * @param label : the label name that set to the item.
	 */
	public void setItemText(int itemId, String label) {
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					ommItem.setText(label);
					break;
				}
			}
		}

	}

	/**
	 * set the specified item enable or disable.
	 * @param itemId : the item id that need to set enable or disable.
	 * @param enabled : if "true" is enable. "false" is disable.
	 */
	public void setItemEnabled(int itemId, boolean enabled) {
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					ommItem.setEnabled(enabled);
					break;
				}
			}
		}
	}

	/**
	 * set listener method to click the item to option menu.
	 * @param listener : eventListener of option menu.
	 */
	public void setItemClickListener(ItemSelectListener listener) {
		this.itemClickListener = listener;
		
		// Items added later pick up the listener from addItemView, not from here.
		if (items == null || items.size() < 1) {
			return;
		}
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			
			// Entries are not null-checked here, unlike the lookup methods.
			ommItem.setClickListener(listener);
		}
	}

	/**
	 * set Listener that monitor the option menu open or close. 
	 * @param listener : the visibility monitor Listener of option menu.
	 */
	public void setVisibilityListener(MenuVisibilityListener listener) {
		this.visibilityListener = listener;
	}

	/**
	 * Locks/unlocks touch events.
	 *
	 * @param locked
	 *            "true" to lock;"false" to unlock.
	 */
	protected void setTouchLocked(boolean locked) {
		this.touchLocked = locked;
	}

	/**
	 * Sets the rectangles in which a touch is passed through to the activity
	 * below the menu. The rectangle coordinates are those of the activity's
	 * screen.
	 *
	 * @param touchRects
	 *            An array of Rect, or null to clear.
	 */
	public void setTouchRects(Rect[] touchRects) {
		this.touchRects = touchRects;
	}

	/**
	 * Returns whether touches are currently locked.
	 *
	 * @return the touch lock setting
	 */
	protected boolean isTouchLocked() {
		return touchLocked;
	}

	/**
	 * Gets the {@link OptionMenuItem} with the specified id.
	 *
	 * @param itemId
	 *            Desired item Id
	 * @return The item, or null if no such item exists.
	 */
	public OptionMenuItem getItem(int itemId) {
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					return ommItem;
				}
			}
		}
		return null;
	}

	/**
	 * hide the option menu if it is open.
	 */
	public void dismiss() {
		// Only an open menu is dismissed; a second call does nothing.
		if (state != STATE_CLOSED) {
			if (decorView == null) {
				decorView = new DecorView(this, context);
				decorView.addView(menuView);
			}
			decorView.dismiss();
		}
	}

	/**
	 * set the label of item from a string resource.
	 * @param itemId : the item id to seted label name.
	 * @param textRes : the resource id of the label.
	 */
	public void setItemTextRes(int itemId, int textRes) {

		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem ommItem = (OptionMenuItem) entry.getValue();
			
			if (ommItem != null) {
				if (ommItem.getId() == itemId) {
					ommItem.setTextRes(textRes);
					break;
				}
			}
		}

	}

	/**
	 * Rebuilds the display with the current items.
	 */
	public void rebuild() {
		// Refresh the orientation and the screen height.
		orientation = context.getResources().getConfiguration().orientation;

		if (context instanceof Activity) {
			Rect visibleBounds = new Rect();
			((Activity) context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(visibleBounds);
			screenHeight = visibleBounds.bottom;
		} else {
			screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}

		// Record the original state of the OptionMenu.
		int sheetToBeShown = selectedSheet;
		int rulingSheet = savedSheet;
		int preferredSheet = pendingSheet;
		int numPages = sheetCount;
		boolean defaultOnReset = pendingRestore;

		// The items are copied first because removeItem and addItem change the map while it is
		// being walked.
		Iterator iterator = items.entrySet().iterator();
		ArrayList itemlist = new ArrayList<OptionMenuItem>();
		while (iterator.hasNext()) {
			itemlist.add(((Map.Entry) iterator.next()).getValue());
		}
		for (int i = 0; i < slotOccupied.length; ++i)
			slotOccupied[i] = 0;

		if (decorView == null) {
			decorView = new DecorView(this, context);
			// The new menu view is added below.
		}
		// All views are replaced, so new OptionMenuItem objects are made; references held by
		// callers to the old items go stale. The old sheets let go of the old items' views, which
		// callers may add again.
		menuView.removeSheets(menuView.scrollView.getChildCount());
		decorView.removeAllViews();
		menuView = new OptionMenuView(this, context);
		decorView.addView(menuView);

		for (int i = 0; i < itemlist.size(); i++) {
			/**
			 * Replace each item with a new one in the same place.
			 */
			OptionMenuItem item = (OptionMenuItem) itemlist.get(i);
			int sheet = item.getSheet();
			int itemId = item.getId();
			int order = item.getOrder();
			String label = item.getText();
			int icon = item.getIcon();
			boolean enabled = item.isEnabled();

			// Only label, icon, enabled state and position are carried over; images and click
			// listeners set earlier are not copied.
			OptionMenuItem mItem = createItem(label, icon);
			mItem.setEnabled(enabled);
			removeItem(itemId);
			addItem(mItem, sheet, itemId, order);
		}

		menuView.scrollView.scrollToSheet(sheetToBeShown);
		menuView.setCurrentSheet(sheetToBeShown);

		selectedSheet = sheetToBeShown;
		savedSheet = rulingSheet;
		pendingSheet = preferredSheet;
		sheetCount = numPages;

		// Keep the saved sheet within the sheet count.
		if (savedSheet > sheetCount - 1) {
			savedSheet = middleSheet();
		}
		pendingRestore = defaultOnReset;

	}

	/**
	 * remove the item with the specified id.
	 * @param itemId : the id of the item to remove.
	 */
	public void removeItem(int itemId) {
		Iterator iterator = items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			OptionMenuItem item = (OptionMenuItem) entry.getValue();
			if (item.getId() != itemId)
				continue;
			// The map key is the slot index given to it by addItem.
			int idOfSlot = (Integer)entry.getKey();


			int countBefore = countSheets();
			slotOccupied[idOfSlot] = 0;
			items.remove(entry.getKey());
			sheetCount = countSheets();

			// Remove additional sheets or the empty slot left by this item, as
			// appropriate.
			int pagesRemoved = countBefore - sheetCount;
			// When the last sheets become empty, those sheets are dropped; otherwise only the item
			// is blanked out in place.
			if (pagesRemoved > 0) {
				menuView.removeSheets(pagesRemoved);
			} else {
				menuView.clearItem(item.getSheet(), item.getOrder());
			}

			// If the selected sheet no longer exists, the selection goes back to the first sheet.
			if (selectedSheet > sheetCount - 1) {
				selectedSheet = 0;
				menuView.scrollView.scrollToSheet(selectedSheet);
			}
			menuView.setCurrentSheet(selectedSheet);
			break;
		}
	}

	/**
	 * show the default sheet.
	 */
	public void showDefault() {
		selectedSheet = middleSheet();
		showSheet(selectedSheet);
	}

	/**
	 * show the specified sheet and update the page arrows.
	 * @param iSheet : the page number of option menu to show.
	 */
	public void showSheet(int iSheet) {
		showSheet(iSheet, true);
	}

	/*
	 * Shows the specified sheet without updating the page arrows.
	 */
	protected void showSheetSilently(int iSheet) {
		showSheet(iSheet, false);
	}

	/**
	 * Opens the menu on the saved sheet, or on the default sheet if none is saved.
	 */
	public void restoreSheet() {
		// An open menu is left on its current sheet.
		if (state != STATE_OPENED) { // If the menu is not already open...
			if (savedSheet == -1 || savedSheet > countSheets() - 1) {
				showDefault();
			} else {
				showSheet(savedSheet);
				selectedSheet = savedSheet;
			}
		}
	}

	public int getCurrentSheet() {
		return selectedSheet;
	}

	/**
	 * Sets the sheet that is opened by default.
	 * @param sheet : the page number of option menu.
	 */
	public void setPreferredSheet(int sheet) {
		// Only existing sheets are accepted, so items must be added before the preferred sheet is
		// set.
		int maxSheetId = countSheets() - 1;
		if (sheet < 0 || sheet > maxSheetId) {
			throw new IllegalArgumentException("sheet id is less than 0 or more than max value.");
		}

		this.pendingSheet = sheet;
	}

	/**
	 * Clears the saved sheet. While the menu is open, the next dismissal does
	 * not save the current sheet.
	 */
	public void reset() {
		savedSheet = -1;
		if (state == STATE_OPENED) {
			// Without this flag, dismissing the open menu would save the current sheet again right
			// after it was cleared.
			pendingRestore = true;
		}
	}
}
