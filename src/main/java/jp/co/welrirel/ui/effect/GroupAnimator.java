/*
 * Drives a ButtonGroup slide on its own AnimationController with two quad-out keyframe tracks, one
 * for size and one for position. runAnimation seeds both tracks from the group's current width,
 * height, left and top. advance must be called each frame to step the timeline and push the
 * animated values back into the group.
 */
package jp.co.welrirel.ui.effect;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;

public class GroupAnimator {

	private AnimationController timeline;
	final ButtonGroup group;

	public GroupAnimator(ButtonGroup buttongroup) {
		super();
		group = buttongroup;
		timeline = new AnimationController();
	}

	private PropertyAnimation createSizeAnimation( float[] from, float[] to, int duration ) {
		KeyFrameSequence sequence = new KeyFrameSequence( 3 );
		sequence.addKeyFrame( 0L, from );
		sequence.addKeyFrame( duration, to );
		sequence.setInterpolator( MotionUtils.QUAD_OUT_INTERPOLATOR );
		return new PropertyAnimation( sequence, 4 );
	}

	private PropertyAnimation createPositionAnimation( float[] from, float[] to, int duration ) {
		KeyFrameSequence sequence = new KeyFrameSequence( 3 );
		sequence.addKeyFrame( 0L, from );
		sequence.addKeyFrame(duration, to);
		sequence.setInterpolator( MotionUtils.QUAD_OUT_INTERPOLATOR );
		return new PropertyAnimation( sequence, 2 );
	}

	final void runAnimation( float toSize[], float toPosition[], int duration, Waypoint waypoint ) {
		// These return the group's own size and position arrays, so the timeline writes animated
		// values straight into them.
		float sizeValues[] = getSizeValues();
		float positionValues[] = getPositionValues();
		
		// Clearing state, tracks and waypoints lets a new slide replace one that is still running.
		timeline.reset();
		timeline.resetTracks();
		timeline.clearWaypoints();
		
		PropertyAnimation sizeAnimation = createSizeAnimation( sizeValues, toSize, duration );
		timeline.addAnimation( sizeAnimation, sizeValues );
		PropertyAnimation positionAnimation = createPositionAnimation( positionValues, toPosition, duration );
		timeline.addAnimation( positionAnimation, positionValues );
		timeline.addWaypoint( waypoint );
		timeline.start();
	}

	public boolean advance( long time ) {
		boolean running = false;
		running |= timeline.update( time );
		// Applied on every call, even after the timeline stops, so the group always matches the
		// arrays.
		group.setSize(group.size[0], group.size[1]);
		group.setPosition(group.position[0], group.position[1]);
		return running;
	}

	public float[] getSizeValues() {
		group.size[0] = group.getWidth();
		group.size[1] = group.getHeight();
		return group.size;
	}

	public float[] getPositionValues() {
		group.position[0] = group.left;
		group.position[1] = group.top;
		return group.position;
	}
}
