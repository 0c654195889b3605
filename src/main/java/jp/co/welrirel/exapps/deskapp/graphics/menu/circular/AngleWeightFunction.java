/*
 * Weights a carousel item by its rotation for the effects that CircularMenu.animateTo attaches to
 * every item, giving full weight at angle zero.
 */
package jp.co.welrirel.exapps.deskapp.graphics.menu.circular;

import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.engine.scene.WeightFunction;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

class AngleWeightFunction implements WeightFunction {
	
	final CircularMenu owner;
	
	AngleWeightFunction(CircularMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public float getWeight(SpriteSettings s) {
		TabCarousel sprite = (TabCarousel) s;
		
		// Weight is 1 - |rotation|/PI: -PI/2 gives 0.5 and 3PI/2 gives -0.5; a NaN rotation fails
		// both tests and returns 0.
		float angle = Math.abs(sprite.getRotation());
        float factor = 0;
        	
		if(angle >= 0 && angle <=  (float) Math.PI) {    		
			factor = 1f - (angle / (float) Math.PI);
			
    	} else if (angle > (float) Math.PI) {
    		
    		factor = 1f - (angle / (float) Math.PI);
    	}
		
		return factor;
	}

}
