/*
 * Base for a table of sprites laid out by a GridLayout. It maps touches and the camera position
 * onto item indices and passes input and lifecycle calls to a TableInputController. Hit tests
 * convert screen coordinates to world units through the inherited camera, then scan an index range
 * from the TableModel for the closest cell centre. Key, touch and sensor events reach the listener
 * only when it is set, while handleScroll, start2 and stop call it directly. Scrolling goes to the
 * TableEyeController, and several methods are empty hooks for subclasses.
 */
package jp.co.welrirel.exapps.deskapp.table;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.cardstack.CardStackRenderer;
import jp.co.welrirel.exapps.deskapp.app.cardstack.DeskTableLayout;
import jp.co.welrirel.exapps.deskapp.app.cardstack.TableInputController;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;

public abstract class TableSprite extends BasicSprite {
	private static final String TAG = "TableSprite";
	/**
	 * Supplies the scratch Point3 stacks that the hit tests borrow and return.
	 */
	protected ObjectPools pool = new ObjectPools();
	protected GridLayout grid;
	protected TableEyeController scroller;
	public TableDrawer cache;
	public TableInputController listener;
	public TableModel spriteList;

	public TableSprite(Context context, Renderer glRenderer, SpriteSettings settings, DeskTableLayout behavior,
			TableEyeController scroller, CardStackRenderer renderer, TableInputController listener,
			TableModel spriteList) {
		super(context, glRenderer, settings);
		
		this.grid = behavior;
		this.scroller = scroller;
		this.cache = renderer;
		this.listener = listener;
		this.spriteList = spriteList;
	}

	/**
	 * Picks the drag-range item whose row offset lies closest to the camera's targetY. Each item's
	 * y is shifted by half the behavior's height, then snapped to a whole row by grid.snapOffset.
	 * Ties keep the lower index because the comparison is strict.
	 */
	public int getNearestIndex() {
		float minDistance = Float.MAX_VALUE;
		float target = camera.targetY;
		Range indexrange = spriteList.getDragRange();
		Point3 itemPosition = new Point3();
		int index = indexrange.getMin();
		int nearest = -1;
		for(; index <= indexrange.getMax(); index++) {
			getBehavior().getItemPosition(index, itemPosition);
			itemPosition.y = itemPosition.y + getBehavior().getHeight() / 2F;
			itemPosition.y = grid.snapOffset(itemPosition.y);
			float distance = Math.abs(target - itemPosition.y);
			if(minDistance > distance) {
				minDistance = distance;
				nearest = index;
			}
		}

		// An empty drag range leaves nearest at -1 and minDistance at Float.MAX_VALUE, so the
		// range minimum is returned.
		if(nearest == -1) {
			if(minDistance < 0.0F)
				nearest = spriteList.getDragRange().getMax();
			else
				nearest = spriteList.getDragRange().getMin();
		}
		return nearest;
	}

	public void scrollToCurrent() {
		// Passes targetY as x and 1.0F as y to scrollToAnimated, which scrolls over a time of 500.
		scrollToAnimated(camera.targetY, 1.0F);
	}

	public int getCenterIndex() {
		return Math.round(camera.scaleToWorld(-camera.targetY));
	}

