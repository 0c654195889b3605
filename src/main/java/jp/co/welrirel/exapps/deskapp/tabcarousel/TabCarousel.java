/*
 * Arranges page sprites on a horizontal ring and turns it by touch drags, flings and programmatic
 * index changes. Each page's y angle lives in rotateState/rotateDelta and is placed by
 * applyOffsets. Page 0's angle is the reference that currentIndex and the index helpers read, and
 * layoutPages must run before page changes are reported. onTouch turns the ring during a drag,
 * ACTION_UP or selectIndex starts a snap, and update polls until page 0's timeline is idle, after
 * which finishSnap hands tap focus back to the selected page. A separate camera transform, driven
 * by glBatch, rotates the whole ring by rotation[1].
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.animation.Matrix4;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.engine.scene.WeightFunction;
import jp.co.welrirel.graphics.scene.AlphaProvider;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.util.AppInfo;

/**
 * 横スクロールするスプライトのクラスです。
 */
public abstract class TabCarousel extends SpriteSettings implements GestureDetector.OnGestureListener {

	/**
	 * Raw list of page sprites; every entry is cast both to BasicSprite and to PageListener, so
	 * each page must be both.
	 */
	public List pages = new ArrayList();

	/**
	 * Stays -1 until layoutPages sets realigning and update copies currentIndex into it; the
	 * forwarding methods skip the page while it is -1.
	 */
	public int selectedIndex = -1;
	/**
	 * Bit set of MODE_SWIPE and MODE_TAP; the code always sets one while clearing the other, and
	 * the constructor starts it in tap state.
	 */
	private int flags;
	private boolean ignoreGestures = false;
	/**
	 * True once the current gesture has been judged vertical or multi-touch, so no swipe can start
	 * before the next ACTION_DOWN.
	 */
	private boolean scrollHandled = false;
	private boolean swipeEnabled = true;
	private boolean multiTouch = false;
	private boolean realigning = false;


	private GestureDetector gestureDetector;
	/**
	 * Drag origin: the DOWN point before a swipe, then reset on each swipe move so that
	 * differences are incremental.
	 */
	private float touchX;
	private float touchY;

	/**
	 * Pivot of the camera rotation; only z can be set, through setCameraZ.
	 */
	private float[] cameraPosition = new float[3];
	/**
	 * Index 1 is the ring's extra y rotation. glBatch animates it, the camera transform applies
	 * it, and TabAlphaProvider adds it to each page's angle.
	 */
	float[] rotation = new float[3];
	private KeyFrameSequence renderer = new KeyFrameSequence(3);
	private AnimationController glBatch = new AnimationController();
	private LayerProperties camera = new LayerProperties();
	
	private float velocityScale = 1.0f;
	private boolean animating = false;
	private boolean snapPending = false;
	/**
	 * Set while a snap or selectIndex animation runs; update calls finishSnap when that animation
	 * ends.
	 */
	protected boolean snapping = false;
	
	/**
	 * External mode set by setMode, kept apart from flags; MODE_SWIPE here turns off the
	 * carousel's own drag and fling handling.
	 */
	private int mode = MODE_IDLE;
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;

	public static final float SCALE_FOCUSED = 3f;
	public static final float SCALE_MIN = 0f;
	public static final float SCALE_MAX = 3f;
	
	public static final int MODE_IDLE = 0;
    public static final int MODE_SWIPE = 1;
    public static final int MODE_TAP = 2;
    public static final int MODE_LOCKED = 4;
    
    protected DataLoader owner;

    /** Fades the whole carousel when set; TabAlphaProvider scales each page's alpha by it. */
    protected AlphaProvider alphaProvider;

    protected Attachment attachment;

	private static final String TAG = "TabSprite";

	
	private static final int SNAP_MIN_SPEED = 300;
	private static final int SNAP_SLOW_SPEED = 3600;
	private static final int SNAP_MAX_SPEED = 4000;
	private static final int SNAP_SHORT_DURATION = 300;
	private static final int SNAP_LONG_DURATION = 3000;
	private static final int SNAP_MAX_DURATION = 4000;


