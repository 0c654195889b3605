/*
 * Waypoint placed at the end of a group slide; when it is reached while the group's selectedIndex
 * is -1 and a listener is set, it calls onSelectionChanged.
 */
package jp.co.welrirel.ui.effect;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

public class AnimationEndCallback extends Waypoint {

	final ButtonGroup group;

	public AnimationEndCallback(ButtonGroup buttongroup, float position) {
		super(position);
		group = buttongroup;
	}

	@Override
	public void onReached(AnimationController timeline) {
	    if( group.selectedIndex == -1 && group.listener != null ) {
	    	group.listener.onSelectionChanged();
	    }
	}
}