	public int findNearestSprite(int x, int y, Point3 point) {
		ObjectStack stack;
		Point3 touchPoint;
		Point3 itemPosition;
		int min;
		int max;
		float minDistance;
		int nearest;
		// Both scratch points must be pushed back to the pool, which the finally block does even
		// when a lookup throws.
		stack = pool.getPrimaryPool();
		touchPoint = (Point3) stack.pop();
		itemPosition = (Point3) stack.pop();
		camera.mapToScreen(x, y, 0.0F, touchPoint);
		touchPoint.x = camera.scaleToWorld(touchPoint.x);
		touchPoint.y = camera.scaleToWorld(touchPoint.y);
		Range indexrange = spriteList.getContentRange();
		// Min and max are read together under the range's lock; the scan itself runs outside it.
		synchronized(indexrange) {
			min = indexrange.getMin();
			max = indexrange.getMax();
			// Positive infinity, so any finite distance beats it; an empty range (min > max)
			// returns -1 and leaves point untouched.
			minDistance = (1.0F / 0.0F);
			nearest = -1;
		}
		try {
			for(int i = min; i <= max; i++) {
				grid.getItemPosition(i, itemPosition);
				// Sums of squares are compared without a square root, since only their order
				// matters; the winner's position is copied into the caller's point.
				float distance = (touchPoint.x - itemPosition.x) * (touchPoint.x - itemPosition.x) + (touchPoint.y - itemPosition.y)
						* (touchPoint.y - itemPosition.y) + (touchPoint.y - itemPosition.y) * (touchPoint.y - itemPosition.y);
				if(distance < minDistance) {
					minDistance = distance;
					nearest = i;
					point.copyFrom(itemPosition);
				}
			}
		} finally {
			stack.push(itemPosition);
			stack.push(touchPoint);
		}
		return nearest;
	}

	public void scrollTo(float x, float y, int time) {
		scroller.scrollTo(x, y, 1.0F, time);
	}

	public void onItemChanged(int first, int second, boolean flag) {
	}
	
	@Override
	public void onSensorEvent(Renderer renderer, SensorEvent event) {
		if(listener != null) {
			listener.onSensor(renderer, event);
		}
	}

	@Override
	public void onPrepareDraw(Renderer renderer, RenderList renderlist) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(listener != null) {
			handled = listener.onKey(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if(listener != null) {
			handled = listener.onTouch(event);
		}
		return handled;
	}

	@Override
	public boolean handleScroll(Renderer renderer, float delta) {
		boolean handled = false;

		// True only while the listener reports a selection, after its zoom animation is advanced;
		// listener must be non-null here.
		if(listener.hasSelection()) {
			listener.updateZoomAnimation();
			handled = true;
		}
		return handled;
	}

	/**
	 * Returns -1 at once when the drag range is empty, but scans the content range, using
	 * Euclidean distance in double precision.
	 */
	public int getSpriteAt(float x, float y) {
		int nearest = -1;
		if(!spriteList.isDragRangeEmpty()) {
			ObjectStack stack = pool.getPrimaryPool();
			Point3 mCenter = (Point3) stack.pop();
			Point3 itemPosition = (Point3) stack.pop();
			try {
				double minDist = Double.MAX_VALUE;
				camera.mapToScreen(x, y, 0.0F, mCenter);
				mCenter.x = camera.scaleToWorld(mCenter.x);
				mCenter.y = camera.scaleToWorld(mCenter.y);
				Range range = spriteList.getContentRange();
				int min;
				int max;

				synchronized(range) {
					min = range.getMin();
					max = range.getMax();
				}

				for(int i = min; i <= max; i++) {
					grid.getItemPosition(i, itemPosition);
					double dist = Math.sqrt((mCenter.x - itemPosition.x) * (mCenter.x - itemPosition.x)
							+ (mCenter.y - itemPosition.y) * (mCenter.y - itemPosition.y));
					if(dist < minDist) {
						minDist = dist;
						nearest = i;
					}
				}
			} finally {
				stack.push(mCenter);
				stack.push(itemPosition);
			}
		}
		return nearest;
	}

	public void scrollToAnimated(float x, float y) {
		scrollTo(x, y, 500);
	}

	@Override
	public void onDrawFrame(Renderer renderer, GL11 gl) {
	}
	
	public int getIndexOffset(int first, int second) {
		return 0;
	}

	public void onSelected(int first, int second) {
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(listener != null) {
			handled = listener.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	public TableItem getSprite(int index) {
		return spriteList.getItem(index);
	}

	@Override
	public void start2() {
		// start2 and stop call the listener without a null check, so it must be set first.
		listener.start();
	}

	@Override
	public void stop() {
		listener.stop();
	}
}