	public TabCarousel(Context context, Renderer renderer, SpriteSettings parent) {
		super(context, renderer, parent);

		flags |= MODE_TAP;
		
		gestureDetector = new GestureDetector(context, this);
		// Maps the device's maximum fling speed to 6000. For example, a maximum of 8000 gives
		// 0.75, so a 4000 px/s fling counts as 3000 in onFling; a value of 0 or less leaves the
		// scale at 1.
		int maxVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
		if(maxVelocity > 0){
			velocityScale = 6000.0f / (float)maxVelocity;
		}

		gestureDetector.setIsLongpressEnabled(false);
		realigning = false;
		

		initGl();
	}

	/**
	 * Returns the target angle as reached from current by turning forward (decreasing) or backward
	 * (increasing), shifting it by a full turn when needed. For example, current π/2 and target π
	 * give -π forward and π backward.
	 */
	private float adjustAngle(float current, float target, boolean forward) {
		if (forward) {
			return current >= target ? target : target - (float) (Math.PI * 2);
		} else if (current <= target) {
			return target;
		} else {
			return target + (float) (Math.PI * 2);
		}
	}
	
	/**
	 * Maps an index to a quarter-turn angle, 0→0, 1→3π/2, 2→π, 3→π/2, so a higher index means a
	 * smaller angle.
	 */
	private float angleForIndex(int index) {
		return (float) (((4 - index) % 4 * Math.PI) / 2d);
	}
	
	/**
	 * With q as the whole quarter turns in the wrapped angle (plus increments, in radians),
	 * returns (4-q)%4, or (3-q)%4 for nextItem. At 0.15π, q is 0, which gives 0 and 3.
	 */
	private int indexForAngle(int increments, boolean nextItem) {
		float rotation = wrapAngle(currentAngle());
		if (nextItem) {
			return (int) Math.ceil(4.0 - (rotation + increments + Math.PI / 2d) / (Math.PI / 2d)) % 4;
		} else {
			return (4 - (int) ((rotation + increments) / (Math.PI / 2d))) % 4;
		}
	}

	/**
	 * Seeds the rotation sequence with two key frames at the current rotation, so glBatch writes
	 * animated values back into the rotation array.
	 */
	private void initGl() {
		renderer.addKeyFrame(0, rotation);
		renderer.addKeyFrame(0, rotation);
		glBatch.addAnimation(new PropertyAnimation(renderer, 3), rotation);
		camera.setAlpha(255);
	}

	public abstract void onRelease();
	
	public abstract void onReset();

	public abstract void onTabSelected(int index);
	
    /**
     * Activates every page while a swipe runs; finishSnap later deactivates them all and
     * reactivates only the selected one.
     */
    protected void onSwipeStart() {
    	activatePages();
    }

    protected abstract void onPageChanged(int last, int current);
	    
	/**
	 * Animates over 300 ms to the nearest quarter-turn index, taking the shorter way round.
	 */
	private void snapToCurrent() {
		scrollTo(currentIndex(), SNAP_SHORT_DURATION, MotionUtils.QUAD_OUT_INTERPOLATOR);
	}


	/**
	 * Moves every page at once, with no animation, to the wrapped current angle plus amount.
	 * rotateBy(0) re-places the pages where they stand, with the angle rewrapped.
	 */
	private void rotateBy(float amount) {
		float rotation = wrapAngle(currentAngle()) + amount;
		applyOffsets(rotation, rotation, 0, null);
	}
	
	/**
	 * Each page sits at i*step from the base angle, moving from startAngle to endAngle, so equal
	 * values place pages without animation.
	 */
	private void applyOffsets(float startAngle, float endAngle, int duration, Interpolator interpolator) {
		float step = stepAngle();
		int count = pages.size();
		for (int i=0; i < count; i++) {
			BasicSprite page = (BasicSprite) pages.get(i);
			page.rotateState[1] = (i * step) + startAngle;
			page.rotateDelta[1] = (i * step) + endAngle;
			
			page.setKeyFrames(
				0, null, duration, interpolator,
				0, null, 0, null
			);
		}
	}
	
