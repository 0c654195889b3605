/*
 * Places items on a grid of sectionIndex columns, horizontally centred on the origin, and maps
 * directional keys and scroll offsets onto it. An index splits into column index % sectionIndex
 * and row index / sectionIndex, which getItemPosition turns into cell centres using width, height
 * and the gaps slotIndex and pageIndex. Scrolling moves in whole rows of height + pageIndex. Every
 * division and modulo uses sectionIndex, so it must be nonzero.
 */
package jp.co.welrirel.exapps.deskapp.table;

import android.view.KeyEvent;

import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableLayout;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;

public class GridLayout extends ListItem {
	/**
	 * Scratch objects for getItemSprite, so each call overwrites the Camera3 it returned before.
	 */
	private Point3 startPoint = new Point3();
	private Point3 endPoint = new Point3();
	private Camera3 cellRect = new Camera3();
	protected float contentWidth;
	protected float cellHeight;
	protected float halfHeight;

	public GridLayout(float width, float height) {
		super(width, height);
	}

	public float getNegHalfHeight() {
		return -halfHeight;
	}

	public float getHalfHeight() {
		return halfHeight;
	}

	public int getMinIndex() {
		return 0;
	}

	public int getMaxIndex() {
		int i;
		
		// Rows past the first groupIndex: sectionIndex 3 and itemIndex 10 give last row 3, so 4
		// rows minus groupIndex 2 is 2.
		i = getItemLayer(itemIndex) + 1 - groupIndex;
		if (i < getMinIndex()) {
			return getMinIndex();
		}
		return i;
	}

	protected float getContentWidth() {
		return contentWidth;
	}

	protected float getContentHeight2() {
		return cellHeight;
	}
	
