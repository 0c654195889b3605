/*
 * Abstract base for a list element that keeps an origin, a size, a current item index and a
 * selection index, while subclasses supply per-item positions, sprites, types and flags.
 * getItemRect and getCurrentItemY both call the subclass's getItemPosition and build on the point
 * it fills, so their results follow the subclass layout rather than posX and posY. Setters only
 * store values; nothing here recomputes layout.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;

public abstract class ListItem implements Positionable {

	public static final int MODE_NONE = 0;
	public static final int MODE_HOVER = 1;
	public static final int MODE_PRESSED = 2;

	protected float posX;
	protected float posY;
	protected float width;
	protected float height;

	public int slotIndex;
	public int pageIndex;

	public int itemIndex;
	protected int groupIndex;
	protected int sectionIndex;

	/**
	 * Selected item index, or -1 for none; the constructor starts it at -1.
	 */
	protected int selection;

	/**
	 * Within this class it is only ever set to false, by the constructor and by clearChanged.
	 */
	protected boolean changed;

	public ListItem(float x, float y) {
		this.selection = -1;
		this.changed = false;
		// Zero width and height and item index 0 until a caller sets real bounds.
		setBounds(x, y, 0, 0, 0);
	}

	/**
	 * Argument order is y then x, the reverse of hitTestRegion.
	 */
	public abstract int hitTest(int y,  int x);

	public abstract int hitTestRegion(int event, int x, int y);

	@Override
	public void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
	}

	public void setBounds(float x, float y, float w, float h, int i) {
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		this.itemIndex = i;
	}

	public void setSelection(int i) {
		this.selection = i;
	}

	/**
	 * Selects the current item; clearHighlight drops the selection again.
	 */
	public void select() {
		setSelection(this.itemIndex);
	}

	public void clearHighlight() {
		setSelection(-1);
	}

	@Override
	public abstract void getItemPosition(int i, Point3 pos);

	/**
	 * Takes bounds and item index only; selection, group, section, slot and page indices keep
	 * their current values.
	 */
	public void copyFrom(ListItem item) {
		setBounds(item.posX, item.posY, item.width, item.height, item.itemIndex);
	}

	/**
	 * The default mapping ignores the group: mapIndex(3, 7) returns 7.
	 */
	public int mapIndex(int group, int item) {
		return item;
	}

	public abstract Camera3 getItemSprite(int m);

	public abstract int getItemType(int n);

	public abstract boolean isItemVisible(int i);

	public abstract int getItemLayer(int i);

	public float getSpacing() {
		return 0.0f;
	}

	public abstract int getItemGroup(int i);

	public abstract float getContentHeight();

	public void setWidth(float width) {
		this.width = width;
	}

	public abstract boolean isItemSelectable(int i);

	public void setHeight(float height) {
		this.height = height;
	}

	public abstract boolean isItemFocusable(int i);

	public abstract boolean isItemEnabled(int i);

	public float getOffsetX() {
		return 0.0f;
	}

	@Override
	public float getX() {
		return this.posX;
	}

	@Override
	public Camera3 getItemRect(int i) {
		// Centres a box of this element's width and height on the item's point: point (10, 20)
		// with width 4 and height 2 gives 8, 19, 12, 21.
		Point3 pos = new Point3();
		getItemPosition(i, pos);
		return new Camera3(pos.x - (this.width / 2), pos.y - (this.height / 2),
				   		  pos.x + (this.width / 2), pos.y + (this.height / 2));
	}

	public float getCurrentItemY() {
		Point3 pos = new Point3();
		// Reads the y of the current item from the subclass layout, not the stored posY.
		getItemPosition(this.itemIndex, pos);
		return pos.y;
	}

	@Override
	public float getY() {
		return this.posY;
	}

	public void setItemIndex(int i) {
		this.itemIndex = i;
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}
	
	public int getItemIndex() {
		return this.itemIndex;
	}
	
	public int getGroupIndex() {
		return this.groupIndex;
	}
	
	public int getSectionIndex() {
		return this.sectionIndex;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}
	
	public boolean isChanged() {
		return this.changed;
	}
	
	public void clearChanged() {
		this.changed = false;
	}
	
	public int getSelection() {
		return this.selection;
	}

}
