/*
 * Marker contract extending PaletteHost: sets the mark color, adds or clears XmdfMarkInfo marks,
 * reports mark state, and switches between pen and loupe modes.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

public interface MarkerControl extends PaletteHost {
	public void setMarkColor( int color );
	
	public boolean addMarker( XmdfMarkInfo mark );

	public boolean clearMarkers();
	
	boolean isMarkVisible();
	
	boolean isMarkMode();

	boolean hasMarkers();
	
	void setMarkerEventListener(LinkJumpHandler listener);

	void enablePenMode();
	void enableLoupeMode();
}