	/**
	 * Forward target rank+adjust, reached by decreasing the angle; for example, rank 3 with adjust
	 * 2 gives index 1.
	 */
	private void animateTo(int rank, int adjust, int duration) {
		int index = (rank + adjust) % 4;
		scrollToWithMode(index, duration, MotionUtils.QUAD_OUT_INTERPOLATOR, DIRECTION_LEFT);
	}
	
	/**
	 * Backward target, reached by increasing the angle; for example, rank 1 with adjust 2 gives
	 * (5-2)%4 = 3.
	 */
	private void animateBack(int rank, int adjust, int duration) {
		int index = ((rank + 4) - adjust) % 4;
		scrollToWithMode(index, duration, MotionUtils.QUAD_OUT_INTERPOLATOR, DIRECTION_RIGHT);
	}

	private void enterSwipeState() {
		flags |= MODE_SWIPE;
		flags &= ~MODE_TAP;
	}

	private void enterTapState() {
		flags |= MODE_TAP;
		flags &= ~MODE_SWIPE;
	}

	/**
	 * MODE_LOCKED or MODE_SWIPE in mode, or a disableSwipe call, blocks a new swipe.
	 */
	protected boolean canSwipe() {
        return (mode == MODE_IDLE || mode == MODE_TAP) && swipeEnabled;
    }

	/**
	 * Returns whether another frame is needed, which is true while the camera animation or a snap
	 * is running.
	 */
	@Override
	public boolean update(Renderer renderer, float dist) {
		boolean stale = false;

		stale = stale | updateAnimation(renderer.getTime());

		int rank = currentIndex();

		// Page changes are reported only after layoutPages; selectedIndex then follows the nearest
		// index during drags and animations as well.
		if (realigning && selectedIndex != rank) {
			onPageChanged(selectedIndex, rank);
			selectedIndex = rank;
		}

		// All pages share one duration in applyOffsets, so page 0's timeline stands for the whole
		// ring.
		if (snapping && pages.size() > 0) {
			BasicSprite page = (BasicSprite) pages.get(0);
			if (page.getTimeline().getRunningCount() == 0) {
				finishSnap();
				snapping = false;
			} else {
				stale = true;
			}
		}
		return stale;
	}
	
	
	/**
	 * Requires at least one page. Deactivating all pages, letting subclasses reset through
	 * onReset, and then calling selectPage leaves only selectedIndex active.
	 */
	protected void finishSnap() {
		
		flags |= MODE_TAP;
		flags &= ~MODE_SWIPE;

		BasicSprite page = (BasicSprite) pages.get(0);

		page.setScaleAnimated(SCALE_MIN);
		
		animating = false;
		snapPending = false;
		
		deactivatePages();
		onReset();
		selectPage(selectedIndex);
	}

	/**
	 * Wraps past the last page to 0; with selectedIndex -1 it selects 0.
	 */
	public void selectNext() {
		int index = selectedIndex + 1;
		int pageCount = pages.size();
		index = index >= pageCount ? 0 : index;
		selectIndex(index);
	}

	public void selectPrevious() {
		int index = selectedIndex - 1;
		int pageCount = pages.size();
		index = index < 0 ? pageCount - 1 : index;
		selectIndex(index);
	}

