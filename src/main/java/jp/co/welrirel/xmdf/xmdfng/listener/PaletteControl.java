/*
 * Palette contract: show, animate with a listener, toggle visibility and enabled state, reset,
 * refresh, read the selected index and set the selection text.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.view.animation.Animation;

public interface PaletteControl {
	public void show2();
	
	public void startAnimation(Animation.AnimationListener listener );
	
	public void setPaletteVisible( boolean enabled );
	
	public void resetPalette();
	
	public void setEnabled( boolean enabled );
	
	public int getSelectedIndex();
	
	public void update();
	
	public void setSelectText( String text );
	
	public void setVisiblePalette( boolean visible );	
	

}
