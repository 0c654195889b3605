/*
 * Places TabCarousel items evenly on a circle and turns the ring so a chosen index sits at angle
 * zero. rotateTo and scrollTo ease the items to their new angles, clear the active flags and
 * record the index. animateTo records the index first, snaps the items into place, and attaches
 * angle weights plus a HighlightAnimation that later calls highlightSelected. Rendering and input
 * are passed to every item.
 */
package jp.co.welrirel.exapps.deskapp.graphics.menu.circular;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

public class CircularMenu extends SpriteSettings {
	
	public static final float ITEM_SCALE     = 9.0f;
	public static final int ANIMATION_DURATION = 1000;
	
	/**
	 * Stays -1 until rotateTo or animateTo runs; no list index equals -1, so highlightSelected
	 * then focuses nothing.
	 */
	private int selectedIndex      = -1;
	
	protected List items = new ArrayList();

	public CircularMenu(Context context, Renderer render, SpriteSettings params) {
		super(context, render, params);
		
	}
	
	/**
	 * Divides the full circle by the item count, so 4 items give PI/2; with no items the division
	 * yields Infinity, and the callers' loops then run zero times.
	 */
	private float getAngleStep() {
		return (float) (Math.PI*2 / items.size());
	}
	
	protected void resetItems() {
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			
			item.setActive(false);
			item.refreshAll();
		}
	}
	
	protected void highlightSelected() {
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			
			// Only the selected item is made active here; the others keep whatever active flag
			// they had, and only resetItems clears it.
			if(i == selectedIndex)
				item.setActive(true);
			
			item.setAllFocused(i == selectedIndex ? true : false);
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void rotateTo(int index, int duration) {
		float step    = getAngleStep();
		// Shifts the angles so the target lands at zero: index 1 of 4 gives -PI/2, which puts item
		// 1 at 0 and item 3 at PI.
		float offArgs = -(step * index);
		
		float[] offsets = new float[3];
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			item.setCameraZ(ITEM_SCALE);
			
			offsets[1] = (float) (i * step + offArgs);
			item.draw(offsets, duration, MotionUtils.QUAD_OUT_INTERPOLATOR);
		}
		
		// Runs after the draw calls are queued, so every item ends up inactive; highlighting is
		// left to a later highlightSelected call.
		resetItems();
		selectedIndex = index;
	}
	
	public void scrollTo(int index) {
		rotateTo(index, ANIMATION_DURATION);
	}
	
	public void animateTo(int index) {
		AngleWeightFunction angleWeights = new AngleWeightFunction(this);
		float step = getAngleStep();
		
		selectedIndex = index;
		float offArgs = -(step * selectedIndex);
		
		float[] offsets = {0, 0, 0};
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			item.setCameraZ(ITEM_SCALE);
			
			offsets[1] = (float) (i * step + offArgs);
			// With zero duration and no interpolator, each item is placed at its angle at once.
			item.draw(offsets, 0, null);
			item.addEffect(angleWeights);
			
			// highlight the selected element once the waypoint is reached
			if(i == 0) {
			  // Added to item 0 only, so highlightSelected runs once per call rather than once per
			  // item.
			  item.addEffect(new HighlightAnimation(this, ANIMATION_DURATION));
			}
		}
	}
	
	////////// Implement SpriteSettings's handlers

	public void onUpdate() { }

	/** Hooks for the menu's owner (TabGroupPart): refresh and background requests. */
	public void onRefreshRequest() { }

	public void onBackground() { }

	public void onRefreshTabs() { }

	@Override
	public void onSurfaceChanged(Renderer glview, int width, int height) { }

	@Override
	public void prepare(Renderer glview, GL11 gl) { }

	@Override
	public void render(Renderer r, GL11 gl) { }

	@Override
	public void addToRenderList(Renderer r, RenderList queue) {
		queue.sprites.add(this);

		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			item.addToRenderList(r, queue);
		}
	}

	@Override
	public void onSensorChanged(Renderer r, SensorEvent se) { }

	@Override
	public boolean onKeyDown(int key, KeyEvent e) {
		boolean consumed = false;
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			// Uses |= rather than || so every item still receives the key even after an earlier
			// one has consumed it.
			consumed |= item.onKeyDown(key, e);
		}
		return consumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean consumed = false;
		for(int i=0; i<items.size(); i++) {
			TabCarousel item = (TabCarousel) items.get(i);
			consumed |= item.onTouchEvent(e);
		}
		return consumed;
	}
	
	@Override
	public boolean onKeyUp(int key, KeyEvent e) {
		return false;
	}
}
