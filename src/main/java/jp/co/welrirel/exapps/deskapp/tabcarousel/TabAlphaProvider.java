/*
 * Gives each carousel page an opacity from its angle around the y axis, multiplied by the
 * carousel's own alpha provider when one is set. layoutPages installs one shared instance on every
 * page.
 */
package jp.co.welrirel.exapps.deskapp.tabcarousel;

import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.graphics.scene.AlphaProvider;
import jp.co.welrirel.graphics.scene.SpriteSettings;

class TabAlphaProvider implements AlphaProvider {
	final TabCarousel owner;
	TabAlphaProvider(TabCarousel owner){
		this.owner = owner;
	}
	@Override
	public float getAlpha(SpriteSettings sprite) {
		float alpha = 1;
		BasicSprite pg = (BasicSprite) sprite;
		if(!pg.isMirrored()){
			float totalRadians = 2 * (float)Math.PI; 
			float rad = (pg.rotateState[1] + owner.rotation[1]) % totalRadians;
			rad = (rad + totalRadians) % totalRadians;
			float ninety = (float)(Math.PI/2.0F);
			// A page is fully opaque when facing front at 0 and fades linearly to 0 at a quarter
			// turn either way, so rad π/4 or 7π/4 gives 0.5. The back half stays 0, and mirrored
			// pages skip this and keep 1.
			if(rad<ninety){
				alpha = 1 - (rad/ninety);
			} else if(rad>(3*ninety)){
				alpha = 1 - (totalRadians - rad)/ninety;
			} else {
				alpha = 0;
			}
		}
		
		if(owner.alphaProvider != null){
			alpha *= owner.alphaProvider.getAlpha(owner);
		}
		
		return alpha;	
	}
}