	/**
	 * Advances glBatch, then builds translate(pivot)·rotateY(rotation[1])·translate(-pivot), so
	 * the ring turns about cameraPosition rather than the origin.
	 */
	private boolean updateAnimation(long time) {
		boolean stale = false;
		stale = stale | glBatch.update(time);

		Matrix4 transform = camera.getTransform();
		transform.setIdentity();
		transform.translate(cameraPosition[0], cameraPosition[1], cameraPosition[2]);
		transform.rotate(rotation[1], 0, 1, 0);
		transform.translate(-cameraPosition[0], -cameraPosition[1], -cameraPosition[2]);
		// Without a provider the camera alpha stays at its previous value (255 from initGl); with
		// one, the provider's value is truncated to an int.
		float alpha = camera.getAlpha();
		
		if(alphaProvider != null){
			alpha = alphaProvider.getAlpha(this);
		}

		camera.setAlpha((int)alpha);
		return stale;
	}
	
	@Override
	public void onSurfaceChanged(Renderer renderer, int width, int height) {
		// Surface and sensor events reach only the selected page.
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.onSurfaceChanged(renderer, width, height);
		}
	}

	/**
	 * Gives 2π divided by the page count. The index math elsewhere works in quarter turns, which
	 * matches this step when there are four pages.
	 */
	private float stepAngle() {
		return (float) ((2 * Math.PI) / pages.size());
	}
	
	/**
	 * For example, -π/2 becomes 3π/2 and 5π/2 becomes π/2.
	 */
	private float wrapAngle(float angle) {
		float range = (float)(2 * Math.PI);
		return Math.abs(range + angle) % range;
	}

	@Override
	public void onSurfaceCreated(Renderer renderer, GL11 gl) {
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.onSurfaceCreated(renderer, gl);
		}
	}
	
	@Override
	public void onSensorChanged(Renderer renderer, SensorEvent evt) {
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.onSensorChanged(renderer, evt);
		}
	}
	@Override
	public void onSurfaceDestroyed(Renderer renderer, GL11 gl) {
	}
	
	@Override
	public void collect(Renderer renderer, RenderList batch) {
		// The carousel goes into both lists ahead of its pages, and every page is drawn and
		// touch-listed, not only the selected one.
		batch.drawList.add(this);
		batch.touchList.add(this);
		for (BasicSprite page : (List<BasicSprite>) pages) {
			batch.drawList.add(page);
		}
		for (BasicSprite page : (List<BasicSprite>) pages) {
			batch.touchList.add(page);
		}
	}
	
	
	@Override
	public void invalidate() {
		for (BasicSprite page : (List<BasicSprite>) pages) {
			page.invalidate();
		}
	}
	
	@Override
	public void onResume() {
		for (int i=0; i < pages.size(); i++) {
			BasicSprite page = (BasicSprite) pages.get(i);
			page.onResume();
		}
	}
	
	@Override
	public void onPause() {
		for (int i=0; i < pages.size(); i++) {
			BasicSprite page = (BasicSprite) pages.get(i);
			page.onPause();
		}
	}
	
	@Override
	public void onDestroy() {
		// Only the selected page is destroyed; the attachment is detached once and then cleared,
		// so a second call skips it.
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.onDestroy();
		}
		
		if (attachment != null) {
			attachment.detach();
			attachment = null;
		}
	}
	
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	
    public int getFlags() {
        return flags;
    }

	
    public int currentIndex() {
        float current = currentAngle();
        // Rounds page 0's wrapped angle to the nearest quarter turn by adding π/4 before dividing
        // by π/2. So 1.9π gives 4.3 → 4 → index 0, and 3π/2 gives index 1.
        return (4 - (int)((wrapAngle(current) + (float) Math.PI / 4) / ((float) Math.PI / 2))) % 4;
    }

    public int nextIndex() {
        int size = pages.size();
        // With four pages, selectedIndex 3 gives next 0 and prev 2; an empty list gives -1.
        return size != 0 ? (selectedIndex + 1) % size : -1;
    }

    public int prevIndex() {
        int size = pages.size();
        return size != 0 ? ((selectedIndex + size) - 1) % size : -1;
    }


	@Override
	public boolean onKeyDown(int key, KeyEvent evt) {
		if (active) {
			// Keys go to the selected page only in tap state, so presses are dropped during a
			// swipe, while onKeyUp forwards regardless of mode or active.
			if (selectedIndex != -1 && (flags & MODE_TAP) == MODE_TAP) {
				BasicSprite page = (BasicSprite) pages.get(selectedIndex);
				return page.onKeyDown(key, evt);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent evt) {
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			return page.onKeyUp(key, evt);
		} else {
			return false;
		}
	}

	public BasicSprite getSelectedPage() {
		if (selectedIndex >= 0 && selectedIndex < pages.size()) {
			return (BasicSprite) pages.get(selectedIndex);
		} else {
			return null;
		}
	}

	// ページが押されたことを通知する
	private void notifyPressed() {
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.start2();
		}
	}

	private void notifyReleased() {
		if (selectedIndex != -1) {
			BasicSprite page = (BasicSprite) pages.get(selectedIndex);
			page.stop();
		}
	}


	public void setCameraZ(float z) {
		cameraPosition[2] = z;
	}

	@Override
	public boolean onTouch(MotionEvent evt) {

		if (!active) {
			return false;
		}

		boolean result = false;
		
		// While the external mode is MODE_SWIPE this drag logic is skipped, but the gesture
		// detector and the selected page still receive the event.
		if (getMode() != MODE_SWIPE){
            
            multiTouch = isMultiTouch(evt);
            
            // A second pointer during a swipe returns false at once, skipping the detector and the
            // page; otherwise it marks the gesture handled so that no swipe starts.
            if(multiTouch){
            
                if (hasSwipeFlag(flags)) {
                    return result;
                } else {
                    scrollHandled = true;
                }
            } else {
                switch(evt.getAction()){
				
				    case MotionEvent.ACTION_DOWN:
					    touchX = evt.getX();
					    touchY = evt.getY();
					
					    // Touching down during a swipe stops the snap in place: snapping is
					    // cleared and rotateBy(0) puts the pages at their current angle with no
					    // animation.
					    if (hasSwipeFlag(flags) && !animating) {
					    	this.snapping = false;
							rotateBy(0);
					    }
						
					    notifyPressed();
					
					    scrollHandled = false;
					    break;
					
				    case MotionEvent.ACTION_UP:
					
					    // Release starts a 300 ms snap. If the gesture detector below then reports
					    // a fling, onFling replaces this target while snapping stays set, so
					    // update still calls finishSnap when the fling ends.
					    if (hasSwipeFlag(flags) && !animating) {
					    	snapping = true;
						    snapToCurrent();
					    }
					
					    notifyReleased();
					    break;
					
				    // ドラッグ中
					case MotionEvent.ACTION_MOVE:
					
						float diffX = evt.getX() - touchX;
										
						float diffY = evt.getY() - touchY;
										
						float absDiffX = Math.abs(diffX);
						float absDiffY = Math.abs(diffY);
										
						float mag = (float)Math.sqrt( 
						    (diffX * diffX) + (diffY * diffY)
						);
										
						// A swipe starts only after 30 px of travel, and only if the drag is more
						// than 60° from vertical, that is |dx| above about 1.73·|dy|. dx 30 with
						// dy 10 gives atan2 ≈ 1.25 > 1.05 and swipes; dx 20 with dy 25 gives 0.67,
						// so the page is released and scrollHandled blocks swiping until the next
						// DOWN.
						if(!hasSwipeFlag(flags) && (mag > 30) && canSwipe() && !scrollHandled && !ignoreGestures){
							if(Math.atan2(absDiffX, absDiffY) > (Math.PI / 3)){
								flags |= MODE_SWIPE;
								flags &= ~MODE_TAP;
								
								// Resetting the origin here keeps the 30 px used for the decision
								// from turning the ring.
								touchX = evt.getX();
								touchY = evt.getY();
								onSwipeStart();
								break;
							}
							notifyReleased();
							scrollHandled = true;
							break;
						}
						
						if(hasSwipeFlag(flags) && !animating){
							// A drag of one full screen width turns the ring a quarter turn; dx
							// 540 on a 1080-wide screen gives π/4.
							float angle = (float)(diffX / ScreenLayout.getInstance().getScreenWidth() * Math.PI / 2.0);
							
							rotateBy(angle);
						
							touchX = evt.getX();
							touchY = evt.getY();
						}
						
						break;

					default:
						break;
				}
            
			// Every single-pointer event handled above reports true.
			result = true;
		}
	}
		
		result |= gestureDetector.onTouchEvent(evt);
		
		if(selectedIndex != -1){
		    BasicSprite page = (BasicSprite) pages.get(selectedIndex);
		    result |= page.onTouch(evt);
		}

		return result;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		int adjust = 2;
		
		// Acts only while the carousel is in its swipe state, and then returns true even when no
		// animation starts.
		if(getMode() != MODE_SWIPE && !animating && hasSwipeFlag(flags)){
		    float vx = velocityScale * Math.abs(velocityX);
		    int timePer360 = -1;
			
	        // Speed bands depend on AppInfo.getMaxLevel(). Outside levels 2 and 3, 300–3000 moves
	        // one page in 800→300 ms (vx 1650 gives 550 ms), 3000–4000 moves two pages in 800→500
	        // ms, and 4000 and up moves two pages in 500 ms. A slower or multi-touch fling does
	        // nothing.
	        if ((AppInfo.getMaxLevel() != 2) && (AppInfo.getMaxLevel() != 3)){ 
			    if (vx >= SNAP_MIN_SPEED && vx < 3000.0f && !multiTouch) {
			    	timePer360 = (int)(800.0f - 0.18518518f * (vx - SNAP_MIN_SPEED));
			    	adjust = 1;
			    } else if(vx >= 3000.0f && !multiTouch){
		            if (vx < SNAP_MAX_SPEED) {
						timePer360 = (int)(800.0f - 0.3f * (vx - 3000.0f));
					} else {
					    timePer360 = 500;
					}
			    } else {
			    	adjust = 0;
			    }
			} else if (vx >= SNAP_MIN_SPEED && vx < SNAP_SLOW_SPEED && !multiTouch) {
				timePer360 = (int)(800.0f - 0.15151516f * (vx - SNAP_MIN_SPEED));
				adjust = 1;
			} else if(vx >= SNAP_SLOW_SPEED && !multiTouch){
				if (vx < SNAP_MAX_SPEED) {
					timePer360 = (int)(800.0f - 0.75f * (vx - SNAP_SLOW_SPEED));
				} else {
					timePer360 = 500;
				}
			} else {
				adjust = 0;
			}
            
			// timePer360 serves directly as the animation duration. A rightward fling turns
			// backward from the floored index, and a leftward one turns forward from the nextItem
			// index; at angle 0.15π, a rightward one-page fling targets index 3 at π/2.
			if(timePer360 != -1){
				if(velocityX > 0){
			    	animateBack(indexForAngle(0, false), adjust, timePer360);
			    } else if(velocityX < 0){
			        animateTo(indexForAngle(0, true), adjust, timePer360);
			    }
			}
			
        	return true;
		} else {
	        return false;
		}

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	return false;
	}

	@Override
	public boolean hitTest(float x, float y) {
		// Claims every coordinate, so the carousel receives touches anywhere.
		return true;
	}

	public boolean isMultiTouchActive() {
		return multiTouch;
	}
	
	private boolean isMultiTouch(MotionEvent event) {
	    return event.getPointerCount() > 1;
	}
	
    private boolean hasSwipeFlag(int flags){
        return (flags & MODE_SWIPE) == MODE_SWIPE;
    }
	
	private boolean hasTapFlag(int flags){
        return (flags & MODE_TAP) == MODE_TAP;
    }
    
    public void disableSwipe(){
        swipeEnabled = false;
    }
    
    public void enableSwipe(){
        swipeEnabled = true;
    }
    
    public void setMultiTouchFlag(boolean multiTouch){    
        this.multiTouch = multiTouch;
    }
    
    /**
     * Activates only index; -1 or any out-of-range index deactivates every page.
     */
    protected void selectPage(int index){
        for(int i=0; i < pages.size(); i++){
            PageListener page = (PageListener) pages.get(i);
            if (i == index) {
                page.onTabActivate();
            } else {
		        page.onTabDeactivate();
            }
        }
    }

	protected void activatePages(){
        for(int i=0; i < pages.size(); i++){
            PageListener page = (PageListener) pages.get(i);
		    page.onTabActivate();
        }
    }
    
    protected void deactivatePages(){
        for(int i=0; i < pages.size(); i++){
            PageListener page = (PageListener) pages.get(i);
		    page.onTabDeactivate();
        }
    }
    
	public void refreshAll() {
		for (int i=0; i < pages.size(); i++) {
			PageListener page = (PageListener) pages.get(i);
			page.refresh();
		}
	}
	
	public void setAllFocused(boolean focused) {
	    for (int i=0; i < pages.size(); i++) {
			PageListener page = (PageListener) pages.get(i);
			page.setFocused(focused);
		}
	}

	public void clearAll() {
		for (BasicSprite page : (List<BasicSprite>) pages) {
			page.clear();
		}
	}

	public void setMode(int mode, Object target) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
	
	public int getSelectedIndex(){
	    return selectedIndex;
	}

    /**
     * Page 0's unwrapped y angle, or 0 when there are no pages or page 0 is null.
     */
    private float currentAngle(){
    	if(pages.size() > 0) {
			BasicSprite firstPage = (BasicSprite) pages.get(0);
			if (firstPage != null) {
				return firstPage.rotateState[1];
			} else {
				return 0;
			}
		} else {
    		return 0;
    	}
	}

	public float getRotation() {
		return rotation[1];
	}
	
    public void draw(float[] rotate, int duration, Interpolator interpolator){
    	glBatch.reset();

    	// Key frame 0 takes the current rotation at time 0, and key frame 1 takes rotate at
    	// duration ms.
    	renderer.setKeyFrame(0,0,rotation);
    	renderer.setKeyFrame(1, duration, rotate);
    	renderer.setInterpolator(interpolator);
		
		glBatch.cancel();
    }
    
    public void stopAnimation(){
    	glBatch.clearWaypoints();
    }
	
	public void selectIndex(int index){ 
	    int pageCount = pages.size();

	    // Does nothing if the ring already rounds to index or there are no pages.
	    if(currentIndex() != index && pageCount != 0){
	    	
	    	BasicSprite page = (BasicSprite) pages.get(0);
	    	
			// Otherwise it scales page 0 to SCALE_FOCUSED, enters swipe state with every page
			// active, and runs a 1000 ms shortest-way scroll that update completes through
			// finishSnap.
			page.setScaleAnimated(SCALE_FOCUSED);
			
	    	flags |= MODE_SWIPE;
            flags &= ~MODE_TAP;
            onSwipeStart();
				
			snapping = true;
            scrollTo(index, 1000, MotionUtils.QUAD_OUT_INTERPOLATOR);
        }
	}

	public void setIgnoreGestures(boolean value) {
		ignoreGestures = value;
	}

	public void resetLayout() {
		layoutPages(0);
	}

	/**
	 * Places every page at once with index facing front, page i at angleForIndex(index)+i·step.
	 * One TabAlphaProvider is shared by all pages, and each page takes the camera as its parent
	 * transform and rotation as its base offset.
	 */
	public void layoutPages(int index){
		TabAlphaProvider alphaProvider = new TabAlphaProvider(this);
        float start = angleForIndex(index);
		float step = stepAngle();
        int count = pages.size();

        for(int i=0; i < count; i++){
        	BasicSprite page = (BasicSprite) pages.get(i);
        	page.reset();
        	
        	page.rotateState[1] = (i * step) + start;
			page.rotateDelta[1] = (i * step) + start;
			
			page.scaleState[2] = SCALE_MAX;
			page.scaleDelta[2] = SCALE_MAX;
			
			// Only page index%4 gets 1 in its first alpha component; the others get 0 there, with
			// the remaining components at 1.
			if(i == index % 4){
				page.alphaState[0] = 1;
				page.alphaState[1] = 1;
				page.alphaState[2] = 1;
				page.alphaState[3] = 1;
				page.alphaDelta[0] = 1;
				page.alphaDelta[1] = 1;
				page.alphaDelta[2] = 1;
				page.alphaDelta[3] = 1;
			} else {
				page.alphaState[0] = 0;
				page.alphaState[1] = 1;
				page.alphaState[2] = 1;
				page.alphaState[3] = 1;
				page.alphaDelta[0] = 0;
				page.alphaDelta[1] = 1;
				page.alphaDelta[2] = 1;
				page.alphaDelta[3] = 1;
			}

			page.setKeyFrames(
				0, null, 0, null,
				0, null, 0, null
			);
			
			page.setMirrored(true);
			
			page.setAlphaProvider(alphaProvider);
			page.setParentTransform(camera);
			page.setBaseOffset(rotation);
        }
        
        // From here on, update reports page changes.
        realigning = true;
	}

	public void scrollTo(int index, int duration, Interpolator interpolator){
	    scrollToWithMode(index, duration, interpolator, DIRECTION_NONE);
	}
	
	/**
	 * Picks the end angle by mode and animates every page from the current wrapped angle to it; a
	 * zero duration places the pages immediately.
	 */
	public void scrollToWithMode(int index, int duration, Interpolator interpolator, int mode){
		int current = currentIndex();
		float currentAngle = wrapAngle(currentAngle());
		float targetAngle = angleForIndex(index);
		float forwardAngle = adjustAngle(currentAngle, targetAngle, true);
		float backwardAngle = adjustAngle(currentAngle, targetAngle, false);
		float endAngle;
		
		switch(mode){
		    
		    case DIRECTION_NONE:
		    	// take the shorter way round; on a tie, the target index decides
		    	float net = forwardAngle - currentAngle + backwardAngle - currentAngle;
		    	
		    	if(Math.abs(net) < 0.0001){
		    		net = 0;
		    	}
		    	
		    	// net is the backward distance minus the forward distance. From 0 to index 3
		    	// (π/2), forward is -3π/2 and backward is π/2, so net is -π and backward wins. To
		    	// index 2 both distances are π, so net is 0, and index 2 > current 0 picks forward
		    	// (-π).
		    	if(net < 0){
		    		endAngle = backwardAngle;
		    	} else if(!(net > 0) && index <= current){
		    		endAngle = backwardAngle;
		    	} else {
		    		endAngle = forwardAngle;
		    	}
		        break;

		    case DIRECTION_LEFT:
		    	endAngle = forwardAngle;
		        break;
    
		    case DIRECTION_RIGHT:
		    	endAngle = backwardAngle;
		        break;
		        
		    default:
		    	// An unknown mode sends the ring to angle 0.
		    	endAngle = 0;
		        break;
		}
		
		float startAngle = duration == 0 ? endAngle : currentAngle;

		applyOffsets(startAngle, endAngle, duration, interpolator);
		
		requestRender();
	}
	
	/**
	 * A weight function becomes this carousel's own alpha provider, which scales every page's
	 * alpha (see TabAlphaProvider).
	 */
	public void addEffect(final WeightFunction weights) {
		alphaProvider = new AlphaProvider() {
			@Override
			public float getAlpha(SpriteSettings sprite) {
				// Both callers pass the carousel itself rather than a page, so every page receives
				// the same factor.
				return weights.getWeight(sprite);
			}
		};
	}

	/**
	 * Waypoints feed glBatch, which drives rotation; null is ignored.
	 */
	public void addEffect(Waypoint waypoint) {
    	if (waypoint != null) {
    		glBatch.addWaypoint(waypoint);
    	}
    }
}
