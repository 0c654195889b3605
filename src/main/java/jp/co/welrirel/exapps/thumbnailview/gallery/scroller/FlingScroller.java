package jp.co.welrirel.exapps.thumbnailview.gallery.scroller;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import jp.co.welrirel.exapps.thumbnailview.gallery.land.LandscapeSize;

/**
 * This class encapsulates scrolling. You can use scrollers 
 * (PageScroller and FlingScroller) to collect the data you need 
 * to produce a scrolling animation - for example, in response to 
 * a fling gesture.
 * <p>FlingScroller snaps a fling along the X axis, 
 * PageScroller snaps a fling along the Y axis.</p>
 *  
 * <p>When a fling is performed on screen, the fling calculations 
 * are carried out immediately. The (x,y) endpoints of the  
 * scroll are calculated at the start of the fling. The endpoint 
 * is then snapped to a page. The animation (scrolling
 * from the starting (x,y) coordinate to the snapped finished
 * (x,y) coordinate) is then animated onto the screen. </p>
 */
public class FlingScroller {
	
	/**
	 * Unit vector of the fling; set in fling() toward the snapped end point and applied to the
	 * travelled distance on each frame.
	 */
	private float directionX = 0f;
	private float directionY = 1f;
	/**
	 * True when the last fling had positive velocity on the snapping axis, so snapToPage rounds up
	 * to the next page instead of down.
	 */
	private boolean snap = false;
	/**
	 * Pixels still needed to reach a page boundary after a fling ends; valid only while
	 * hasCorrection is true.
	 */
	public int correction = 0;
	public boolean hasCorrection = false;
	private static final int SCROLL_MODE = 0;
	private static final int FLING_MODE = 1;
	
	private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private Interpolator interpolator;
    /**
     * Pixels per second squared, fixed at construction from the screen density and the system
     * scroll friction.
     */
    private final float deceleration;
    private float velocity;
    
    protected LandscapeSize layout;
    protected int pageSize;
    protected int pageStep;
    protected int pageOffset;
    
    // Default duration of a scroll in milliseconds.
    private static final int DEFAULT_DURATION = 250;

    // These are required to do a spline interpolation of the 
    // animation - see the viscousFluid method.
    private float splineCoeff;
    private float normalization;

    /**
     * Create a Scroller with the default duration and interpolator.
     */
    public FlingScroller(Context context) {
        this(context, null);
    }

    /**
     * Create a Scroller with the specified interpolator.
     * If the interpolator is null, the default (viscous) interpolator will be used.
     */
    public FlingScroller(Context context, Interpolator interpolator) {
        finished = true;
        this.interpolator = interpolator;
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // 386.0878 is the earth's gravity in inches per second squared
        deceleration = ppi * 386.0878f * ViewConfiguration.getScrollFriction();
    }
    
    /**
     * Maps elapsed fraction 0..1 to progress 0..1; normalization must already be set, so that an
     * input of 1 yields exactly 1.
     */
    private float viscousFluid(float x) {
        // This results in a spline curve - a bit like the 
        // exponential curve, but a bit slower at the end.
        
        x *= splineCoeff;
        // Below x = 1 the curve is x - (1 - e^-x); above it an exponential approach starts at 1/e,
        // so both pieces meet at 1/e.
        float OneOverE = 1.0f / 2.718281828f;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = OneOverE;
            float end = 1.0f - (float) Math.exp(1.0f - x);
            x = start + (end * (1.0f - OneOverE));
        }
        x *= normalization;
        
