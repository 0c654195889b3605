/*
 * Looks up menu view types in a MenuItemInfo array, read once from MenuItemHolder when the class
 * initializes. Entries are matched by id or by instance type. Every lookup is a linear scan that
 * stops at the first match, and an unknown id gives null, false or -1.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.view.View;

public class ViewTypeTable {
	private static MenuItemInfo[] sViewTypes = MenuItemHolder.getItems();

	/**
	 * Returns the position of the first entry whose type the view is an instance of, so a subclass
	 * matches an earlier entry for its parent type.
	 */
	public static int indexOfView(View view) {
		int index = 0;
		for( MenuItemInfo item : sViewTypes ) {
			
			if( item.getType().isInstance( view ) ) {
				return index;
			}

			index += 1;
		}

		return -1;
	}

	public static View createView(Integer viewType, Context context) {
		View view = null;
		
		for( MenuItemInfo item : sViewTypes ) {
			if( item.getId() == viewType ) {
				try {
					// Needs a public constructor taking a Context; a failure is printed and null
					// is returned.
					view = (View) item.getType().getConstructor(Context.class).newInstance(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return view;
	}


	public static String getViewName(Integer viewType) {

		String result =null;

		for( MenuItemInfo item : sViewTypes ) {
			if( item.getId() == viewType.intValue() ) {
				result = item.getName();
				break;
			}
		}

		return result;
	}

	/**
	 * Copies src and then appends every table id, keeping duplicates: src {5} with ids 1 and 2
	 * gives {5, 1, 2}.
	 */
	public static int[] appendViewTypes(int[] src) {

		int index = 0;

		int[] result = new int[src.length + sViewTypes.length];

		for( int viewType : src ) {

			result[index ++] = viewType;

		}

		for( MenuItemInfo item : sViewTypes ) {

			result[index ++] = item.getId();

		}

		return result;
	}

	public static MenuItemInfo[] getViewTypes() {
		return sViewTypes;
	}

	public static boolean isFlagSet(int viewType) {
		boolean result = false;

		for( MenuItemInfo item : sViewTypes ) {
			if( item.getId() == viewType ) {
				result = item.isEnabled();
				break;
			}
		}

		return result;
	}

	public static boolean isViewEnabled(int viewType) {
		boolean result = false;

		for( MenuItemInfo item : sViewTypes ) {
			if( item.getId() == viewType ) {
				// Reports the entry's visibility, not its enabled flag.
				result = item.isVisible();
				break;
			}
		}

		return result;
	}

	public static boolean hasViewType(int viewType) {
		boolean result = false;

		for( MenuItemInfo item : sViewTypes ) {
			if( item.getId() == viewType ) {
				result = true;
				break;
			}
		}

		return result;
	}
}
