/*
 * Waypoint that, once its time is reached, calls highlightSelected on the owning menu.
 */
package jp.co.welrirel.exapps.deskapp.graphics.menu.circular;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

class HighlightAnimation extends Waypoint {
	
	final CircularMenu owner;

	public HighlightAnimation(CircularMenu owner, float time) {
		super(time);
		
		this.owner = owner;
	}
	
	@Override
	public void onReached(AnimationController controller) {
		owner.highlightSelected();
	}
}