	@Override
	public int hitTest(int index, int keycode) {
		int i;
		
		i = -1;
		// Moves stay on the grid: no left from column 0, no right from the last column, no up from
		// row 0.
		if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (index % sectionIndex != 0) {
				i = index - 1;
			}
		} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (index % sectionIndex != sectionIndex - 1) {
				i = index + 1;
			}
		} else if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
			if (index - sectionIndex >= 0) {
				i = index - sectionIndex;
			}
		} else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down advances by one row, like mapIndex.
			i = index + sectionIndex;
		}
		// Results are clamped to 0..itemIndex, which bounds a down move past the last item.
		if (i < 0) {
			i = 0;
		}
		else if (i > itemIndex) {
			i = itemIndex;
		}
		return i;
	}

	@Override
	public int hitTestRegion(int index, int maxIndex, int keycode) {
		// Left goes to index + sectionIndex - 1, capped at maxIndex; up returns the first index of
		// maxIndex's row (maxIndex 10, sectionIndex 3 gives 9); right and down keep index; other
		// keys give -1.
		if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
			index += sectionIndex - 1;
			index = index <= maxIndex ? index : maxIndex;
		} else if (keycode != KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (keycode == KeyEvent.KEYCODE_DPAD_UP)
				index = getItemType(getItemLayer(maxIndex));
			else if (keycode != KeyEvent.KEYCODE_DPAD_DOWN) {
				index = -1;
			}
		}
		return index;
	}

	public void setLayout(int groupIndex, int sectionIndex, int slotIndex, int pageIndex) {
		this.groupIndex = groupIndex;
		this.sectionIndex = sectionIndex;
		this.slotIndex = slotIndex;
		this.pageIndex = pageIndex;
		// Must follow the assignments, since the derived sizes read them.
		updateMetrics();
	}

	@Override
	public void getItemPosition(int index, Point3 point) {
		int column = getItemGroup(index);
		int row = getItemLayer(index);
		// With width 100, sectionIndex 3 and slotIndex 10, contentWidth is 320, so column 0 sits
		// at -110 and column 2 at 110.
		point.x = column * (width + slotIndex) - contentWidth / 2f + width / 2f;
		point.y = (height + pageIndex) * row + (height / 2f) - halfHeight;
		point.z = 0;
	}

	public void applyConfig(DeskTableLayout config) {
		super.copyFrom(config);
		groupIndex = config.groupIndex;
		sectionIndex = config.sectionIndex;
		slotIndex = config.slotIndex;
		pageIndex = config.pageIndex;
		updateMetrics();
	}

	@Override
	public int mapIndex(int keyCode, int index) {
		// Left, right and up are not bounds-checked, so callers may get -1 or values past
		// itemIndex.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			index++;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			index--;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			index -= sectionIndex;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			int next = index + sectionIndex;
			// With itemIndex 10 and sectionIndex 3, index 8 moves to 10, while index 9, already on
			// the last row, stays.
			if (next > itemIndex) {
				// past the end: jump to the last item unless already on the last row
				if (!isItemEnabled(index))
					index = itemIndex;
			} else {
				index = next;
			}
		}
		return index;
	}

	@Override
	public Camera3 getItemSprite(int index) {
		Point3 p1 = startPoint;
		Point3 p2 = endPoint;
		// index names a row here: i and j are its first and last cells, so the rectangle spans the
		// whole row.
		int i = sectionIndex * index;
		int j = sectionIndex * index + sectionIndex - 1;
		getItemPosition(i, p1);
		getItemPosition(j, p2);
		float left = p1.x - width / 2f;
		float right = p2.x + width / 2f;
		float top = p1.y - height / 2f;
		float bottom = p2.y + height / 2f;
		cellRect.min().set(left, top, 0);
		cellRect.max().set(right, bottom, 0);
		return cellRect;
	}

	@Override
	public int getItemType(int index) {
		return sectionIndex * index;
	}

	@Override
	public boolean isItemVisible(int i) {
		return i % sectionIndex == 0;
	}

	@Override
	public int getItemLayer(int i) {
		return i / sectionIndex;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public int getItemGroup(int index) {
		return index % sectionIndex;
	}

	@Override
	public float getContentHeight() {
		int maxIndex = getMaxIndex();
		if (maxIndex < 0) {
			return 0;
		} else {
			return maxIndex * (height + pageIndex);
		}
	}

	@Override
	public boolean isItemSelectable(int index) {
		// True at a row's end: the last column, or itemIndex on a short final row.
		return (index % sectionIndex == sectionIndex - 1 || index == itemIndex);
	}

	@Override
	public boolean isItemFocusable(int i) {
		return i < sectionIndex;
	}

	public int offsetToIndex(float offset) {
		return Math.round(offset / (height + pageIndex));
	}

	@Override
	public boolean isItemEnabled(int index) {
		return getItemLayer(index) == getItemLayer(itemIndex);
	}

	public float snapOffset(float offset) {
		int index = offsetToIndex(offset);
		int maxIndex = getMaxIndex();
		// Offset 200 with pitch 60 rounds to row 3, above maxIndex 2, so 120 is returned; a
		// negative row gives 0.
		if (index < 0) {
			maxIndex = 0;
		} else if (index <= maxIndex) {
			maxIndex = index;
		}
		return indexToOffset(maxIndex);
	}

	public float indexToOffset(int index) {
		return index * (height + pageIndex);
	}

	@Override
	public float getOffsetX() {
		// Returns item 0's y, height / 2 - halfHeight, allocating a new Point3 on each call.
		Point3 point = new Point3();
		getItemPosition(0, point);
		return point.y;
	}

	@Override
	public float getCurrentItemY() {
		Point3 point = new Point3();
		getItemPosition(itemIndex, point);
		return point.y;
	}

	@Override
	public int getGroupIndex() {
		return groupIndex;
	}

	@Override
	public int getSectionIndex() {
		return sectionIndex;
	}

	protected void updateMetrics() {
		contentWidth = width * sectionIndex + (sectionIndex - 1) * slotIndex;
		cellHeight = height;
		// groupIndex 2, height 50 and pageIndex 10 give 55, which centres two rows vertically.
		halfHeight = (groupIndex * height + (groupIndex - 1) * pageIndex) / 2f;
	}
}
