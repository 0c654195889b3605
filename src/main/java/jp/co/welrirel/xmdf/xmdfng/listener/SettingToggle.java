package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * Lock, auto-hide, focus and visibility switches for one setting control.
 */
public interface SettingToggle {

	boolean isLocked( boolean locked );

	void setLocked(boolean enabled);

	boolean isAutoHide( boolean hide );

	void setAutoHide( boolean hide );	
	
	
	void setFocusable( boolean enabled );	
	
	void setVisible( boolean enabled );
		
}