        return x;
    }
        
    /* 
     * This method will see where a flung gallery should finish
     * and then return the snapped to page position. 
     * 
     * It is used to give the snap functionality required for 
     * a Gallery - it constrains the finish position of a fling 
     * to a page. The maximum X position is returned unchanged.
     * 
     * You must make sure the layout object of this class is 
     * set before you call this method!
     */
    private int snapToPage(int nominalPosition) {
		// Snapping works on the magnitude, and the sign is put back afterwards, so negative
		// positions snap symmetrically.
		int n = Math.abs(nominalPosition);

		// The maximum position is left as is, so a fling can reach the very end even when it is
		// not a page multiple.
		if (n != maxX) {
			int retPos;
			if (snap) {
				// Round up to the next page
				retPos = (n + pageStep - 1) / pageStep * pageStep;
			} else {
				// Align the page to the right edge of the layout
				retPos = (n + pageSize - layout.contentWidth) / pageStep * pageStep + layout.contentWidth - pageSize;
				// Right-edge alignment can go negative near the start; clamp it to the first
				// position.
				if (retPos < 0) retPos = 0;
			}
			nominalPosition = (nominalPosition < 0) ? retPos * -1 : retPos;
		}
		return nominalPosition;
	}
    
    // Once a fling has finished, computes the distance from the
    // current X position to its snapped page position.
    private void updateCorrection() {
    	switch (mode) {
    	case FLING_MODE:
    		// A fling that reached its snapped target needs no correction.
    		if (currX == finalX) {
        		hasCorrection = false;
    		} else { 
    			// Only reached after a fling that stopped short of finalX, for example through
    			// abortAnimation or setFinalX.
    			correction = snapToPage(currX) - currX;
    			if (correction != 0) {
    				hasCorrection = true;
    			} else {
            		hasCorrection = false;
    			}
    		}
    		break;
    	case SCROLL_MODE:
    	}
    }
    
    /**
     * Extends the duration of a scroller for an existing
     * scroll animation request.
     * 
     * @param extendDuration
     */
    public void extendDuration(int extendDuration) {
        // The new duration counts from the original start time, so the animation ends
        // extendDuration ms from now.
        int passed = timePassed();
        finished = false;
        duration = passed + extendDuration;
        durationReciprocal = 1.0f / duration;
    }
    
    /**
     * Call this when you want to start a scroll. At the end of the
     * scroll, the scroller will count the (finalX, finalY) as the 
     * end of the scroll.
     * 
     * If you need to ensure a page start or end for (finalX, finalY)
     * then make sure you call fling() instead.
     * 
     * @param startX The start X coordinate of the scroll.
     * @param startY The start Y coordinate of the scroll.
     * @param dx The distance to scroll along the X plane.
     * @param dy The distance to scroll along the Y plane.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScrollWithDuration(startX, startY, dx, dy, DEFAULT_DURATION);
    }
    
    /**
     * Start scrolling from the specified (startX, startY) by
     * (dx, dy) in the specified time.
     * 
     * @param startX The start X coordinate of the scroll.
     * @param startY The start Y coordinate of the scroll.
     * @param dx The distance to scroll along the X plane.
     * @param dy The distance to scroll along the Y plane.
     * @param duration The time to scroll for.
     */
    public void startScrollWithDuration(int startX, int startY, int dx, int dy, int duration) {
    	mode = SCROLL_MODE;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // Precomputed so each frame multiplies instead of divides; a duration of 0 gives infinity
        // here, but frames then take the elapsed-time branch.
        durationReciprocal = 1.0f / this.duration;
        // This controls the viscous fluid effect (how much of it)
        splineCoeff = 8.0f;
        // normalization has to be 1 while viscousFluid(1) is measured, or the result would be
        // scaled by an old value.
        normalization = 1.0f;
        normalization = 1.0f / viscousFluid(1.0f);
    }

    /**
     * This is the method that is called when a fling gesture has completed. 
     * The finalX and finalY are calculated based on the initial velocity of 
     * the fling.
     * 
     * You should provide the start points in X 
     * and Y. Also specify the velocity and then the extremes. If you provide
     * (X, Y) minimum and maximum coordinates, the scroller will constrain 
     * finalX and finalY to these points once the calculation for ending 
     * point has finished. This stops the Gallery from calculating 
     * "out of bounds" finish points.
     * 
     * @param startX The X coordinate to start the scroll from.
     * @param startY The Y coordinate to start the scroll from.
     * @param velocityX The initial velocity in the X plane.
     * @param velocityY The velocity in the Y plane.
     * @param minX Minimum X coordinate to scroll.
     * @param maxX Maximum X coordinate to scroll.
     * @param minY Minimum Y coordinate to scroll.
     * @param maxY Maximum Y coordinate to scroll.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
    	// Reset any correction values
    	correction = 0;
    	hasCorrection = false;
    	mode = FLING_MODE;
        finished = false;
    	if (velocityX > 0) {
    		snap = true;
    	} else {
    		snap = false;
    	}
        // Total speed along both axes; the direction is kept separately in directionX/Y.
        velocity = (float) Math.hypot(velocityX, velocityY);
        duration = (int) (1000.0f * velocity / deceleration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Avoid a division by zero
        directionX = (velocity == 0) ? 1 : velocityX / velocity;
        directionY = (velocity == 0) ? 1 : velocityY / velocity;

        // Stopping distance under constant deceleration, v^2 / (2a). For v = 2000 and a = 4000
        // this gives 500 px.
        int totalDistance = (int) (velocity * velocity / (2 * deceleration));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = (int) Math.round(totalDistance * directionX) + startX;
        // Clamp before snapping so the snap starts from a position inside the bounds.
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = (int) Math.round(totalDistance * directionY) + startY;
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);

        // Snap the final X to a page and recalculate the velocity
        // and the duration so that the fling ends there.
        int finalXPos = snapToPage(finalX);
        int distanceX = finalXPos - startX;
        int distanceY = finalY - startY;
        float newTotalDistance = (float) Math.hypot(distanceX, distanceY);
        if (newTotalDistance != 0) {
            directionX = distanceX / newTotalDistance;
            directionY = distanceY / newTotalDistance;
        }
        // Solves v = sqrt(2 a d) so the deceleration stops exactly at the snapped point. velocity
        // is never negative after hypot, so the sign factor is always 1.
        velocity = ((velocity > 0) ? 1 : -1) * Double.valueOf(Math.sqrt(Math.abs(newTotalDistance) * 2 * deceleration)).floatValue();

        // Time to stop is v / a, in ms. For v = 2000 and a = 4000 this gives 500 ms.
        duration = (int) (1000.0f * velocity / deceleration);
        finalX = finalXPos;
        // This is another safety step to make sure we don't end up out of bounds.
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);
    }

    /**
     * Call this when you want to know the new location. It returns false
     * once the animation has finished; otherwise the current position is
     * updated and true is returned.
     */
    public boolean computeScrollOffset() {
        if (finished) {
        	updateCorrection();
            return false;
        }

        // Elapsed ms since the start, cast to int; this is only meaningful for animations shorter
        // than about 24 days.
        int systemClock = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (systemClock < duration) {

        	switch (mode) {
        	case SCROLL_MODE:
        		float sc = systemClock * durationReciprocal;
        		float s;
        		if (interpolator == null)
        			s = viscousFluid(sc);
        		else
        			s = interpolator.getInterpolation(sc);
        		currX = startX + Math.round(deltaX * s);
        		currY = startY + Math.round(deltaY * s);
        		if (currX == finalX && currY == finalY) {
        			finished = true;
        		}
        		break;
        	case FLING_MODE:
        		// This sets the time using seconds, rather than the millisecond time used for scrolling
        		float timePassed = systemClock / 1000.0f;
                // Distance under constant deceleration, s = v t - a t^2 / 2, with t in seconds.
                float distance = velocity * timePassed - deceleration * timePassed * timePassed / 2.0f;
                currX = startX + (int) Math.round(distance * directionX);
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);
                currY = startY + (int) Math.round(distance * directionY);
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);
                // Ends early once both axes reach their targets; otherwise the else branch snaps
                // them into place when time runs out.
                if (currX == finalX && currY == finalY) {
                    finished = true;
                }
        	}
        } else {
            // Once time runs out the position jumps to the target, so the last frame always lands
            // exactly on it.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        
        // Still true on the frame that sets finished; false comes on the next call.
        return true;
    }

    /**
     * Stop the current animation.  Will cause future calls to {@link #computeScrollOffset()} to
     * return false.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    /**
     * Sets the layout and the page metrics used to snap a fling to a page.
     */
    public void setPageMetrics(LandscapeSize size, int pageSize, int pageStep, int pageOffset) {
    	layout = size;
    	this.pageSize = pageSize;
    	this.pageStep = pageStep;
    	this.pageOffset = pageOffset;
    }
    
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getDuration() {
        return duration;
    }

    public void setFinalX(int newX) {
        finalX = newX;
        // Only deltaX is updated; the start time and duration stay the same, so the rest of the
        // animation is retimed toward the new end.
        deltaX = finalX - startX;
        finished = false;
    }

    public final int getCurrX() {
        return currX;
    }

    public void setFinalY(int newY) {
        finalY = newY;
        deltaY = finalY - startY;
        finished = false;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // Divides by 2000, not 1000, so this is half of the a·t term in ms.
        return velocity - deceleration * timePassed() / 2000.0f;
    }

    public final int getStartX() {
        return startX;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalX() {
        return finalX;
    }

    public final int getFinalY() {
        return finalY;
    }

    public int timePassed() {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
